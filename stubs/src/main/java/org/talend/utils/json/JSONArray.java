// Stand-in for the host's JSON library (org.talend.utils.json): a JSON array that hands the work on to org.json.
package org.talend.utils.json;

import java.util.Collection;

public class JSONArray {

    final org.json.JSONArray delegate;

    JSONArray(org.json.JSONArray delegate) {
        this.delegate = delegate;
    }

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    public JSONArray(String source) throws JSONException {
        this(new JSONTokener(source));
    }

    public JSONArray(JSONTokener tokener) throws JSONException {
        try {
            delegate = new org.json.JSONArray(new org.json.JSONTokener(tokener.source));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray(Collection<?> collection) {
        this();
        for (Object value : collection) {
            put(value);
        }
    }

    public int length() {
        return delegate.length();
    }

    /**
     * Nested objects and arrays come back as a fresh wrapper on each call, through
     * JSONObject.wrap, so one index never gives the same instance twice, unlike the library.
     */
    public Object get(int index) throws JSONException {
        try {
            return JSONObject.wrap(delegate.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(int index) {
        return JSONObject.wrap(delegate.opt(index));
    }

    public String getString(int index) throws JSONException {
        try {
            return delegate.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(delegate.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject value = delegate.optJSONObject(index);
        return value == null ? null : new JSONObject(value);
    }

    public JSONArray put(Object value) {
        delegate.put(JSONObject.unwrap(value));
        return this;
    }

    public Object remove(int index) {
        return JSONObject.wrap(delegate.remove(index));
    }

    /** Removes the first element equal to the value; false when there is none. */
    public boolean remove(Object value) {
        for (int i = 0; i < delegate.length(); i++) {
            if (value != null && value.equals(JSONObject.wrap(delegate.opt(i)))) {
                delegate.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}

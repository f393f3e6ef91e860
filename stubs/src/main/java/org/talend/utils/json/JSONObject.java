// Stand-in for the host's JSON library (org.talend.utils.json): a JSON object that hands the work on to org.json.
package org.talend.utils.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JSONObject {

    public static final Object NULL = org.json.JSONObject.NULL;

    final org.json.JSONObject delegate;

    JSONObject(org.json.JSONObject delegate) {
        this.delegate = delegate;
    }

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) throws JSONException {
        this(new JSONTokener(source));
    }

    public JSONObject(JSONTokener tokener) throws JSONException {
        try {
            delegate = new org.json.JSONObject(new org.json.JSONTokener(tokener.source));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject(Map<?, ?> map) {
        this(new org.json.JSONObject(map));
    }

    /**
     * Every read that yields a nested object or array comes through here and builds a new wrapper
     * around the shared org.json value. Two reads of one key therefore give two distinct wrappers,
     * which are not equal since equals is not overridden, where the library hands back the same
     * stored instance each time. Edits made through either wrapper still reach this object.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).delegate;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).delegate;
        }
        if (value instanceof Collection) {
            return new org.json.JSONArray((Collection<?>) value);
        }
        if (value instanceof Map) {
            return new org.json.JSONObject((Map<?, ?>) value);
        }
        return value;
    }

    public Object get(String key) throws JSONException {
        try {
            return wrap(delegate.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(String key) {
        return wrap(delegate.opt(key));
    }

    public String getString(String key) throws JSONException {
        try {
            return delegate.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String key) throws JSONException {
        try {
            return delegate.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return delegate.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key) throws JSONException {
        try {
            return delegate.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        try {
            return new JSONObject(delegate.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(delegate.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(String key) {
        org.json.JSONObject value = delegate.optJSONObject(key);
        return value == null ? null : new JSONObject(value);
    }

    public JSONArray optJSONArray(String key) {
        org.json.JSONArray value = delegate.optJSONArray(key);
        return value == null ? null : new JSONArray(value);
    }

    public String optString(String key) {
        return delegate.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return delegate.optString(key, defaultValue);
    }

    public int optInt(String key, int defaultValue) {
        return delegate.optInt(key, defaultValue);
    }

    public boolean optBoolean(String key) {
        return delegate.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return delegate.optBoolean(key, defaultValue);
    }

    public boolean has(String key) {
        return delegate.has(key);
    }

    public boolean isNull(String key) {
        return delegate.isNull(key);
    }

    public Iterator<String> keys() {
        return delegate.keys();
    }

    public int length() {
        return delegate.length();
    }

    public static String[] getNames(JSONObject object) {
        return org.json.JSONObject.getNames(object.delegate);
    }

    /**
     * A null value removes the key.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            delegate.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, (Object) value);
    }

    public Object remove(String key) {
        return wrap(delegate.remove(key));
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public String toString(int indentFactor) throws JSONException {
        return delegate.toString(indentFactor);
    }
}

// Stand-in for the host's JSON library (org.talend.utils.json): hands the parsing on to org.json.
package org.talend.utils.json;

public class JSONTokener {

    final String source;

    public JSONTokener(String source) {
        this.source = source;
    }

    /**
     * The next JSON value of the text: a JSONObject, a JSONArray, or a plain value.
     */
    public Object nextValue() throws JSONException {
        try {
            return JSONObject.wrap(new org.json.JSONTokener(source).nextValue());
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}

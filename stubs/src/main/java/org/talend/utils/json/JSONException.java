// Stand-in for the host's JSON library (org.talend.utils.json): the checked error of a JSON read or write.
package org.talend.utils.json;

public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

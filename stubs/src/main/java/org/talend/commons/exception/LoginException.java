// Stand-in for the host's logon exception; the optional code tells the caller why (e.g. 1 restart, 2 cancelled),
// and the key given with it (e.g. "restart") is what callers test.
package org.talend.commons.exception;

public class LoginException extends BusinessException {

    private static final long serialVersionUID = 1L;

    private int code;

    private String key;

    public LoginException(String message) {
        super(message);
    }

    public LoginException(Throwable cause) {
        super(cause);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginException(int code, String key) {
        super(key);
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }
}

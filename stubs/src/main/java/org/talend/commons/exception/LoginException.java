// Stand-in for the host's logon exception; the optional code tells the caller why (e.g. 1 restart, 2 cancelled).
package org.talend.commons.exception;

public class LoginException extends BusinessException {

    private static final long serialVersionUID = 1L;

    private int key;

    public LoginException(String message) {
        super(message);
    }

    public LoginException(Throwable cause) {
        super(cause);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginException(int key, String message) {
        super(message);
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}

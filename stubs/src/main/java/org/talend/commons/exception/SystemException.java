// Stand-in for the host's checked exception of a system failure (server, files).
package org.talend.commons.exception;

public class SystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}

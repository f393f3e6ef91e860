// Stand-in for the host's persistence exception (a storage operation failed).
package org.talend.commons.exception;

public class PersistenceException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}

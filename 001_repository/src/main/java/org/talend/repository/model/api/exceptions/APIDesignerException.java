package org.talend.repository.model.api.exceptions;

/**
 * 
 * An exception of this type are intercepted an the en user is notified of this.
 * 
 */
public class APIDesignerException extends RuntimeException {

    private static final long serialVersionUID = -6313367852930890958L;

    /**
     * Extends RuntimeException, so callers are not forced to catch or declare it.
     */
    public APIDesignerException(String message) {
        super(message);
    }
}

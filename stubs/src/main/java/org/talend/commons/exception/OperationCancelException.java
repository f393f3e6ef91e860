// Stand-in for the host's exception of an operation the user or a check cancelled.
package org.talend.commons.exception;

public class OperationCancelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OperationCancelException(String message) {
        super(message);
    }
}

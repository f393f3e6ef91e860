// Stand-in for the host's unchecked exception of a failure the program cannot go on from.
package org.talend.commons.exception;

public class FatalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FatalException(String message) {
        super(message);
    }

    public FatalException(Throwable cause) {
        super(cause);
    }
}

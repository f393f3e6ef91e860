/*
 * Merge exception for reset failures; each constructor passes its arguments unchanged to the
 * MergeException constructor with the same signature.
 */
package org.talend.repository.gitmerge.exceptions;

public class MergeResetException extends MergeException {

    public MergeResetException() {
        super();
    }

    public MergeResetException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MergeResetException(String message, Throwable cause) {
        super(message, cause);
    }

    public MergeResetException(String message) {
        super(message);
    }

    public MergeResetException(Throwable cause) {
        super(cause);
    }

   
}

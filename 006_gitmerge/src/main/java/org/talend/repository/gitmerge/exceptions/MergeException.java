package org.talend.repository.gitmerge.exceptions;

/**
 * Checked failure of a git merge or of one of its conflict-resolution steps.
 */
public class MergeException extends Exception {

    public MergeException() {
        super();
    }

    public MergeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MergeException(String message, Throwable cause) {
        super(message, cause);
    }

    public MergeException(String message) {
        super(message);
    }

    public MergeException(Throwable cause) {
        super(cause);
    }
}

package org.talend.repository.gitmerge.exceptions;

/**
 * Checked failure while reading or committing the staged files of a git project.
 */
public class CommitException extends Exception {

    public CommitException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public CommitException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommitException(String message) {
        super(message);
    }

    public CommitException(Throwable cause) {
        super(cause);
    }
}

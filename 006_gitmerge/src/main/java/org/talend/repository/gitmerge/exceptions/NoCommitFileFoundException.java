/*
 * Commit exception for when no file is found to commit; each constructor delegates to
 * CommitException, and there is no no-argument form.
 */
package org.talend.repository.gitmerge.exceptions;

public class NoCommitFileFoundException extends CommitException {

    public NoCommitFileFoundException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public NoCommitFileFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoCommitFileFoundException(String message) {
        super(message);
    }

    public NoCommitFileFoundException(Throwable cause) {
        super(cause);
    }

}

package org.talend.repository.gitmerge.exceptions;

/**
 * Thrown when the user cancels a merge.
 */
public class MergeCancelException extends MergeException {

    public MergeCancelException(String message) {
        super(message);
    }
}

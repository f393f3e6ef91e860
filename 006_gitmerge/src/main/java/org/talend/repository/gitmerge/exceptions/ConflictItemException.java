/*
 * Merge exception carrying the conflict item involved and a processed flag that callers can set to
 * mark it handled.
 */
package org.talend.repository.gitmerge.exceptions;

import org.talend.repository.gitmerge.items.AbstractConflictItem;

public class ConflictItemException extends MergeException {

    /**
     * Starts false and changes only through setProcessed.
     */
    private boolean processed;

    private AbstractConflictItem conflictItem;

    public ConflictItemException(String message, AbstractConflictItem conflictItem, Throwable cause) {
        super(message, cause);
        this.conflictItem = conflictItem;
    }

    public AbstractConflictItem getConflictItem() {
        return conflictItem;
    }

    public void setConflictItem(AbstractConflictItem conflictItem) {
        this.conflictItem = conflictItem;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

}

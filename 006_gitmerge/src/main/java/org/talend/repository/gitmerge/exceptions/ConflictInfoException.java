/*
 * Merge exception tied to a conflict info; the conflict item is derived from that info rather than
 * passed in.
 */
package org.talend.repository.gitmerge.exceptions;

import org.talend.repository.gitmerge.automerge.info.IConflictInfo;

public class ConflictInfoException extends ConflictItemException {

    private IConflictInfo conflictInfo;

    public ConflictInfoException(String message, IConflictInfo conflictInfo, Throwable cause) {
        // Passes a null item to the superclass, then takes the item from the info when it is
        // non-null; a null info leaves the item null.
        super(message, null, cause);
        this.conflictInfo = conflictInfo;
        if (conflictInfo != null) {
            setConflictItem(conflictInfo.getConflictItem());
        }
    }

    public IConflictInfo getConflictInfo() {
        return conflictInfo;
    }

    /**
     * Replaces only the info; the conflict item set in the constructor is left as it was.
     */
    public void setConflictInfo(IConflictInfo conflictInfo) {
        this.conflictInfo = conflictInfo;
    }

}

/*
 * Translates JGit's IndexDiff.StageState for a conflicting path into a ConflictType. Each constant
 * records three flags: whether one side deleted the path, whether our version exists, and whether
 * theirs does. For example, DELETED_BY_THEM yields hasDeletion true, hasSelfVersion true and
 * hasTheirVersion false. BOTH_ADDED and BOTH_MODIFIED carry identical flags, so the flags alone
 * cannot tell them apart.
 */
package org.talend.repository.gitmerge.enums;

import org.eclipse.jgit.lib.IndexDiff;

public enum ConflictType {

    ADDED_BY_THEM(false, false, true),
    ADDED_BY_US(false, true, false),
    BOTH_ADDED(false, true, true),
    BOTH_DELETED(true, false, false),
    BOTH_MODIFIED(false, true, true),
    DELETED_BY_THEM(true, true, false),
    DELETED_BY_US(true, false, true);

    private boolean hasDeletion;

    private boolean hasSelfVersion;

    private boolean hasTheirVersion;

    ConflictType(boolean hasDeletion, boolean hasSelfVersion, boolean hasTheirVersion) {
        this.hasDeletion = hasDeletion;
        this.hasSelfVersion = hasSelfVersion;
        this.hasTheirVersion = hasTheirVersion;
    }

    public boolean hasDeletion() {
        return hasDeletion;
    }

    public boolean hasSelfVersion() {
        return hasSelfVersion;
    }

    public boolean hasTheirVersion() {
        return hasTheirVersion;
    }

    /**
     * Compares by identity against each stage state in turn; a null argument or any unmatched
     * value leaves ct null, so callers must handle a null result.
     */
    public static ConflictType mapFrom(IndexDiff.StageState ss) {
        ConflictType ct = null;
        if (ss == IndexDiff.StageState.ADDED_BY_THEM) {
            ct = ADDED_BY_THEM;
        } else if (ss == IndexDiff.StageState.ADDED_BY_US) {
            ct = ADDED_BY_US;
        } else if (ss == IndexDiff.StageState.BOTH_ADDED) {
            ct = BOTH_ADDED;
        } else if (ss == IndexDiff.StageState.BOTH_DELETED) {
            ct = BOTH_DELETED;
        } else if (ss == IndexDiff.StageState.BOTH_MODIFIED) {
            ct = BOTH_MODIFIED;
        } else if (ss == IndexDiff.StageState.DELETED_BY_THEM) {
            ct = DELETED_BY_THEM;
        } else if (ss == IndexDiff.StageState.DELETED_BY_US) {
            ct = DELETED_BY_US;
        }
        return ct;
    }
}

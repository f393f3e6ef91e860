/*
 * Says which side of a node conflict is present: left only, right only, both (MODIFIED), or
 * neither (UNKNOWN).
 */
package org.talend.repository.gitmerge.enums;

public enum ENodeConflictType {
    HAS_RIGHT(false, true),
    HAS_LEFT(true, false),
    MODIFIED(true, true),
    UNKNOWN(false, false),;

    private boolean hasLeft;

    private boolean hasRight;

    ENodeConflictType(boolean hasLeft, boolean hasRight) {
        this.hasLeft = hasLeft;
        this.hasRight = hasRight;
    }

    public boolean hasLeft() {
        return hasLeft;
    }

    public boolean hasRight() {
        return hasRight;
    }
}

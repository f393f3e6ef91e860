/*
 * Where an item sits with respect to the recycle bin, on our side, theirs or both.
 */
package org.talend.repository.gitmerge.enums;

public enum RecycleStatus {
    NOT_IN_RECYCLEBIN(false),
    IN_LOCAL(true),
    IN_THEIRS(false),
    IN_BOTH_SIDE(true),
    RESTORED(false),
    DELETED(false),;

    /**
     * The false initializer is always overwritten by the constructor.
     */
    private boolean isLocalRecycled = false;

    RecycleStatus(boolean isLocalRecycled) {
        this.isLocalRecycled = isLocalRecycled;
    }

    /**
     * True only for IN_LOCAL and IN_BOTH_SIDE.
     */
    public boolean isLocalRecycled() {
        return isLocalRecycled;
    }
}

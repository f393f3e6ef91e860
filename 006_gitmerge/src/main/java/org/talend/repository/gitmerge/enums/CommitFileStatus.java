package org.talend.repository.gitmerge.enums;

/**
 * Each constant maps to the AbstractCommitUIItem.State of the same name, and that mapping throws
 * for any unlisted value, so a new constant needs a matching State.
 */
public enum CommitFileStatus {

    /**
     * Files that are in the staging area, but their on disk file are missing
     */
    MISSING,
    /**
     * Files that are in the staging area, but their on disk file are changed and missing
     */
    MISSING_AND_CHANGED,
    /**
     * Files that modified in comparison to the staging area
     */
    MODIFIED,
    /**
     * Files that have both modifications between: - HEAD and the staging area - the staging area and the disk
     */
    MODIFIED_AND_CHANGED,
    /**
     * Files that have staged modifications
     */
    MODIFIED_AND_ADDED,
    /**
     * Files that are untracked
     */
    UNTRACKED,
    /**
     * Files that added to the staging area but not yet commit
     */
    ADDED,
    /**
     * Files that in conflict
     */
    CONFLICTING,
    /**
     * Files that have modifications in the staging area
     */
    CHANGED,
    /**
     * Files that have been removed but these removals have not yet commit
     */
    REMOVED;

}

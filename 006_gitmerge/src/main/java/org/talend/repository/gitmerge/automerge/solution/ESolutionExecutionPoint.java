package org.talend.repository.gitmerge.automerge.solution;

/**
 * The executor groups solutions into stages by this value.
 */
public enum ESolutionExecutionPoint {

    /**
     * Solve before merge
     */
    BEFORE_MERGE,

    /**
     * Solve before integrity checking
     */
    BEFORE_CHECK_INTEGRITY,

    /**
     * Solve during integrity checking
     */
    DURING_CHECK_INTEGRITY,

    /**
     * Solve after integrity checking
     */
    AFTER_CHECK_INTEGRITY;

}

/*
 * Outcome of an automatic merge attempt: impossible, possible, or done.
 */
package org.talend.repository.gitmerge.enums;

public enum EAutoMergeStatus {
    CAN_NOT_MERGE,
    CAN_MERGE,
    MERGED
}

/*
 * Resolution states of a conflict: still open, one side kept, or merged.
 */
package org.talend.repository.gitmerge.enums;

public enum ConflictStatus {

    CONFLICT,
    KEEP_SELF_VERSION,
    KEEP_OTHERS_VERSION,
    MERGED;

}

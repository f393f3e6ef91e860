/*
 * Adds no members; combines the conflict base with INoneConflictInfo.
 */
package org.talend.repository.gitmerge.automerge.info;

public abstract class AbsNoneConflictInfo extends AbsConflictInfo implements INoneConflictInfo {

}

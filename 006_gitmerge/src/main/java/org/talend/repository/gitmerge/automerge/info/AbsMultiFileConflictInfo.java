/*
 * Adds no members to AbsConflictInfo and acts as a common supertype.
 */
package org.talend.repository.gitmerge.automerge.info;

public abstract class AbsMultiFileConflictInfo extends AbsConflictInfo {

}

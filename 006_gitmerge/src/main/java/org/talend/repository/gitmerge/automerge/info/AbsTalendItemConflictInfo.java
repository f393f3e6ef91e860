/*
 * Adds no members; ties the multi-file base to ITalendItemConflictInfo.
 */
package org.talend.repository.gitmerge.automerge.info;

public abstract class AbsTalendItemConflictInfo extends AbsMultiFileConflictInfo implements ITalendItemConflictInfo {

}

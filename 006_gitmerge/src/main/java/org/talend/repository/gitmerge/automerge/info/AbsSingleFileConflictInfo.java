/*
 * Adds no members; it is the parent of the file, JSON, properties and XML conflict infos.
 */
package org.talend.repository.gitmerge.automerge.info;

public abstract class AbsSingleFileConflictInfo extends AbsConflictInfo {

}

/*
 * Marker subtype of the single-file conflict info; it declares no members of its own.
 */
package org.talend.repository.gitmerge.automerge.info;

public interface IJsonConflictInfo extends ISingleFileConflictInfo {

}

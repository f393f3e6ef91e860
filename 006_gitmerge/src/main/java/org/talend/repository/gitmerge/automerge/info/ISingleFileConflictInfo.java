/*
 * Marker subtype of the base conflict info; it declares no members of its own.
 */
package org.talend.repository.gitmerge.automerge.info;

public interface ISingleFileConflictInfo extends IConflictInfo {

}

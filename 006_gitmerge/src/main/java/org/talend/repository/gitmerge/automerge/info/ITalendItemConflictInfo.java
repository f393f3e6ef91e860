/*
 * Marker subtype of the multi-file conflict info; it declares no members of its own.
 */
package org.talend.repository.gitmerge.automerge.info;

public interface ITalendItemConflictInfo extends IMultiFilesConflictInfo {

}

/*
 * Marker subtype of the base conflict info; it declares no members beyond those it inherits.
 */
package org.talend.repository.gitmerge.automerge.info;

public interface INoneConflictInfo extends IConflictInfo {

}

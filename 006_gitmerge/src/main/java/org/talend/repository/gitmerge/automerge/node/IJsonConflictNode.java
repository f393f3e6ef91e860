/*
 * Marker subtype of the conflict node; it declares no members of its own.
 */
package org.talend.repository.gitmerge.automerge.node;

public interface IJsonConflictNode extends IConflictNode {

}

package org.talend.repository.gitmerge.automerge.node;

/**
 * Node wrapper for json compare.
 *
 */
public abstract class AbsJsonConflictNode extends AbsConflictNode implements IJsonConflictNode {

}

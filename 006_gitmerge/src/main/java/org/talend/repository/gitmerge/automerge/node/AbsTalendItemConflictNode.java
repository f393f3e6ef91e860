package org.talend.repository.gitmerge.automerge.node;

/**
 * Node wrapper of items.
 * 
 */
public abstract class AbsTalendItemConflictNode extends AbsConflictNode implements ITalendItemConflictNode {

}

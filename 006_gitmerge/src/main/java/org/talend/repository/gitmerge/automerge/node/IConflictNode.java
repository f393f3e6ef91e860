/*
 * One side of a conflict, reduced to a generic key and value pair.
 */
package org.talend.repository.gitmerge.automerge.node;

public interface IConflictNode {

    public Object getKey();

    public Object getValue();
}

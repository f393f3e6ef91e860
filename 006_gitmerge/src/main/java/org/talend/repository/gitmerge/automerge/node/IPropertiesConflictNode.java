/*
 * Conflict node whose key and value are both narrowed to String.
 */
package org.talend.repository.gitmerge.automerge.node;

public interface IPropertiesConflictNode extends IConflictNode {

    @Override
    public String getKey();

    @Override
    public String getValue();

}

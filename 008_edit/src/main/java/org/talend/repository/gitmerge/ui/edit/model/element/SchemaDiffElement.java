/*
 * Looks up one metadata table of a component. It asks the parent component element for its node,
 * then asks that node for the table named by this element's unique name.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A schema of a component, found by table name on the component; its columns are its children.
 */
public class SchemaDiffElement extends LinkedDiffElement {

    public SchemaDiffElement(NodeDiffElement parent, String tableName, CompareType compareType) {
        super(parent, tableName, compareType);
    }

    @Override
    public NodeDiffElement getParent() {
        // The cast holds because the only constructor accepts a NodeDiffElement parent.
        return (NodeDiffElement) super.getParent();
    }

    @Override
    public INode getElementOwner() {
        return getParent() == null ? null : getParent().getElement();
    }

    @Override
    public IMetadataTable getElement() {
        INode node = getElementOwner();
        // If there is no node or no table name, it returns null without asking the node.
        return node == null || getUniqueName() == null ? null : node.getMetadataTable(getUniqueName());
    }
}

package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A column of a schema, found by label in the table; a null label stands for a column this side lacks. Columns of
 * both sides pair by their index in the compare.
 */
public class MetadataColumnDiffElement extends LinkedDiffElement {

    private int columnIndex;

    public MetadataColumnDiffElement(SchemaDiffElement parent, String label, CompareType compareType) {
        super(parent, label, compareType);
    }

    @Override
    public SchemaDiffElement getParent() {
        return (SchemaDiffElement) super.getParent();
    }

    @Override
    public IMetadataTable getElementOwner() {
        return getParent() == null ? null : getParent().getElement();
    }

    @Override
    public IMetadataColumn getElement() {
        IMetadataTable table = getElementOwner();
        return table == null || getUniqueName() == null ? null : table.getColumn(getUniqueName());
    }

    /** The component holding the schema. */
    public INode getNode() {
        return getParent() == null ? null : getParent().getElementOwner();
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }
}

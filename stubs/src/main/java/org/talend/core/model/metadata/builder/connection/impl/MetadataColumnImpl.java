// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;

public class MetadataColumnImpl extends AbstractMetadataObjectImpl implements MetadataColumn {

    protected MetadataColumnImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.METADATA_COLUMN;
    }

    @Override
    public String getSourceType() {
        return (String) eGet(8, true, true);
    }

    @Override
    public void setSourceType(String value) {
        eSet(8, value);
    }

    @Override
    public String getDefaultValue() {
        return (String) eGet(9, true, true);
    }

    @Override
    public void setDefaultValue(String value) {
        eSet(9, value);
    }

    @Override
    public String getTalendType() {
        return (String) eGet(10, true, true);
    }

    @Override
    public void setTalendType(String value) {
        eSet(10, value);
    }

    @Override
    public boolean isKey() {
        Object value = eGet(11, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setKey(boolean value) {
        eSet(11, value);
    }

    @Override
    public boolean isNullable() {
        Object value = eGet(12, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setNullable(boolean value) {
        eSet(12, value);
    }

    @Override
    public long getLength() {
        Object value = eGet(13, true, true);
        return value == null ? 0 : (Long) value;
    }

    @Override
    public void setLength(long value) {
        eSet(13, value);
    }

    @Override
    public int getPrecision() {
        Object value = eGet(14, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setPrecision(int value) {
        eSet(14, value);
    }

    @Override
    public String getOriginalField() {
        return (String) eGet(15, true, true);
    }

    @Override
    public void setOriginalField(String value) {
        eSet(15, value);
    }

    @Override
    public String getPattern() {
        return (String) eGet(16, true, true);
    }

    @Override
    public void setPattern(String value) {
        eSet(16, value);
    }

    @Override
    public MetadataTable getTable() {
        return eContainer() instanceof MetadataTable ? (MetadataTable) eContainer() : null;
    }

    /**
     * A null table is ignored in this stub, so the column stays in whatever table holds it, unlike
     * a generated EMF container setter, which takes the object out of its current container when
     * given null.
     */
    @Override
    public void setTable(MetadataTable table) {
        if (table != null && !table.getColumns().contains(this)) {
            table.getColumns().add(this);
        }
    }
}

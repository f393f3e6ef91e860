// Stand-in for the host's schema: a plain list of columns.
package org.talend.core.model.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataTable implements IMetadataTable {

    private String tableName;

    private String label;

    private final List<IMetadataColumn> columns = new ArrayList<IMetadataColumn>();

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public List<IMetadataColumn> getListColumns() {
        return columns;
    }

    private String attachedConnector = "FLOW"; //$NON-NLS-1$

    private final Map<String, String> additionalProperties = new HashMap<String, String>();

    @Override
    public String getAttachedConnector() {
        return attachedConnector;
    }

    @Override
    public void setAttachedConnector(String attachedConnector) {
        this.attachedConnector = attachedConnector;
    }

    @Override
    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    private boolean readOnly;

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public IMetadataTable clone(boolean withCustoms) {
        MetadataTable copy = new MetadataTable();
        copy.setTableName(tableName);
        copy.setLabel(label);
        copy.setAttachedConnector(attachedConnector);
        copy.setReadOnly(readOnly);
        copy.getAdditionalProperties().putAll(additionalProperties);
        for (IMetadataColumn column : columns) {
            copy.getListColumns().add(column.clone(withCustoms));
        }
        return copy;
    }
}

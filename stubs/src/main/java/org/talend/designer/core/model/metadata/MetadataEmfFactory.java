// Stand-in for the host's conversion between the stored schemas of a job (MetadataType) and its schemas.
package org.talend.designer.core.model.metadata;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataColumn;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;

public class MetadataEmfFactory {

    private MetadataType metadataType;

    public void setMetadataType(MetadataType metadataType) {
        this.metadataType = metadataType;
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    /** The schema of the stored one: its name, label, connector and columns. */
    public IMetadataTable getMetadataTable() {
        MetadataTable table = new MetadataTable();
        table.setTableName(metadataType.getName());
        table.setLabel(metadataType.getLabel() != null ? metadataType.getLabel() : metadataType.getName());
        if (metadataType.getConnector() != null) {
            table.setAttachedConnector(metadataType.getConnector());
        }
        for (ColumnType column : metadataType.getColumn()) {
            table.getListColumns().add(new MetadataColumn(column.getName(), column.getType(), column.isKey()));
        }
        return table;
    }
}

// Stand-in for the host's conversion of repository schemas into the schemas of jobs.
package org.talend.core.model.metadata.builder;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataColumn;
import org.talend.core.model.metadata.MetadataTable;

public final class ConvertionHelper {

    private ConvertionHelper() {
    }

    /** A job schema with the label and columns of the repository table. */
    public static IMetadataTable convert(org.talend.core.model.metadata.builder.connection.MetadataTable old) {
        MetadataTable table = new MetadataTable();
        table.setLabel(old.getLabel());
        table.setTableName(old.getName() != null ? old.getName() : old.getLabel());
        for (org.talend.core.model.metadata.builder.connection.MetadataColumn column : old.getColumns()) {
            table.getListColumns().add(new MetadataColumn(column.getLabel(), column.getTalendType(), column.isKey()));
        }
        return table;
    }
}

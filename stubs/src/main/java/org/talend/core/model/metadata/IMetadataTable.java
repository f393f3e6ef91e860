// Stand-in for the host's schema of a node or connection: a named list of columns.
package org.talend.core.model.metadata;

import java.util.List;
import java.util.Map;

public interface IMetadataTable {

    String getTableName();

    void setTableName(String tableName);

    String getLabel();

    void setLabel(String label);

    List<IMetadataColumn> getListColumns();

    /** The connector the schema belongs to, e.g. "FLOW". */
    String getAttachedConnector();

    void setAttachedConnector(String connector);

    Map<String, String> getAdditionalProperties();

    /** The column of that label, or null. */
    default IMetadataColumn getColumn(String columnName) {
        for (IMetadataColumn column : getListColumns()) {
            if (columnName != null && columnName.equals(column.getLabel())) {
                return column;
            }
        }
        return null;
    }
}

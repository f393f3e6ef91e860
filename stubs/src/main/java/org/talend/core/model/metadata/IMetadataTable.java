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

    /** The columns; with withUnselected false, the ones the job uses only (the stand-in uses every column). */
    default List<IMetadataColumn> getListColumns(boolean withUnselected) {
        return getListColumns();
    }

    /** A built-in schema the user may not change. */
    default boolean isReadOnly() {
        return false;
    }

    /** True when both tables hold the same columns, in the same order. */
    default boolean sameMetadataAs(IMetadataTable other) {
        if (other == null || getListColumns().size() != other.getListColumns().size()) {
            return false;
        }
        for (int i = 0; i < getListColumns().size(); i++) {
            if (!getListColumns().get(i).sameMetacolumnAs(other.getListColumns().get(i))) {
                return false;
            }
        }
        return true;
    }

    /** A copy of the table and its columns. */
    IMetadataTable clone(boolean withCustoms);
}

// Stand-in for the SAP connector library's HANA BW metadata (the HANA database of a BW system cannot be had): the
// advanced DataStoreObjects are the tables of the schema in the database that plays the HANA database, their
// fields the tables' columns (read from the standard information_schema views, values as parameters).
package org.talend.sap.impl.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.impl.model.table.SAPTableFieldMetadata;
import org.talend.sap.model.SAPType;
import org.talend.sap.model.bw.ISAPDataStoreObject;
import org.talend.sap.model.table.ISAPTableFieldMetadata;

/**
 * Looks up advanced DataStoreObjects over a JDBC connection and schema fixed at construction, by
 * SQL on information_schema with case-insensitive matching. The search maps an empty name to "*"
 * and each "*" to the LIKE wildcard "%", so "_" and "%" in a name also act as wildcards. The
 * detail lookup first collects the primary key column names, then reads the columns in ordinal
 * order. Each column's length is its character length or else its numeric precision, which is 0
 * when both are null. Its SAP type comes from sapType. Any SQLException becomes an SAPException,
 * as does a table with no columns.
 */
public class SAPHanaBWMetadataService {

    private final Connection connection;

    private final String schema;

    public SAPHanaBWMetadataService(Connection connection, String schema) {
        this.connection = connection;
        this.schema = schema;
    }

    /** Searches the tables of the schema by name ('*' for any text). */
    public SAPBWQuery<ISAPDataStoreObject> createAdvancedDataStoreObjectQuery() {
        return new SAPBWQuery<ISAPDataStoreObject>(conditions -> {
            String pattern = conditions.getName() == null || conditions.getName().trim().isEmpty() ? "*" : conditions.getName(); //$NON-NLS-1$
            List<ISAPDataStoreObject> found = new ArrayList<>();
            try (PreparedStatement statement = connection.prepareStatement("select table_name from information_schema.tables" //$NON-NLS-1$
                    + " where upper(table_schema) = upper(?) and upper(table_name) like upper(?) order by table_name")) { //$NON-NLS-1$
                statement.setString(1, schema);
                statement.setString(2, pattern.trim().replace('*', '%'));
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        found.add(new SAPObject(result.getString(1), new LinkedHashMap<>()));
                    }
                }
            } catch (SQLException e) {
                throw new SAPException(e.getMessage(), e);
            }
            return found;
        });
    }

    /** The columns of the table, the primary key columns as key fields. */
    public List<ISAPTableFieldMetadata> getAdvancedDataStoreObjectDetailByName(String name) throws SAPException {
        List<ISAPTableFieldMetadata> fields = new ArrayList<>();
        try {
            Set<String> keys = new HashSet<>();
            try (PreparedStatement statement = connection.prepareStatement("select k.column_name" //$NON-NLS-1$
                    + " from information_schema.table_constraints c join information_schema.key_column_usage k" //$NON-NLS-1$
                    + " on c.constraint_name = k.constraint_name and c.table_schema = k.table_schema" //$NON-NLS-1$
                    + " where c.constraint_type = 'PRIMARY KEY' and upper(c.table_schema) = upper(?) and upper(c.table_name) = upper(?)")) { //$NON-NLS-1$
                statement.setString(1, schema);
                statement.setString(2, name);
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        keys.add(result.getString(1));
                    }
                }
            }
            try (PreparedStatement statement = connection.prepareStatement("select column_name, data_type," //$NON-NLS-1$
                    + " character_maximum_length, numeric_precision, numeric_scale from information_schema.columns" //$NON-NLS-1$
                    + " where upper(table_schema) = upper(?) and upper(table_name) = upper(?) order by ordinal_position")) { //$NON-NLS-1$
                statement.setString(1, schema);
                statement.setString(2, name);
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        SAPTableFieldMetadata field = new SAPTableFieldMetadata();
                        field.setName(result.getString(1));
                        field.setBusinessName(result.getString(1));
                        field.setType(sapType(result.getString(2)));
                        int length = result.getInt(3) > 0 ? result.getInt(3) : result.getInt(4);
                        field.setLength(length);
                        field.setOutputLength(length);
                        field.setScale(result.getInt(5));
                        field.setKey(keys.contains(result.getString(1)));
                        fields.add(field);
                    }
                }
            }
        } catch (SQLException e) {
            throw new SAPException(e.getMessage(), e);
        }
        if (fields.isEmpty()) {
            throw new SAPException("Advanced DataStoreObject " + name + " does not exist in schema " + schema); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return fields;
    }

    /** The SAP type of a column of that SQL type. */
    private static SAPType sapType(String sqlType) {
        String type = sqlType == null ? "" : sqlType.toUpperCase(); //$NON-NLS-1$
        if (type.startsWith("TIMESTAMP")) { //$NON-NLS-1$
            return SAPType.STRING;
        } else if (type.startsWith("DATE")) { //$NON-NLS-1$
            return SAPType.DATE;
        } else if (type.startsWith("TIME")) { //$NON-NLS-1$
            return SAPType.TIME;
        } else if (type.contains("CHAR") || type.contains("TEXT")) { //$NON-NLS-1$ //$NON-NLS-2$
            return SAPType.CHAR;
        } else if (type.equals("BIGINT")) { //$NON-NLS-1$
            return SAPType.INT8;
        } else if (type.equals("SMALLINT")) { //$NON-NLS-1$
            return SAPType.INT2;
        } else if (type.startsWith("INT")) { //$NON-NLS-1$
            return SAPType.INT;
        } else if (type.startsWith("DEC") || type.startsWith("NUMERIC")) { //$NON-NLS-1$ //$NON-NLS-2$
            return SAPType.BCD;
        } else if (type.contains("DOUBLE") || type.equals("REAL") || type.startsWith("FLOAT")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return SAPType.FLOAT;
        } else if (type.contains("BINARY") || type.equals("BYTEA")) { //$NON-NLS-1$ //$NON-NLS-2$
            return SAPType.XSTRING;
        }
        return SAPType.STRING;
    }
}

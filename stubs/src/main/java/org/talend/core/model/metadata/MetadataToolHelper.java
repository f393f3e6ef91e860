// Stand-in for the host's schema helper: finds the schemas of a node and the repository schemas named by their id
// "<connection id> - <table label>".
package org.talend.core.model.metadata;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.metadata.builder.ConvertionHelper;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public final class MetadataToolHelper {

    private static final String SEPARATOR = " - "; //$NON-NLS-1$

    private MetadataToolHelper() {
    }

    /** The schema of the node with that table name, or null. */
    public static IMetadataTable getMetadataTableFromNodeTableName(INode node, String tableName) {
        for (IMetadataTable table : node.getMetadataList()) {
            if (table.getTableName() != null && table.getTableName().equals(tableName)) {
                return table;
            }
        }
        return null;
    }

    /** The connection item that holds the schema of that id (last version), or null. */
    public static ConnectionItem getConnectionItemFromRepository(String schemaId) {
        if (schemaId == null) {
            return null;
        }
        String connectionId = schemaId.split(SEPARATOR)[0].trim();
        try {
            IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(connectionId);
            Item item = object == null ? null : object.getProperty().getItem();
            return item instanceof ConnectionItem ? (ConnectionItem) item : null;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return null;
        }
    }

    /** The repository schema of that id as a job schema, or null. */
    public static IMetadataTable getMetadataFromRepository(String schemaId) {
        ConnectionItem item = getConnectionItemFromRepository(schemaId);
        Connection connection = item == null ? null : item.getConnection();
        int separator = schemaId == null ? -1 : schemaId.indexOf(SEPARATOR);
        if (connection == null || separator < 0) {
            return null;
        }
        String tableLabel = schemaId.substring(separator + SEPARATOR.length()).trim();
        for (org.talend.core.model.metadata.builder.connection.MetadataTable table : connection.getTables()) {
            if (tableLabel.equals(table.getLabel())) {
                return ConvertionHelper.convert(table);
            }
        }
        return null;
    }

    /** The value made fit for a label: characters other than letters, digits and '_' become '_', no digit first. */
    public static String validateValue(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String valid = value.replaceAll("[^\\p{L}\\p{N}_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        return Character.isDigit(valid.charAt(0)) ? "_" + valid : valid; //$NON-NLS-1$
    }

    /**
     * A column label made from the name (fit as by validateValue; "Column" followed by the index when empty) and unique
     * among the labels given: a taken label gets the first number after it that is free.
     */
    public static String validateColumnName(String name, int index, java.util.List<String> labels) {
        String label = validateValue(name);
        if (label == null || label.isEmpty()) {
            label = "Column" + index; //$NON-NLS-1$
        }
        String unique = label;
        for (int i = 1; labels.contains(unique); i++) {
            unique = label + i;
        }
        return unique;
    }

    /** A label is valid when validateValue leaves it as it is (letters, digits and '_', no digit first). */
    public static boolean isValidColumnName(String name) {
        return name != null && !name.isEmpty() && name.equals(validateValue(name));
    }
}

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
}

// Stand-in for the host's factory of code-generation connections.
package org.talend.designer.bigdata.common;

import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.designer.core.model.process.DataConnection;

public final class DataConnectionFactory {

    private DataConnectionFactory() {
    }

    /** A new, unlinked connection with the schema of the given one, under another name and type. */
    public static DataConnection duplicateMainConnection(IConnection connection, String name, String connectorName,
            EConnectionType lineStyle) {
        DataConnection duplicate = new DataConnection();
        duplicate.setName(name);
        duplicate.setConnectorName(connectorName);
        duplicate.setLineStyle(lineStyle);
        duplicate.setMetadataTable(connection.getMetadataTable());
        duplicate.setActivate(connection.isActivate());
        return duplicate;
    }
}

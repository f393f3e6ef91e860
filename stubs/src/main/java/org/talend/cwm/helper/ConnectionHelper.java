// Stand-in for the host's connection helper of the metadata model, as far as the parts call it.
package org.talend.cwm.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;

public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /** The tables of a connection, in their order. */
    public static Set<MetadataTable> getTables(Connection connection) {
        return new LinkedHashSet<MetadataTable>(connection.getTables());
    }
}

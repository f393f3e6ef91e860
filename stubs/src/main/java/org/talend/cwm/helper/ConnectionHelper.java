// Stand-in for the host's connection helper of the metadata model, as far as the parts call it.
package org.talend.cwm.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;

import orgomg.cwm.objectmodel.core.TablePackage;
import orgomg.cwm.objectmodel.core.Package;

public final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /** The tables of a connection, in their order. */
    public static Set<MetadataTable> getTables(Connection connection) {
        return new LinkedHashSet<MetadataTable>(connection.getTables());
    }

    /** The tables of the connection in their stored order, in a new list. */
    public static java.util.List<MetadataTable> getTablesWithOrders(Connection connection) {
        return new java.util.ArrayList<MetadataTable>(connection.getTables());
    }

    /** The package of that name and class added to the connection, or null. */
    public static Package getPackage(String name, Connection connection, Class<?> theClass) {
        if (connection == null) {
            return null;
        }
        for (Object adapter : connection.eAdapters()) {
            if (adapter instanceof TablePackage && theClass.isInstance(adapter)
                    && java.util.Objects.equals(name, ((TablePackage) adapter).getName())) {
                return (Package) adapter;
            }
        }
        return null;
    }

    /** Adds the package to the connection: the connection then holds the package's tables. */
    public static void addPackage(Package pack, Connection connection) {
        if (pack instanceof TablePackage && connection != null) {
            ((TablePackage) pack).addTo(connection);
        }
    }
}

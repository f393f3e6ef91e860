// Stand-in for the host's package helper of the metadata model, as far as the parts call it.
package org.talend.cwm.helper;

import org.talend.core.model.metadata.builder.connection.MetadataTable;

import orgomg.cwm.objectmodel.core.Package;

public final class PackageHelper {

    private PackageHelper() {
    }

    /** Adds the table to the package (to its connection's tables once the package is in a connection). */
    public static void addMetadataTable(MetadataTable table, Package pack) {
        if (table != null && pack != null && !pack.getOwnedElement().contains(table)) {
            pack.getOwnedElement().add(table);
        }
    }
}

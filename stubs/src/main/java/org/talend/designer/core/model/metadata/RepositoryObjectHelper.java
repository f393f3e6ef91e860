// Stand-in for the host's labels of repository objects as the designer shows them.
package org.talend.designer.core.model.metadata;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.properties.Item;

public final class RepositoryObjectHelper {

    private RepositoryObjectHelper() {
    }

    /** The label of the item, e.g. "mysql". */
    public static String getRepositoryLabel(Item item) {
        return item == null || item.getProperty() == null ? null : item.getProperty().getLabel();
    }

    /** The item and the table, e.g. "mysql - customers". */
    public static String getRepositoryLabel(Item item, IMetadataTable table) {
        String label = getRepositoryLabel(item);
        return table == null || label == null ? label : label + " - " + table.getLabel(); //$NON-NLS-1$
    }

    /** The item and the query, e.g. "mysql - all customers". */
    public static String getRepositoryLabel(Item item, Query query) {
        String label = getRepositoryLabel(item);
        return query == null || label == null ? label : label + " - " + query.getLabel(); //$NON-NLS-1$
    }
}

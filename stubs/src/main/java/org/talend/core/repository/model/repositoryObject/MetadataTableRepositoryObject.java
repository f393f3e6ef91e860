// Stand-in for the host's view of a table of a metadata connection: the item of the connection, with one of its
// tables.
package org.talend.core.repository.model.repositoryObject;

import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.RepositoryViewObject;

public class MetadataTableRepositoryObject extends RepositoryViewObject {

    private final MetadataTable table;

    public MetadataTableRepositoryObject(Property property, MetadataTable table) {
        super(property);
        this.table = table;
    }

    public MetadataTable getTable() {
        return this.table;
    }
}

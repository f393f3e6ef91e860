// Stand-in for the host's view of a column of a metadata table: the item of the connection, with one column of
// one of its tables.
package org.talend.core.repository.model.repositoryObject;

import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.RepositoryViewObject;

public class MetadataColumnRepositoryObject extends RepositoryViewObject {

    private final MetadataColumn column;

    public MetadataColumnRepositoryObject(Property property, MetadataColumn column) {
        super(property);
        this.column = column;
    }

    public MetadataColumn getTdColumn() {
        return this.column;
    }
}

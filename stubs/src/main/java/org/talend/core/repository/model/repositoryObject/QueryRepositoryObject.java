// Stand-in for the host's repository object of a query of a connection.
package org.talend.core.repository.model.repositoryObject;

import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ISubRepositoryObject;
import org.talend.core.model.repository.RepositoryViewObject;

public class QueryRepositoryObject extends RepositoryViewObject implements ISubRepositoryObject {

    private final Query query;

    /** The query, with the property of the connection item that holds it. */
    public QueryRepositoryObject(Property connectionProperty, Query query) {
        super(connectionProperty);
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    @Override
    public AbstractMetadataObject getAbstractMetadataObject() {
        return query;
    }

    @Override
    public String getLabel() {
        return query.getLabel();
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType() {
        return ERepositoryObjectType.METADATA_CON_QUERY;
    }
}

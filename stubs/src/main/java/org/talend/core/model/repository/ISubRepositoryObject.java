// Stand-in for the host's repository object of a part of an item (a table, query or function of a connection).
package org.talend.core.model.repository;

import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;

public interface ISubRepositoryObject extends IRepositoryObject {

    /** The part of the item this object stands for. */
    AbstractMetadataObject getAbstractMetadataObject();
}

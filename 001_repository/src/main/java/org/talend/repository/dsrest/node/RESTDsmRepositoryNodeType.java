package org.talend.repository.dsrest.node;

import org.talend.core.model.repository.ERepositoryObjectType;

public class RESTDsmRepositoryNodeType {

    /**
     * This is looked up by name once, when the class loads, and is never re-read.
     */
    public static ERepositoryObjectType METADATA_DATASERVICES_REST = (ERepositoryObjectType) ERepositoryObjectType.valueOf(
            ERepositoryObjectType.class, "METADATA_DATASERVICES_REST"); //$NON-NLS-1$

    /**
     * The type of the Catalog top node, looked up by name on each call; null while no such type is registered.
     */
    public static ERepositoryObjectType getCatalogType() {
        try {
            return (ERepositoryObjectType) ERepositoryObjectType.valueOf(ERepositoryObjectType.class,
                    "METADATA_DATASERVICES_REST_CATALOG"); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

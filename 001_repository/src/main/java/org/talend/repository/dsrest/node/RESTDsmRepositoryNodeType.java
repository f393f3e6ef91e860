package org.talend.repository.dsrest.node;

import org.talend.core.model.repository.ERepositoryObjectType;

public class RESTDsmRepositoryNodeType {

    /**
     * This is looked up by name once, when the class loads, and is never re-read.
     */
    public static ERepositoryObjectType METADATA_DATASERVICES_REST = (ERepositoryObjectType) ERepositoryObjectType.valueOf(
            ERepositoryObjectType.class, "METADATA_DATASERVICES_REST"); //$NON-NLS-1$

}

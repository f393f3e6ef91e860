/*
 * Holds the repository object type for big data configuration connections, looked up by its name
 * when the class is initialized.
 */
package org.talend.repository.bigdataconfigurations.ui.node;

import org.talend.core.model.repository.ERepositoryObjectType;

public class BigdataConfigurationsRepositoryNodeType {
	
    public static ERepositoryObjectType METADATA_BIGDATACONFIGURATIONS_CONNECTIONS = 
            ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "METADATA_BIGDATACONFIGURATIONS_CONNECTIONS"); //$NON-NLS-1$

}

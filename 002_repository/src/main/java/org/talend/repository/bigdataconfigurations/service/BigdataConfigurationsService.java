/*
 * Implements IBigdataConfigurationsService for big data configurations. It exposes the repository
 * object type used for these connections and tells whether a given connection belongs to it.
 */
package org.talend.repository.bigdataconfigurations.service;

import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.service.IBigdataConfigurationsService;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class BigdataConfigurationsService implements IBigdataConfigurationsService{

    @Override
    public ERepositoryObjectType getBigdataConfigurationsRepositoryType() {
        // This is the same node type that the content provider and the drag and drop handlers in
        // this package use.
        return BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS;
    }

    @Override
    public boolean isBigdataConfigurationsConnection(Connection connection) {
        // A null connection is reported as not a big data configurations connection rather than
        // failing.
        if (connection != null) {
            return connection instanceof BigdataConfigurationsConnection;
        }
        return false;
    }

    @Override
    public boolean updateBigdataConfigurationsConnection(Connection connection) throws Exception {
        return false;
    }

}

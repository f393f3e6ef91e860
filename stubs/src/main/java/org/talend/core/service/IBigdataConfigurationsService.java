// Stand-in for the host's service interface of the big data configurations, registered by the part that adds them.
package org.talend.core.service;

import org.talend.core.IService;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface IBigdataConfigurationsService extends IService {

    ERepositoryObjectType getBigdataConfigurationsRepositoryType();

    boolean isBigdataConfigurationsConnection(Connection connection);

    boolean updateBigdataConfigurationsConnection(Connection connection) throws Exception;
}

/*
 * Defines a contract for checking a big-data configurations connection.
 */
package org.talend.repository.bigdataconfigurations.provider;

import org.talend.repository.bigdataconfigurations.exceptions.BigdataConfigurationsServerException;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public interface IMetadataProvider {
    /**
     * Implementations return a boolean result or may throw the declared server exception.
     */
    boolean checkConnection(BigdataConfigurationsConnection connection) throws BigdataConfigurationsServerException;
}

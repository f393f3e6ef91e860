/*
 * Replaces a context value inside big data configuration connections: for a connection in context
 * mode, every attribute whose value equals the old string is set to the new one. The method
 * returns whether anything changed. accept limits the service to BigdataConfigurationsConnection
 * instances.
 */
package org.talend.repository.bigdataconfigurations.service;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.talend.core.AbstractRepositoryContextUpdateService;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class BigdataConfigurationsContextUpdateService extends AbstractRepositoryContextUpdateService {

    @Override
    public boolean updateContextParameter(Connection conn, String oldValue, String newValue) {
        boolean isModified = false;
        // Only context-mode connections of this type are examined; any other connection returns
        // false untouched.
        if (conn.isContextMode() && conn instanceof BigdataConfigurationsConnection) {
            BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) conn;
            EMap<String, String> connAttributes = connection.getAttributes();
            // A null attribute map ends the update early with false, before the loop tries to
            // iterate it.
            if (connAttributes == null) {
                return isModified;
            }
            // for all root parameters
            for (Iterator i = connection.getAttributes().iterator(); i.hasNext();) {
                Map.Entry<String, String> attr = (Map.Entry<String, String>) i.next();
                // The match is exact and case-sensitive on the whole value, so oldValue
                // "context.a" does not match "context.ab".
                if (attr.getValue().equals(oldValue)) {
                    attr.setValue(newValue);
                    // All matching attributes are replaced, and one hit is enough to report true.
                    isModified = true;
                }
            }
            return isModified;
        }
        return isModified;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.AbstractRepositoryContextUpdateService#accept(org.talend.core.model.metadata.builder.connection.Connection)
     */
    @Override
    public boolean accept(Connection connection) {
        if (connection instanceof BigdataConfigurationsConnection) {
            return true;
        }
        return false;
    }

}

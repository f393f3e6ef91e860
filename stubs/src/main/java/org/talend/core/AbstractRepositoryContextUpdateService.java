// Stand-in for the host's base of the services that rename a context variable inside the connections of one kind;
// they are registered on the point org.talend.core.repository_context_update (element service, attribute class) and
// the host asks each one that accepts a connection (RepositoryUpdateManager.updateContextParameter).
package org.talend.core;

import org.talend.core.model.metadata.builder.connection.Connection;

public abstract class AbstractRepositoryContextUpdateService {

    /** Replaces oldValue by newValue in the connection; true when something changed. */
    public abstract boolean updateContextParameter(Connection conn, String oldValue, String newValue);

    /** Whether the service handles that kind of connection. */
    public abstract boolean accept(Connection connection);
}

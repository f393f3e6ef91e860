// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.talend.core.model.metadata.builder.connection.Connection;

public interface ConnectionItem extends Item {

    Connection getConnection();

    void setConnection(Connection value);

    String getTypeName();

    void setTypeName(String value);
}

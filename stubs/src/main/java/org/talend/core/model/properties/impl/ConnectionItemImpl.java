// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.PropertiesPackage;

public class ConnectionItemImpl extends ItemImpl implements ConnectionItem {

    protected ConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.CONNECTION_ITEM;
    }

    @Override
    public Connection getConnection() {
        return (Connection) eGet(PropertiesPackage.CONNECTION_ITEM__CONNECTION, true, true);
    }

    @Override
    public void setConnection(Connection value) {
        eSet(PropertiesPackage.CONNECTION_ITEM__CONNECTION, value);
    }

    @Override
    public String getTypeName() {
        return (String) eGet(PropertiesPackage.CONNECTION_ITEM__TYPE_NAME, true, true);
    }

    @Override
    public void setTypeName(String value) {
        eSet(PropertiesPackage.CONNECTION_ITEM__TYPE_NAME, value);
    }
}

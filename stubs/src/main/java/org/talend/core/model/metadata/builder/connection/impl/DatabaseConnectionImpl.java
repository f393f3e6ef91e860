// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.CDCConnection;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.DatabaseConnection;

public class DatabaseConnectionImpl extends ConnectionImpl implements DatabaseConnection {

    protected DatabaseConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.DATABASE_CONNECTION;
    }

    @Override
    public String getDatasourceName() {
        return (String) eGet(43, true, true);
    }

    @Override
    public void setDatasourceName(String value) {
        eSet(43, value);
    }

    @Override
    public String getDbmsId() {
        return (String) eGet(44, true, true);
    }

    @Override
    public void setDbmsId(String value) {
        eSet(44, value);
    }

    @Override
    public CDCConnection getCdcConns() {
        return (CDCConnection) eGet(ConnectionPackage.DATABASE_CONNECTION__CDC_CONNS, true, true);
    }

    @Override
    public void setCdcConns(CDCConnection value) {
        eSet(ConnectionPackage.DATABASE_CONNECTION__CDC_CONNS, value);
    }
}

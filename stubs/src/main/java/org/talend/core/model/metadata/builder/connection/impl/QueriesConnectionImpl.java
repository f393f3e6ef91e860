// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.QueriesConnection;
import org.talend.core.model.metadata.builder.connection.Query;

public class QueriesConnectionImpl extends HostEObjectImpl implements QueriesConnection {

    protected QueriesConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.QUERIES_CONNECTION;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<Query> getQuery() {
        return (EList<Query>) eGet(0, true, true);
    }
}

// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.Query;

public class QueryImpl extends AbstractMetadataObjectImpl implements Query {

    protected QueryImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.QUERY;
    }

    @Override
    public String getValue() {
        return (String) eGet(8, true, true);
    }

    @Override
    public void setValue(String value) {
        eSet(8, value);
    }

    @Override
    public boolean isContextMode() {
        Object value = eGet(9, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setContextMode(boolean value) {
        eSet(9, value);
    }
}

// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;

public class SAPBWTableImpl extends MetadataTableImpl implements SAPBWTable {

    protected SAPBWTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_B_W_TABLE;
    }

    @Override
    public String getInnerIOType() {
        return (String) eGet(13, true, true);
    }

    @Override
    public void setInnerIOType(String value) {
        eSet(13, value);
    }

    @Override
    public String getModelType() {
        return (String) eGet(14, true, true);
    }

    @Override
    public void setModelType(String value) {
        eSet(14, value);
    }
}

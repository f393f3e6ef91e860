// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;

public class SAPBWTableImpl extends SAPTableImpl implements SAPBWTable {

    protected SAPBWTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_B_W_TABLE;
    }

    @Override
    public String getInnerIOType() {
        return (String) getByName("innerIOType"); //$NON-NLS-1$
    }

    @Override
    public void setInnerIOType(String value) {
        setByName("innerIOType", value); //$NON-NLS-1$
    }

    @Override
    public String getModelType() {
        return (String) getByName("modelType"); //$NON-NLS-1$
    }

    @Override
    public void setModelType(String value) {
        setByName("modelType", value); //$NON-NLS-1$
    }

    @Override
    public String getSourceSystemName() {
        return (String) getByName("sourceSystemName"); //$NON-NLS-1$
    }

    @Override
    public void setSourceSystemName(String value) {
        setByName("sourceSystemName", value); //$NON-NLS-1$
    }

    @Override
    public String getCategory() {
        return (String) getByName("category"); //$NON-NLS-1$
    }

    @Override
    public void setCategory(String value) {
        setByName("category", value); //$NON-NLS-1$
    }
}

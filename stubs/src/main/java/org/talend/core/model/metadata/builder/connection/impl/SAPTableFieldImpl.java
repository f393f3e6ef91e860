// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPTableField;

public class SAPTableFieldImpl extends MetadataColumnImpl implements SAPTableField {

    protected SAPTableFieldImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_TABLE_FIELD;
    }

    @Override
    public String getBusinessName() {
        return (String) getByName("businessName"); //$NON-NLS-1$
    }

    @Override
    public void setBusinessName(String value) {
        setByName("businessName", value); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<String> getRefTable() {
        return (EList<String>) getByName("refTable"); //$NON-NLS-1$
    }
}

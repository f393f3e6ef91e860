// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPTable;

public class SAPTableImpl extends MetadataTableImpl implements SAPTable {

    protected SAPTableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_TABLE;
    }

    @Override
    public String getTableSearchType() {
        return (String) getByName("tableSearchType"); //$NON-NLS-1$
    }

    @Override
    public void setTableSearchType(String value) {
        setByName("tableSearchType", value); //$NON-NLS-1$
    }
}

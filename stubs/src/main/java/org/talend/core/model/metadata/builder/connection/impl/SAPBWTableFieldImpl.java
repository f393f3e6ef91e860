// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPBWTableField;

public class SAPBWTableFieldImpl extends SAPTableFieldImpl implements SAPBWTableField {

    protected SAPBWTableFieldImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_B_W_TABLE_FIELD;
    }
}

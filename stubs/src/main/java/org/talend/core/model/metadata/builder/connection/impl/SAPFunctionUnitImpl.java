// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;

public class SAPFunctionUnitImpl extends AbstractMetadataObjectImpl implements SAPFunctionUnit {

    protected SAPFunctionUnitImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_FUNCTION_UNIT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MetadataTable> getTables() {
        return (EList<MetadataTable>) eGet(8, true, true);
    }

    @Override
    public String getDocument() {
        return (String) eGet(9, true, true);
    }

    @Override
    public void setDocument(String value) {
        eSet(9, value);
    }

    @Override
    public String getOutputType() {
        return (String) eGet(10, true, true);
    }

    @Override
    public void setOutputType(String value) {
        eSet(10, value);
    }

    @Override
    public SAPFunctionParamData getParamData() {
        return (SAPFunctionParamData) getByName("paramData"); //$NON-NLS-1$
    }

    @Override
    public void setParamData(SAPFunctionParamData value) {
        setByName("paramData", value); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<MetadataTable> getInputTables() {
        return (EList<MetadataTable>) getByName("inputTables"); //$NON-NLS-1$
    }

    @Override
    public SAPConnection getConnection() {
        return eContainer() instanceof SAPConnection ? (SAPConnection) eContainer() : null;
    }
}

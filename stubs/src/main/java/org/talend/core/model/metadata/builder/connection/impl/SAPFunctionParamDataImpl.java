// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;

public class SAPFunctionParamDataImpl extends HostEObjectImpl implements SAPFunctionParamData {

    protected SAPFunctionParamDataImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_FUNCTION_PARAM_DATA;
    }

    @Override
    public SAPFunctionParameter getInputRoot() {
        return (SAPFunctionParameter) getByName("inputRoot"); //$NON-NLS-1$
    }

    @Override
    public void setInputRoot(SAPFunctionParameter value) {
        setByName("inputRoot", value); //$NON-NLS-1$
    }

    @Override
    public SAPFunctionParameter getOutputRoot() {
        return (SAPFunctionParameter) getByName("outputRoot"); //$NON-NLS-1$
    }

    @Override
    public void setOutputRoot(SAPFunctionParameter value) {
        setByName("outputRoot", value); //$NON-NLS-1$
    }
}

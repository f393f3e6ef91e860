// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;

public class SAPFunctionParameterImpl extends HostEObjectImpl implements SAPFunctionParameter {

    protected SAPFunctionParameterImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_FUNCTION_PARAMETER;
    }

    @Override
    public String getName() {
        return (String) getByName("name"); //$NON-NLS-1$
    }

    @Override
    public void setName(String value) {
        setByName("name", value); //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return (String) getByName("type"); //$NON-NLS-1$
    }

    @Override
    public void setType(String value) {
        setByName("type", value); //$NON-NLS-1$
    }

    @Override
    public String getDescription() {
        return (String) getByName("description"); //$NON-NLS-1$
    }

    @Override
    public void setDescription(String value) {
        setByName("description", value); //$NON-NLS-1$
    }

    @Override
    public String getLength() {
        return (String) getByName("length"); //$NON-NLS-1$
    }

    @Override
    public void setLength(String value) {
        setByName("length", value); //$NON-NLS-1$
    }

    @Override
    public String getTestValue() {
        return (String) getByName("testValue"); //$NON-NLS-1$
    }

    @Override
    public void setTestValue(String value) {
        setByName("testValue", value); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPFunctionParameter> getChildren() {
        return (EList<SAPFunctionParameter>) getByName("children"); //$NON-NLS-1$
    }
}

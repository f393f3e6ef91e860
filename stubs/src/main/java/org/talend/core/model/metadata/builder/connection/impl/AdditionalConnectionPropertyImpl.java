// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;

public class AdditionalConnectionPropertyImpl extends HostEObjectImpl implements AdditionalConnectionProperty {

    protected AdditionalConnectionPropertyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.ADDITIONAL_CONNECTION_PROPERTY;
    }

    @Override
    public String getPropertyName() {
        return (String) getByName("propertyName"); //$NON-NLS-1$
    }

    @Override
    public void setPropertyName(String value) {
        setByName("propertyName", value); //$NON-NLS-1$
    }

    @Override
    public String getValue() {
        return (String) getByName("value"); //$NON-NLS-1$
    }

    @Override
    public void setValue(String value) {
        setByName("value", value); //$NON-NLS-1$
    }
}

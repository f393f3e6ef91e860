// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;

public class BRMSConnectionImpl extends ConnectionImpl implements BRMSConnection {

    protected BRMSConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.B_R_M_S_CONNECTION;
    }

    @Override
    public String getUrlName() {
        return (String) getByName("urlName"); //$NON-NLS-1$
    }

    @Override
    public void setUrlName(String value) {
        setByName("urlName", value); //$NON-NLS-1$
    }

    @Override
    public String getTacWebappName() {
        return (String) getByName("tacWebappName"); //$NON-NLS-1$
    }

    @Override
    public void setTacWebappName(String value) {
        setByName("tacWebappName", value); //$NON-NLS-1$
    }

    @Override
    public String getClassName() {
        return (String) getByName("className"); //$NON-NLS-1$
    }

    @Override
    public void setClassName(String value) {
        setByName("className", value); //$NON-NLS-1$
    }

    @Override
    public String getModuleUsed() {
        return (String) getByName("moduleUsed"); //$NON-NLS-1$
    }

    @Override
    public void setModuleUsed(String value) {
        setByName("moduleUsed", value); //$NON-NLS-1$
    }

    @Override
    public String getPackage() {
        return (String) getByName("package"); //$NON-NLS-1$
    }

    @Override
    public void setPackage(String value) {
        setByName("package", value); //$NON-NLS-1$
    }
}

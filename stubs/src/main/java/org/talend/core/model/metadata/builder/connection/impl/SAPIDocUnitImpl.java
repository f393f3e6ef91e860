// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;

public class SAPIDocUnitImpl extends AbstractMetadataObjectImpl implements SAPIDocUnit {

    protected SAPIDocUnitImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_I_DOC_UNIT;
    }

    @Override
    public String getProgramId() {
        return (String) getByName("programId"); //$NON-NLS-1$
    }

    @Override
    public void setProgramId(String value) {
        setByName("programId", value); //$NON-NLS-1$
    }

    @Override
    public String getGatewayService() {
        return (String) getByName("gatewayService"); //$NON-NLS-1$
    }

    @Override
    public void setGatewayService(String value) {
        setByName("gatewayService", value); //$NON-NLS-1$
    }

    @Override
    public boolean isUseXmlOutput() {
        return (Boolean) getByName("useXmlOutput"); //$NON-NLS-1$
    }

    @Override
    public void setUseXmlOutput(boolean value) {
        setByName("useXmlOutput", value); //$NON-NLS-1$
    }

    @Override
    public String getXmlFile() {
        return (String) getByName("xmlFile"); //$NON-NLS-1$
    }

    @Override
    public void setXmlFile(String value) {
        setByName("xmlFile", value); //$NON-NLS-1$
    }

    @Override
    public boolean isUseHtmlOutput() {
        return (Boolean) getByName("useHtmlOutput"); //$NON-NLS-1$
    }

    @Override
    public void setUseHtmlOutput(boolean value) {
        setByName("useHtmlOutput", value); //$NON-NLS-1$
    }

    @Override
    public String getHtmlFile() {
        return (String) getByName("htmlFile"); //$NON-NLS-1$
    }

    @Override
    public void setHtmlFile(String value) {
        setByName("htmlFile", value); //$NON-NLS-1$
    }

    /** The connection holding the IDoc. */
    @Override
    public SAPConnection getConnection() {
        return eContainer() instanceof SAPConnection ? (SAPConnection) eContainer() : null;
    }
}

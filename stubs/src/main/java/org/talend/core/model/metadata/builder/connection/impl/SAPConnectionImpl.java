// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;

public class SAPConnectionImpl extends ConnectionImpl implements SAPConnection {

    protected SAPConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.S_A_P_CONNECTION;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPFunctionUnit> getFuntions() {
        return (EList<SAPFunctionUnit>) eGet(43, true, true);
    }

    @Override
    public String getHost() {
        return (String) eGet(44, true, true);
    }

    @Override
    public void setHost(String value) {
        eSet(44, value);
    }

    @Override
    public String getClient() {
        return (String) eGet(45, true, true);
    }

    @Override
    public void setClient(String value) {
        eSet(45, value);
    }

    @Override
    public String getSystemNumber() {
        return (String) eGet(46, true, true);
    }

    @Override
    public void setSystemNumber(String value) {
        eSet(46, value);
    }

    @Override
    public String getLanguage() {
        return (String) eGet(47, true, true);
    }

    @Override
    public void setLanguage(String value) {
        eSet(47, value);
    }
    @SuppressWarnings("unchecked")
    @Override
    public EMap<String, String> getTaggedValue() {
        return (EMap<String, String>) getByName("taggedValue"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<AdditionalConnectionProperty> getAdditionalProperties() {
        return (EList<AdditionalConnectionProperty>) getByName("additionalProperties"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPIDocUnit> getIDocs() {
        return (EList<SAPIDocUnit>) getByName("IDocs"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPBWTable> getBWDataSources() {
        return (EList<SAPBWTable>) getByName("BWDataSources"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPBWTable> getBWDataStoreObjects() {
        return (EList<SAPBWTable>) getByName("BWDataStoreObjects"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPBWTable> getBWInfoCubes() {
        return (EList<SAPBWTable>) getByName("BWInfoCubes"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPBWTable> getBWInfoObjects() {
        return (EList<SAPBWTable>) getByName("BWInfoObjects"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<SAPBWTable> getBWAdvancedDataStoreObjects() {
        return (EList<SAPBWTable>) getByName("BWAdvancedDataStoreObjects"); //$NON-NLS-1$
    }
}

// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.PropertiesPackage;

public class ExecutionVirtualServerImpl extends HostEObjectImpl implements ExecutionVirtualServer {

    protected ExecutionVirtualServerImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getExecutionVirtualServer();
    }

    @Override
    public int getId() {
        Object value = eGet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__ID, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setId(int value) {
        eSet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__ID, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__LABEL, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__LABEL, value);
    }

    @Override
    public String getDescription() {
        return (String) eGet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__DESCRIPTION, true, true);
    }

    @Override
    public void setDescription(String value) {
        eSet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__DESCRIPTION, value);
    }

    @Override
    public boolean isActive() {
        Object value = eGet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__ACTIVE, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setActive(boolean value) {
        eSet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__ACTIVE, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ExecutionServer> getExecutionServers() {
        return (EList<ExecutionServer>) eGet(PropertiesPackage.EXECUTION_VIRTUAL_SERVER__EXECUTION_SERVERS, true, true);
    }
}

// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.PropertiesPackage;

public class ExecutionServerImpl extends HostEObjectImpl implements ExecutionServer {

    protected ExecutionServerImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getExecutionServer();
    }

    @Override
    public int getId() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__ID, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setId(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__ID, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__LABEL, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__LABEL, value);
    }

    @Override
    public String getDescription() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__DESCRIPTION, true, true);
    }

    @Override
    public void setDescription(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__DESCRIPTION, value);
    }

    @Override
    public String getHost() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__HOST, true, true);
    }

    @Override
    public void setHost(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__HOST, value);
    }

    @Override
    public int getPort() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__PORT, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setPort(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__PORT, value);
    }

    @Override
    public int getFileTransfertPort() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__FILE_TRANSFERT_PORT, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setFileTransfertPort(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__FILE_TRANSFERT_PORT, value);
    }

    @Override
    public boolean isActive() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__ACTIVE, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setActive(boolean value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__ACTIVE, value);
    }

    @Override
    public int getMonitoringPort() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__MONITORING_PORT, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setMonitoringPort(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__MONITORING_PORT, value);
    }

    @Override
    public int getTimeoutUnknownState() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__TIMEOUT_UNKNOWN_STATE, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setTimeoutUnknownState(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__TIMEOUT_UNKNOWN_STATE, value);
    }

    @Override
    public String getUsername() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__USERNAME, true, true);
    }

    @Override
    public void setUsername(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__USERNAME, value);
    }

    @Override
    public String getPassword() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__PASSWORD, true, true);
    }

    @Override
    public void setPassword(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__PASSWORD, value);
    }

    @Override
    public String getJmxUrl() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__JMX_URL, true, true);
    }

    @Override
    public void setJmxUrl(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__JMX_URL, value);
    }

    @Override
    public String getWebConsoleUrl() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__WEB_CONSOLE_URL, true, true);
    }

    @Override
    public void setWebConsoleUrl(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__WEB_CONSOLE_URL, value);
    }

    @Override
    public boolean isTalendRuntime() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__TALEND_RUNTIME, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setTalendRuntime(boolean value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__TALEND_RUNTIME, value);
    }

    @Override
    public int getMgmtServerPort() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__MGMT_SERVER_PORT, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setMgmtServerPort(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__MGMT_SERVER_PORT, value);
    }

    @Override
    public int getMgmtRegPort() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__MGMT_REG_PORT, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setMgmtRegPort(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__MGMT_REG_PORT, value);
    }

    @Override
    public int getAdminConsolePort() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__ADMIN_CONSOLE_PORT, true, true);
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void setAdminConsolePort(int value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__ADMIN_CONSOLE_PORT, value);
    }

    @Override
    public boolean isUseSSL() {
        Object value = eGet(PropertiesPackage.EXECUTION_SERVER__USE_SSL, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setUseSSL(boolean value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__USE_SSL, value);
    }

    @Override
    public String getInstance() {
        return (String) eGet(PropertiesPackage.EXECUTION_SERVER__INSTANCE, true, true);
    }

    @Override
    public void setInstance(String value) {
        eSet(PropertiesPackage.EXECUTION_SERVER__INSTANCE, value);
    }
}

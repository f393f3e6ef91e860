// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.SpagoBiServer;

public class SpagoBiServerImpl extends HostEObjectImpl implements SpagoBiServer {

    protected SpagoBiServerImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.SPAGO_BI_SERVER;
    }

    @Override
    public String getEngineName() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__ENGINE_NAME, true, true);
    }

    @Override
    public void setEngineName(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__ENGINE_NAME, value);
    }

    @Override
    public String getShortDescription() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__SHORT_DESCRIPTION, true, true);
    }

    @Override
    public void setShortDescription(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__SHORT_DESCRIPTION, value);
    }

    @Override
    public String getHost() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__HOST, true, true);
    }

    @Override
    public void setHost(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__HOST, value);
    }

    @Override
    public String getPort() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__PORT, true, true);
    }

    @Override
    public void setPort(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__PORT, value);
    }

    @Override
    public String getLogin() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__LOGIN, true, true);
    }

    @Override
    public void setLogin(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__LOGIN, value);
    }

    @Override
    public String getPassword() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__PASSWORD, true, true);
    }

    @Override
    public void setPassword(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__PASSWORD, value);
    }

    @Override
    public String getApplicationContext() {
        return (String) eGet(PropertiesPackage.SPAGO_BI_SERVER__APPLICATION_CONTEXT, true, true);
    }

    @Override
    public void setApplicationContext(String value) {
        eSet(PropertiesPackage.SPAGO_BI_SERVER__APPLICATION_CONTEXT, value);
    }
}

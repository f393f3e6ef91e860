// Stand-in for the administration server's EMF model (package "admin"): projects, users, authorizations, settings.
package org.talend.model.tac.admin.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.admin.Configuration;

public class ConfigurationImpl extends HostEObjectImpl implements Configuration {

    protected ConfigurationImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return AdminPackage.eINSTANCE.getConfiguration();
    }

    @Override
    public String getKey() {
        return (String) eGet(AdminPackage.CONFIGURATION__KEY, true, true);
    }

    @Override
    public void setKey(String value) {
        eSet(AdminPackage.CONFIGURATION__KEY, value);
    }

    @Override
    public String getValue() {
        return (String) eGet(AdminPackage.CONFIGURATION__VALUE, true, true);
    }

    @Override
    public void setValue(String value) {
        eSet(AdminPackage.CONFIGURATION__VALUE, value);
    }
}

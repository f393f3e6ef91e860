// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.CustomComponentSetting;
import org.talend.core.model.properties.PropertiesPackage;

public class CustomComponentSettingImpl extends HostEObjectImpl implements CustomComponentSetting {

    protected CustomComponentSettingImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getCustomComponentSetting();
    }

    @Override
    public String getName() {
        return (String) eGet(PropertiesPackage.CUSTOM_COMPONENT_SETTING__NAME, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(PropertiesPackage.CUSTOM_COMPONENT_SETTING__NAME, value);
    }
}

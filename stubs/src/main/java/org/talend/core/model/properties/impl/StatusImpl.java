// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Status;

public class StatusImpl extends HostEObjectImpl implements Status {

    protected StatusImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.STATUS;
    }

    @Override
    public String getCode() {
        return (String) eGet(PropertiesPackage.STATUS__CODE, true, true);
    }

    @Override
    public void setCode(String value) {
        eSet(PropertiesPackage.STATUS__CODE, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(PropertiesPackage.STATUS__LABEL, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(PropertiesPackage.STATUS__LABEL, value);
    }
}

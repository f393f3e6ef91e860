// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.SAPConnectionItem;

public class SAPConnectionItemImpl extends ConnectionItemImpl implements SAPConnectionItem {

    protected SAPConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getSAPConnectionItem();
    }
}

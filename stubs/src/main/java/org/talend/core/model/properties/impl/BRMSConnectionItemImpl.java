// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.BRMSConnectionItem;
import org.talend.core.model.properties.PropertiesPackage;

public class BRMSConnectionItemImpl extends ConnectionItemImpl implements BRMSConnectionItem {

    protected BRMSConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getBRMSConnectionItem();
    }
}

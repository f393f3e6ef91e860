// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.PropertiesPackage;

public class DatabaseConnectionItemImpl extends ConnectionItemImpl implements DatabaseConnectionItem {

    protected DatabaseConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getDatabaseConnectionItem();
    }
}

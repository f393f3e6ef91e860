// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.RoutinesJarItem;

public class RoutinesJarItemImpl extends ItemImpl implements RoutinesJarItem {

    protected RoutinesJarItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.ROUTINES_JAR_ITEM;
    }

}

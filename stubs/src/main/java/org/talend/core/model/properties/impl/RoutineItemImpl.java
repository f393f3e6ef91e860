// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.RoutineItem;

public class RoutineItemImpl extends FileItemImpl implements RoutineItem {

    protected RoutineItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.ROUTINE_ITEM;
    }

    @Override
    public boolean isBuiltIn() {
        Object value = eGet(PropertiesPackage.ROUTINE_ITEM__BUILT_IN, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setBuiltIn(boolean value) {
        eSet(PropertiesPackage.ROUTINE_ITEM__BUILT_IN, value);
    }
}

// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.SQLPatternItem;

public class SQLPatternItemImpl extends FileItemImpl implements SQLPatternItem {

    protected SQLPatternItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.SQLPATTERN_ITEM;
    }

    @Override
    public boolean isSystem() {
        Object value = eGet(PropertiesPackage.SQLPATTERN_ITEM__SYSTEM, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setSystem(boolean value) {
        eSet(PropertiesPackage.SQLPATTERN_ITEM__SYSTEM, value);
    }
}

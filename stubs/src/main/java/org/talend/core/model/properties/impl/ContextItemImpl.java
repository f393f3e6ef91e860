// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.PropertiesPackage;

public class ContextItemImpl extends ItemImpl implements ContextItem {

    protected ContextItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.CONTEXT_ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<EObject> getContext() {
        return (EList<EObject>) eGet(PropertiesPackage.CONTEXT_ITEM__CONTEXT, true, true);
    }

    @Override
    public String getDefaultContext() {
        return (String) eGet(PropertiesPackage.CONTEXT_ITEM__DEFAULT_CONTEXT, true, true);
    }

    @Override
    public void setDefaultContext(String value) {
        eSet(PropertiesPackage.CONTEXT_ITEM__DEFAULT_CONTEXT, value);
    }
}

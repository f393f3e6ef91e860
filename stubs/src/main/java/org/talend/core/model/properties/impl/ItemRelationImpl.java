// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.PropertiesPackage;

public class ItemRelationImpl extends HostEObjectImpl implements ItemRelation {

    protected ItemRelationImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.ITEM_RELATION;
    }

    @Override
    public String getId() {
        return (String) eGet(PropertiesPackage.ITEM_RELATION__ID, true, true);
    }

    @Override
    public void setId(String value) {
        eSet(PropertiesPackage.ITEM_RELATION__ID, value);
    }

    @Override
    public String getType() {
        return (String) eGet(PropertiesPackage.ITEM_RELATION__TYPE, true, true);
    }

    @Override
    public void setType(String value) {
        eSet(PropertiesPackage.ITEM_RELATION__TYPE, value);
    }

    @Override
    public String getVersion() {
        return (String) eGet(PropertiesPackage.ITEM_RELATION__VERSION, true, true);
    }

    @Override
    public void setVersion(String value) {
        eSet(PropertiesPackage.ITEM_RELATION__VERSION, value);
    }
}

// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.PropertiesPackage;

public class ItemRelationsImpl extends HostEObjectImpl implements ItemRelations {

    protected ItemRelationsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.ITEM_RELATIONS;
    }

    @Override
    public ItemRelation getBaseItem() {
        return (ItemRelation) eGet(PropertiesPackage.ITEM_RELATIONS__BASE_ITEM, true, true);
    }

    @Override
    public void setBaseItem(ItemRelation value) {
        eSet(PropertiesPackage.ITEM_RELATIONS__BASE_ITEM, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ItemRelation> getRelatedItems() {
        return (EList<ItemRelation>) eGet(PropertiesPackage.ITEM_RELATIONS__RELATED_ITEMS, true, true);
    }
}

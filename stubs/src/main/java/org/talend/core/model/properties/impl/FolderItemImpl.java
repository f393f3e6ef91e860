// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.FolderType;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;

public class FolderItemImpl extends ItemImpl implements FolderItem {

    protected FolderItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.FOLDER_ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<Item> getChildren() {
        return (EList<Item>) eGet(PropertiesPackage.FOLDER_ITEM__CHILDREN, true, true);
    }

    @Override
    public FolderType getType() {
        return (FolderType) eGet(PropertiesPackage.FOLDER_ITEM__TYPE, true, true);
    }

    @Override
    public void setType(FolderType value) {
        eSet(PropertiesPackage.FOLDER_ITEM__TYPE, value);
    }
}

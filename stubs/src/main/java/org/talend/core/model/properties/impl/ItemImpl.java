// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ReferenceFileItem;

public abstract class ItemImpl extends HostEObjectImpl implements Item {

    protected ItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.ITEM;
    }

    @Override
    public Property getProperty() {
        return (Property) eGet(PropertiesPackage.ITEM__PROPERTY, true, true);
    }

    @Override
    public void setProperty(Property value) {
        eSet(PropertiesPackage.ITEM__PROPERTY, value);
    }

    @Override
    public ItemState getState() {
        return (ItemState) eGet(PropertiesPackage.ITEM__STATE, true, true);
    }

    @Override
    public void setState(ItemState value) {
        eSet(PropertiesPackage.ITEM__STATE, value);
    }

    @Override
    public EObject getParent() {
        return (EObject) eGet(PropertiesPackage.ITEM__PARENT, true, true);
    }

    @Override
    public void setParent(EObject value) {
        eSet(PropertiesPackage.ITEM__PARENT, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public EList<ReferenceFileItem> getReferenceResources() {
        return (EList<ReferenceFileItem>) eGet(PropertiesPackage.ITEM__REFERENCE_RESOURCES, true, true);
    }

    @Override
    public String getFileExtension() {
        return (String) eGet(PropertiesPackage.ITEM__FILE_EXTENSION, true, true);
    }

    @Override
    public void setFileExtension(String value) {
        eSet(PropertiesPackage.ITEM__FILE_EXTENSION, value);
    }

    @Override
    public boolean isNeedVersion() {
        Object value = eGet(PropertiesPackage.ITEM__NEED_VERSION, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setNeedVersion(boolean value) {
        eSet(PropertiesPackage.ITEM__NEED_VERSION, value);
    }
}

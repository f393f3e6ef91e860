// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import host.model.HostEObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.ReferenceFileItem;

public class ReferenceFileItemImpl extends HostEObjectImpl implements ReferenceFileItem {

    protected ReferenceFileItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.REFERENCE_FILE_ITEM;
    }

    @Override
    public String getExtension() {
        return (String) eGet(PropertiesPackage.REFERENCE_FILE_ITEM__EXTENSION, true, true);
    }

    @Override
    public void setExtension(String value) {
        eSet(PropertiesPackage.REFERENCE_FILE_ITEM__EXTENSION, value);
    }

    @Override
    public String getName() {
        return (String) eGet(PropertiesPackage.REFERENCE_FILE_ITEM__NAME, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(PropertiesPackage.REFERENCE_FILE_ITEM__NAME, value);
    }

    @Override
    public byte[] getContent() {
        return (byte[]) eGet(PropertiesPackage.REFERENCE_FILE_ITEM__CONTENT, true, true);
    }

    @Override
    public void setContent(byte[] value) {
        eSet(PropertiesPackage.REFERENCE_FILE_ITEM__CONTENT, value);
    }
}

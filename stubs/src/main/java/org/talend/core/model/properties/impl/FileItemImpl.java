// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.PropertiesPackage;

public abstract class FileItemImpl extends ItemImpl implements FileItem {

    protected FileItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.Literals.FILE_ITEM;
    }

    @Override
    public String getName() {
        return (String) eGet(PropertiesPackage.FILE_ITEM__NAME, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(PropertiesPackage.FILE_ITEM__NAME, value);
    }

    @Override
    public String getExtension() {
        return (String) eGet(PropertiesPackage.FILE_ITEM__EXTENSION, true, true);
    }

    @Override
    public void setExtension(String value) {
        eSet(PropertiesPackage.FILE_ITEM__EXTENSION, value);
    }

    @Override
    public byte[] getContent() {
        return (byte[]) eGet(PropertiesPackage.FILE_ITEM__CONTENT, true, true);
    }

    @Override
    public void setContent(byte[] value) {
        eSet(PropertiesPackage.FILE_ITEM__CONTENT, value);
    }
}

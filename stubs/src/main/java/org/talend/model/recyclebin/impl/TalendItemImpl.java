// Stand-in for the host's recycle bin model (EMF package "recyclebin"): an item in the recycle bin.
package org.talend.model.recyclebin.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.model.recyclebin.TalendItem;

import host.model.HostEObjectImpl;

public class TalendItemImpl extends HostEObjectImpl implements TalendItem {

    @Override
    protected EClass eStaticClass() {
        return RecycleBinPackageImpl.init().getTalendItem();
    }

    @Override
    public String getId() {
        return (String) getByName("id"); //$NON-NLS-1$
    }

    @Override
    public void setId(String value) {
        setByName("id", value); //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return (String) getByName("type"); //$NON-NLS-1$
    }

    @Override
    public void setType(String value) {
        setByName("type", value); //$NON-NLS-1$
    }

    @Override
    public String getPath() {
        return (String) getByName("path"); //$NON-NLS-1$
    }

    @Override
    public void setPath(String value) {
        setByName("path", value); //$NON-NLS-1$
    }
}

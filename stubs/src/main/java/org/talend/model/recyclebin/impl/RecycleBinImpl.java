// Stand-in for the host's recycle bin model (EMF package "recyclebin"): the recycle bin of a project, saved in its
// recycle_bin.index, with the date of its last update.
package org.talend.model.recyclebin.impl;

import java.util.Date;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.talend.model.recyclebin.RecycleBin;
import org.talend.model.recyclebin.TalendItem;

import host.model.HostEObjectImpl;

public class RecycleBinImpl extends HostEObjectImpl implements RecycleBin {

    @Override
    protected EClass eStaticClass() {
        return RecycleBinPackageImpl.init().getRecycleBin();
    }

    @Override
    public Date getLastUpdate() {
        return (Date) eGet(0, true, true);
    }

    @Override
    public void setLastUpdate(Date value) {
        eSet(0, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<TalendItem> getDeletedItems() {
        return (EList<TalendItem>) getByName("deletedItems"); //$NON-NLS-1$
    }
}

// Stand-in for the host's recycle bin model (EMF package "recyclebin"): the recycle bin of a project, saved in its
// recycle_bin.index, with the date of its last update.
package org.talend.model.recyclebin;

import java.util.Date;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface RecycleBin extends EObject {

    Date getLastUpdate();

    void setLastUpdate(Date value);

    /** The items in the recycle bin. */
    EList<TalendItem> getDeletedItems();
}

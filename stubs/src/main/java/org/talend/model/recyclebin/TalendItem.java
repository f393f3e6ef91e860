// Stand-in for the host's recycle bin model (EMF package "recyclebin"): an item in the recycle bin, by its id, type
// and folder path.
package org.talend.model.recyclebin;

import org.eclipse.emf.ecore.EObject;

public interface TalendItem extends EObject {

    String getId();

    void setId(String value);

    String getType();

    void setType(String value);

    String getPath();

    void setPath(String value);
}

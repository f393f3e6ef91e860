// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Item extends EObject {

    Property getProperty();

    void setProperty(Property value);

    ItemState getState();

    void setState(ItemState value);

    EObject getParent();

    void setParent(EObject value);

    EList<ReferenceFileItem> getReferenceResources();

    String getFileExtension();

    void setFileExtension(String value);

    boolean isNeedVersion();

    void setNeedVersion(boolean value);
}

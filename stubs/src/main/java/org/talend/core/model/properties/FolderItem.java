// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;

public interface FolderItem extends Item {

    EList<Item> getChildren();

    FolderType getType();

    void setType(FolderType value);
}

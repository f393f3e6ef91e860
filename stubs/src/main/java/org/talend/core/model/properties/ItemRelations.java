// Stand-in for the host's repository model (EMF package "properties"): items, properties, users, projects.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface ItemRelations extends EObject {

    ItemRelation getBaseItem();

    void setBaseItem(ItemRelation value);

    EList<ItemRelation> getRelatedItems();
}

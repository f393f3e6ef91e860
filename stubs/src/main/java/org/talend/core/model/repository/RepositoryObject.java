// Stand-in for the host's repository object that holds its property: unload() drops the resources of its item.
package org.talend.core.model.repository;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.model.properties.Property;

public abstract class RepositoryObject implements IRepositoryViewObject {

    public void unload() {
        Property property = getProperty();
        if (property == null) {
            return;
        }
        if (property.getItem() != null && property.getItem().eResource() != null) {
            property.getItem().eResource().unload();
        }
        Resource resource = property.eResource();
        if (resource != null) {
            resource.unload();
        }
    }
}

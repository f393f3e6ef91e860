/*
 * Represents a resource in the data-lineage model. setParameters copies the label and id of a
 * ResourceItem's property into the element, reuses the label as its title and sets the resources
 * icon.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.resources.ResourceItem;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.ResourceDataElement;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Resource Data Element</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * </p>
 * 
 */
public class ResourceDataElementImpl extends DataElementImpl implements ResourceDataElement {

    protected ResourceDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.RESOURCE_DATA_ELEMENT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.model.datalineage.ResourceDataElement#setParameters(java.lang.Object)
     */
    public void setParameters(Object item) {
        // Any other argument, null included, is ignored, so name, id, title and image keep their
        // earlier values.
        if (item instanceof ResourceItem) {
            ResourceItem resItem = (ResourceItem) item;
            setName(resItem.getProperty().getLabel());
            setId(resItem.getProperty().getId());
            // The title is read back through getName, so this call must stay after setName to pick
            // up the new label.
            setTitle(getName());
            setImage(CoreImageProvider.getImage(ERepositoryObjectType.RESOURCES));
        }
    }

} //ResourceDataElementImpl

/*
 * Models a repository item whose property a component refers to, as one element of a lineage tree.
 * eStaticClass ties the object to its EMF class literal in the package metadata. setParameters
 * copies the item's property label and id into the element and picks an image for the item's
 * repository type. getTypeString gives the fixed type word that lineage outlines show for this
 * element.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.PropertyDataElement;
import org.talend.repository.model.datalineage.RepositoryState;

/**
 * An implementation of the model object '<em><b>Property Data Element</b></em>': the repository item whose
 * property a component uses.
 */
public class PropertyDataElementImpl extends RepositoryDataElementImpl implements PropertyDataElement {

    protected PropertyDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.PROPERTY_DATA_ELEMENT;
    }

    @Override
    public void setParameters(Object node, Object item) {
        // The state is set before the type check, so the element is marked as held in the
        // repository even when item is not an Item and nothing else gets filled in.
        setState(RepositoryState.REPOSITORY);
        if (item instanceof Item) {
            Item theItem = (Item) item;
            setName(theItem.getProperty().getLabel());
            setId(theItem.getProperty().getId());
            // The title is copied from the name just set, so both show the property label.
            setTitle(getName());
            setImage(CoreImageProvider.getImage(ERepositoryObjectType.getItemType(theItem)));
        }
    }

    @Override
    public String getTypeString() {
        return "Property"; //$NON-NLS-1$
    }

} // PropertyDataElementImpl

package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.datalineage.ContextDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;

/**
 * An implementation of the model object '<em><b>Context Data Element</b></em>'.
 */
public class ContextDataElementImpl extends DataElementImpl implements ContextDataElement {

    protected ContextDataElementImpl() {
        super();
        // the callers only set the id, so the element names itself
        setTitle("Context"); //$NON-NLS-1$
        setImage(CoreImageProvider.getImage(ERepositoryObjectType.CONTEXT));
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.CONTEXT_DATA_ELEMENT;
    }

} // ContextDataElementImpl

package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.ReferenceContextDataElement;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Reference Context Data Element</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * </p>
 * 
 */
public class ReferenceContextDataElementImpl extends DataElementImpl implements ReferenceContextDataElement {

    protected ReferenceContextDataElementImpl() {
        super();
        // The title is fixed here at construction rather than taken from an item, so every
        // instance starts labelled "Variables".
        setTitle("Variables"); //$NON-NLS-1$
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.REFERENCE_CONTEXT_DATA_ELEMENT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.impl.DataElementImpl#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        // Returns null, so this element contributes no tooltip text, unlike query elements.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.impl.DataElementImpl#getTypeString()
     */
    @Override
    public String getTypeString() {
        return "Reference"; //$NON-NLS-1$
    }
} //ReferenceContextDataElementImpl

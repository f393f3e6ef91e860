/*
 * EMF factory of the streaming job package; it makes StormProcessItem instances either by a direct
 * call or from an EClass.
 */
package org.talend.repository.storm.stormProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.stormProperties.StormPropertiesFactory;
import org.talend.repository.storm.stormProperties.StormPropertiesPackage;

/**
 * Creates the streaming job items.
 */
public class StormPropertiesFactoryImpl extends EFactoryImpl implements StormPropertiesFactory {

    /**
     * Each call builds a new factory; this method does not cache it.
     */
    public static StormPropertiesFactory init() {
        return new StormPropertiesFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Both the classifier ID and the owning package must match. A class from another package
        // with the same ID is therefore rejected with an IllegalArgumentException that names it.
        if (eClass.getClassifierID() == StormPropertiesPackage.STORM_PROCESS_ITEM && eClass.getEPackage() == getEPackage()) {
            return createStormProcessItem();
        }
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public StormProcessItem createStormProcessItem() {
        return new StormProcessItemImpl();
    }

    @Override
    public StormPropertiesPackage getStormPropertiesPackage() {
        return (StormPropertiesPackage) getEPackage();
    }
}

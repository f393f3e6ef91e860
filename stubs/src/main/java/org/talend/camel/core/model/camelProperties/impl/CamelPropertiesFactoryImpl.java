// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.camel.core.model.camelProperties.CamelProcessItem;
import org.talend.camel.core.model.camelProperties.CamelPropertiesFactory;
import org.talend.camel.core.model.camelProperties.CamelPropertiesPackage;
import org.talend.camel.core.model.camelProperties.RouteletProcessItem;

public class CamelPropertiesFactoryImpl extends EFactoryImpl implements CamelPropertiesFactory {

    public static CamelPropertiesFactory init() {
        // This stub always builds a new factory, unlike the usual EMF factory init, which first
        // returns any factory registered in EPackage.Registry for the package's namespace URI.
        return new CamelPropertiesFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass.getEPackage() == getEPackage()) {
            switch (eClass.getClassifierID()) {
            case CamelPropertiesPackage.CAMEL_PROCESS_ITEM:
                return createCamelProcessItem();
            case CamelPropertiesPackage.ROUTELET_PROCESS_ITEM:
                return createRouteletProcessItem();
            default:
                break;
            }
        }
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public CamelProcessItem createCamelProcessItem() {
        return new CamelProcessItemImpl();
    }

    @Override
    public RouteletProcessItem createRouteletProcessItem() {
        return new RouteletProcessItemImpl();
    }
}

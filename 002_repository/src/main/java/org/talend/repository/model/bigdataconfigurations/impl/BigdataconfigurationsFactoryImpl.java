/*
 * Maps the classes of the big data configurations model to new implementation objects.
 * create(EClass) switches on the classifier id that BigdataconfigurationsPackageImpl gives each
 * class, and the typed create methods behind it return fresh, empty objects. init supplies the
 * factory instance, reusing the one of an already registered package.
 */
package org.talend.repository.model.bigdataconfigurations.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsFactory;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage;

/**
 * Creates the objects of the big data configurations model, for code and for XMI loading.
 */
public class BigdataconfigurationsFactoryImpl extends EFactoryImpl implements BigdataconfigurationsFactory {

    public static BigdataconfigurationsFactory init() {
        // The registered entry is read as it is: resolving a descriptor would make the package, which makes this
        // factory first.
        Object registered = EPackage.Registry.INSTANCE.get(BigdataconfigurationsPackage.eNS_URI);
        // Only a registered EPackage whose factory has this interface is reused; a descriptor or
        // any other entry falls through.
        if (registered instanceof EPackage
                && ((EPackage) registered).getEFactoryInstance() instanceof BigdataconfigurationsFactory) {
            return (BigdataconfigurationsFactory) ((EPackage) registered).getEFactoryInstance();
        }
        // Otherwise a new factory is made, so each caller before registration gets its own
        // instance.
        return new BigdataconfigurationsFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // The cases must match the ids the package gives its classes, which follow their order of
        // creation there.
        switch (eClass.getClassifierID()) {
        case BigdataconfigurationsPackage.BIGDATA_CONFIGURATIONS_CONNECTION:
            return createBigdataConfigurationsConnection();
        case BigdataconfigurationsPackage.BIGDATA_CONFIGURATIONS_CONNECTION_ITEM:
            return createBigdataConfigurationsConnectionItem();
        case BigdataconfigurationsPackage.BIGDATA_CONFIGURATIONS_ATTRIBUTES:
            // The entry class has no typed create method; this case is what create(EClass) reaches
            // when an entry of the attributes map is made.
            return new BigdataConfigurationsAttributesImpl();
        default:
            // Any other classifier id is refused, and the message names the class.
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public BigdataConfigurationsConnection createBigdataConfigurationsConnection() {
        return new BigdataConfigurationsConnectionImpl();
    }

    @Override
    public BigdataConfigurationsConnectionItem createBigdataConfigurationsConnectionItem() {
        return new BigdataConfigurationsConnectionItemImpl();
    }

    @Override
    public BigdataconfigurationsPackage getBigdataconfigurationsPackage() {
        // The cast holds while the factory belongs to this model's package.
        return (BigdataconfigurationsPackage) getEPackage();
    }
}

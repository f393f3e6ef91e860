/*
 * Builds instances of the three dsrest classes. The generic create maps an EClass's classifier ID
 * to the matching constructor, which is the path EMF takes when it rebuilds objects from a
 * serialized resource, while the typed create methods serve code directly. init hands back the
 * factory of an already registered dsrest package and only otherwise makes a new one.
 */
package org.talend.repository.model.dsrest.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode;
import org.talend.repository.model.dsrest.DsrestFactory;
import org.talend.repository.model.dsrest.DsrestPackage;

/**
 * Creates the objects of the dsrest model, for code and for XMI loading.
 */
public class DsrestFactoryImpl extends EFactoryImpl implements DsrestFactory {

    public static DsrestFactory init() {
        // The registered entry is read as it is: resolving a descriptor would make the package, which makes this
        // factory first.
        Object registered = EPackage.Registry.INSTANCE.get(DsrestPackage.eNS_URI);
        // The instanceof checks send a missing entry, an unresolved descriptor, or a package whose
        // factory is not a DsrestFactory to the fallback below.
        if (registered instanceof EPackage && ((EPackage) registered).getEFactoryInstance() instanceof DsrestFactory) {
            return (DsrestFactory) ((EPackage) registered).getEFactoryInstance();
        }
        // Reached when no registered dsrest package exposes a DsrestFactory.
        return new DsrestFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // The case constants are the IDs DsrestPackageImpl passes to createEClass, so each ID must
        // stay paired with its class; a class of another package, or one whose ID has changed,
        // falls to the exception.
        switch (eClass.getClassifierID()) {
        case DsrestPackage.DATA_SERVICE_REST_METADATA_FILE_CONNECTION:
            return createDataServiceRESTMetadataFileConnection();
        case DsrestPackage.DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM:
            return createDataServiceRESTMetadataFileConnectionItem();
        case DsrestPackage.DATA_SERVICE_REST_METADATA_FILE_NODE:
            return createDataServiceRESTMetadataFileNode();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public DataServiceRESTMetadataFileConnection createDataServiceRESTMetadataFileConnection() {
        return new DataServiceRESTMetadataFileConnectionImpl();
    }

    @Override
    public DataServiceRESTMetadataFileConnectionItem createDataServiceRESTMetadataFileConnectionItem() {
        return new DataServiceRESTMetadataFileConnectionItemImpl();
    }

    @Override
    public DataServiceRESTMetadataFileNode createDataServiceRESTMetadataFileNode() {
        return new DataServiceRESTMetadataFileNodeImpl();
    }

    @Override
    public DsrestPackage getDsrestPackage() {
        // The cast is applied to whatever package this factory is attached to; while attached to
        // none the result is null.
        return (DsrestPackage) getEPackage();
    }
}

// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnection;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnectionItem;
import org.talend.repository.model.hadoopcluster.HadoopClusterFactory;
import org.talend.repository.model.hadoopcluster.HadoopClusterPackage;

/**
 * Creates the package's two model objects. Callers should get the factory through init rather than
 * through the constructor, so that a factory already registered for the namespace URI is reused.
 */
public class HadoopClusterFactoryImpl extends EFactoryImpl implements HadoopClusterFactory {

    /**
     * Looks the namespace URI up in the global EPackage registry. A registered
     * HadoopClusterFactory is returned as it is. A missing entry, an entry of another type, or a
     * RuntimeException from the lookup all lead to a new instance.
     */
    public static HadoopClusterFactory init() {
        try {
            Object registered = EPackage.Registry.INSTANCE.getEFactory(HadoopClusterPackage.eNS_URI);
            if (registered instanceof HadoopClusterFactory) {
                return (HadoopClusterFactory) registered;
            }
        } catch (RuntimeException e) {
            // the package is being initialized: its factory is made below
        }
        return new HadoopClusterFactoryImpl();
    }

    public HadoopClusterFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // An EClass from any other package is passed to the generic EFactoryImpl create. The check
        // compares identity with the package singleton.
        if (eClass.getEPackage() != getHadoopClusterPackage()) {
            return super.create(eClass);
        }
        // The classifier ID picks the concrete class. An ID of this package that matches neither
        // case throws IllegalArgumentException, with the class name in the message.
        switch (eClass.getClassifierID()) {
        case HadoopClusterPackage.HADOOP_CLUSTER_CONNECTION:
            return createHadoopClusterConnection();
        case HadoopClusterPackage.HADOOP_CLUSTER_CONNECTION_ITEM:
            return createHadoopClusterConnectionItem();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public HadoopClusterConnection createHadoopClusterConnection() {
        return new HadoopClusterConnectionImpl();
    }

    @Override
    public HadoopClusterConnectionItem createHadoopClusterConnectionItem() {
        return new HadoopClusterConnectionItemImpl();
    }

    @Override
    public HadoopClusterPackage getHadoopClusterPackage() {
        return HadoopClusterPackage.eINSTANCE;
    }
}

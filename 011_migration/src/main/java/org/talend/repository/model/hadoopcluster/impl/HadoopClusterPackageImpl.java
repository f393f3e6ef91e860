// The hadoop-cluster connection model (EMF package "hadoopcluster"): a cluster connection keeps its distribution version and its parameters.
package org.talend.repository.model.hadoopcluster.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnection;
import org.talend.repository.model.hadoopcluster.HadoopClusterConnectionItem;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.repository.model.hadoopcluster.HadoopClusterFactory;
import org.talend.repository.model.hadoopcluster.HadoopClusterPackage;

import host.model.HostEPackageImpl;

/**
 * Builds the package's Ecore metadata at run time: two classes, their supertypes from the
 * connection and properties packages, a dfVersion string attribute and a parameters reference.
 */
public class HadoopClusterPackageImpl extends HostEPackageImpl implements HadoopClusterPackage {

    /**
     * Set once the first init call has begun. Later calls then return the registry entry instead
     * of building a second package.
     */
    private static boolean isInited;

    private EClass hadoopClusterConnectionClass;

    private EClass hadoopClusterConnectionItemClass;

    /**
     * HadoopClusterFactory.eINSTANCE may not be a HadoopClusterFactory yet at this point, so init
     * checks the factory instance after construction.
     */
    private HadoopClusterPackageImpl() {
        super(eNS_URI, HadoopClusterFactory.eINSTANCE);
    }

    /**
     * The flag is raised before initialize runs. A nested init call made while build is running
     * therefore returns early and does not construct a second package.
     */
    public static HadoopClusterPackage init() {
        if (isInited) {
            return (HadoopClusterPackage) EPackage.Registry.INSTANCE.getEPackage(HadoopClusterPackage.eNS_URI);
        }
        HadoopClusterPackageImpl thePackage = new HadoopClusterPackageImpl();
        if (!(thePackage.getEFactoryInstance() instanceof HadoopClusterFactory)) {
            // the factory was being initialized first: it takes the package's own
            thePackage.setEFactoryInstance(new HadoopClusterFactoryImpl());
        }
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    /**
     * Both classes must exist before supertypes and features are added to them. Typing parameters
     * by EStringToStringMapEntry makes it a string-to-string map, which is why callers use
     * getParameters().put and get.
     */
    private void build() {
        hadoopClusterConnectionClass = createClass("HadoopClusterConnection", HadoopClusterConnection.class, false);
        hadoopClusterConnectionItemClass = createClass("HadoopClusterConnectionItem", HadoopClusterConnectionItem.class, false);
        hadoopClusterConnectionClass.getESuperTypes().add(ConnectionPackage.Literals.CONNECTION);
        hadoopClusterConnectionItemClass.getESuperTypes().add(PropertiesPackage.Literals.CONNECTION_ITEM);
        addAttribute(hadoopClusterConnectionClass, "dfVersion", EcorePackage.Literals.ESTRING, false, null);
        addReference(hadoopClusterConnectionClass, "parameters", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, true);
    }

    @Override
    public EClass getHadoopClusterConnection() {
        return hadoopClusterConnectionClass;
    }

    @Override
    public EAttribute getHadoopClusterConnection_DfVersion() {
        // Looks the feature up by name on each call, so it needs build to have run. Before init
        // the class field is still null.
        return (EAttribute) hadoopClusterConnectionClass.getEStructuralFeature("dfVersion"); //$NON-NLS-1$
    }

    @Override
    public EReference getHadoopClusterConnection_Parameters() {
        return (EReference) hadoopClusterConnectionClass.getEStructuralFeature("parameters"); //$NON-NLS-1$
    }

    @Override
    public EClass getHadoopClusterConnectionItem() {
        return hadoopClusterConnectionItemClass;
    }

    @Override
    public HadoopClusterFactory getHadoopClusterFactory() {
        // The cast holds after init, which replaces any factory instance that is not a
        // HadoopClusterFactory.
        return (HadoopClusterFactory) getEFactoryInstance();
    }
}

/*
 * Builds the metamodel of the big data configurations connections at run time. init makes the
 * single instance and hands createPackageContents to initialize from the host base class, which
 * creates the three classes, their supertypes and their features. The getters then hand out the
 * classes and look features up by name. The factory and ConnectionImpl both rely on the ids this
 * construction order produces.
 */
package org.talend.repository.model.bigdataconfigurations.impl;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsFactory;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage;

import host.model.HostEPackageImpl;

/**
 * The big data configurations model: the connection (a host connection with a type and its attributes), its item, and
 * the attribute entry (a key and a value). The classes are made in the order of their ids.
 */
public class BigdataconfigurationsPackageImpl extends HostEPackageImpl implements BigdataconfigurationsPackage {

    /**
     * Set before initialize runs, so a call to init made while the package is still being built
     * takes the registry branch instead of building a second package.
     */
    private static boolean isInited = false;

    private EClass bigdataConfigurationsConnectionEClass;

    private EClass bigdataConfigurationsConnectionItemEClass;

    private EClass bigdataConfigurationsAttributesEClass;

    private BigdataconfigurationsPackageImpl() {
        // The base class is given the namespace URI and the factory instance the package will use.
        super(eNS_URI, BigdataconfigurationsFactory.eINSTANCE);
    }

    /**
     * Creates, registers and initializes the package on the first call; later calls return the registered one.
     */
    public static BigdataconfigurationsPackage init() {
        if (isInited) {
            return (BigdataconfigurationsPackage) EPackage.Registry.INSTANCE.getEPackage(BigdataconfigurationsPackage.eNS_URI);
        }
        BigdataconfigurationsPackageImpl thePackage = new BigdataconfigurationsPackageImpl();
        isInited = true;
        // createPackageContents is passed as a callback and run by initialize together with the
        // name, prefix and URI.
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::createPackageContents);
        return thePackage;
    }

    private void createPackageContents() {
        // Moving any of these three calls changes the classifier ids, and create(EClass) in the
        // factory would then build the wrong object.
        bigdataConfigurationsConnectionEClass = createClass("BigdataConfigurationsConnection", //$NON-NLS-1$
                BigdataConfigurationsConnection.class, false);
        bigdataConfigurationsConnectionItemEClass = createClass("BigdataConfigurationsConnectionItem", //$NON-NLS-1$
                BigdataConfigurationsConnectionItem.class, false);
        // Map.Entry as the instance class, together with key and value features, is what lets the
        // EcoreEMap in ConnectionImpl use this class for its entries.
        bigdataConfigurationsAttributesEClass = createClass("BigdataConfigurationsAttributes", Map.Entry.class, false); //$NON-NLS-1$

        // The Connection supertype puts the inherited features first, so type and attributes get
        // ids after them; that is why ConnectionImpl looks their ids up at run time.
        bigdataConfigurationsConnectionEClass.getESuperTypes().add(ConnectionPackage.eINSTANCE.getConnection());
        addAttribute(bigdataConfigurationsConnectionEClass, "type", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
        addReference(bigdataConfigurationsConnectionEClass, "attributes", bigdataConfigurationsAttributesEClass, true, true); //$NON-NLS-1$

        bigdataConfigurationsConnectionItemEClass.getESuperTypes().add(PropertiesPackage.eINSTANCE.getConnectionItem());

        // The order must stay key then value: swapping the two lines would give value id 0 and
        // make BigdataConfigurationsAttributesImpl report keys as values.
        addAttribute(bigdataConfigurationsAttributesEClass, "key", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
        addAttribute(bigdataConfigurationsAttributesEClass, "value", EcorePackage.Literals.ESTRING, false, null); //$NON-NLS-1$
    }

    @Override
    public EClass getBigdataConfigurationsConnection() {
        return bigdataConfigurationsConnectionEClass;
    }

    @Override
    public EAttribute getBigdataConfigurationsConnection_Type() {
        // The name must match the one given at creation; any other name returns null, which the
        // cast passes through.
        return (EAttribute) bigdataConfigurationsConnectionEClass.getEStructuralFeature("type"); //$NON-NLS-1$
    }

    @Override
    public EReference getBigdataConfigurationsConnection_Attributes() {
        return (EReference) bigdataConfigurationsConnectionEClass.getEStructuralFeature("attributes"); //$NON-NLS-1$
    }

    @Override
    public EClass getBigdataConfigurationsConnectionItem() {
        return bigdataConfigurationsConnectionItemEClass;
    }

    @Override
    public EClass getBigdataConfigurationsAttributes() {
        return bigdataConfigurationsAttributesEClass;
    }

    @Override
    public EAttribute getBigdataConfigurationsAttributes_Key() {
        return (EAttribute) bigdataConfigurationsAttributesEClass.getEStructuralFeature("key"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getBigdataConfigurationsAttributes_Value() {
        return (EAttribute) bigdataConfigurationsAttributesEClass.getEStructuralFeature("value"); //$NON-NLS-1$
    }

    @Override
    public BigdataconfigurationsFactory getBigdataconfigurationsFactory() {
        return (BigdataconfigurationsFactory) getEFactoryInstance();
    }
}

/*
 * Builds the dsrest metamodel at runtime. init creates the package once, defines its three classes
 * with their superclasses and attributes, freezes it and registers it under its namespace URI. The
 * connection class extends the host Connection class and adds four attributes, the item class
 * extends the host ConnectionItem and adds none, and the node class has no superclass and adds
 * six. The attribute accessors look features up by name on these classes instead of keeping
 * fields, so each name string there must match the one given while building.
 */
package org.talend.repository.model.dsrest.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode;
import org.talend.repository.model.dsrest.DsrestFactory;
import org.talend.repository.model.dsrest.DsrestPackage;

/**
 * The dsrest model: the REST metadata connection (a host Connection with the definition content), its item and the
 * definition node. The classes extend the host model's classes, so their own features follow the inherited ones.
 */
public class DsrestPackageImpl extends EPackageImpl implements DsrestPackage {

    /**
     * Static, so it holds for the whole class loader; once true, init no longer builds and only
     * reads the registry.
     */
    private static boolean isInited = false;

    /**
     * The three class fields are set only by createPackageContents, so the class getters return
     * null until init has run.
     */
    private EClass dataServiceRESTMetadataFileConnectionEClass;

    private EClass dataServiceRESTMetadataFileConnectionItemEClass;

    private EClass dataServiceRESTMetadataFileNodeEClass;

    /**
     * Private, so instances come only from init; the superclass constructor binds this package to
     * DsrestFactory.eINSTANCE as its factory.
     */
    private DsrestPackageImpl() {
        super(eNS_URI, DsrestFactory.eINSTANCE);
    }

    /**
     * Creates, registers and initializes the package on the first call; later calls return the registered one.
     */
    public static DsrestPackage init() {
        if (isInited) {
            // Returns the package the first call put in the registry under the same namespace URI.
            return (DsrestPackage) EPackage.Registry.INSTANCE.getEPackage(DsrestPackage.eNS_URI);
        }
        DsrestPackageImpl thePackage = new DsrestPackageImpl();
        // The flag is set before the contents are built, so a nested init call takes the registry
        // branch instead of constructing a second package.
        isInited = true;
        thePackage.createPackageContents();
        // Freezing marks the model as complete, after which the package is not meant to be
        // changed.
        thePackage.freeze();
        // Registered under the URI that DsrestFactoryImpl.init looks up, so a later factory init
        // returns this package's factory.
        EPackage.Registry.INSTANCE.put(DsrestPackage.eNS_URI, thePackage);
        return thePackage;
    }

    private void createPackageContents() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // createEClass takes the classifier ID that DsrestFactoryImpl.create switches on, and
        // appends the class to this package's classifiers.
        dataServiceRESTMetadataFileConnectionEClass = createEClass(DATA_SERVICE_REST_METADATA_FILE_CONNECTION);
        // Reading ConnectionPackage.eINSTANCE here makes the host connection package available
        // before its Connection class is used as the superclass.
        dataServiceRESTMetadataFileConnectionEClass.getESuperTypes().add(ConnectionPackage.eINSTANCE.getConnection());
        initEClass(dataServiceRESTMetadataFileConnectionEClass, DataServiceRESTMetadataFileConnection.class, "DataServiceRESTMetadataFileConnection", //$NON-NLS-1$
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        addAttribute(dataServiceRESTMetadataFileConnectionEClass, "dataServicePath", ecore().getEString(), null); //$NON-NLS-1$
        // EByteArray type: the definition is kept as raw bytes, which the fixture fills with UTF-8
        // text.
        addAttribute(dataServiceRESTMetadataFileConnectionEClass, "fileContent", ecore().getEByteArray(), null); //$NON-NLS-1$
        addAttribute(dataServiceRESTMetadataFileConnectionEClass, "sourceType", ecore().getEString(), null); //$NON-NLS-1$
        addAttribute(dataServiceRESTMetadataFileConnectionEClass, "identifier", ecore().getEString(), null); //$NON-NLS-1$

        // The item class adds no attribute, so everything it stores comes from the host
        // ConnectionItem class.
        dataServiceRESTMetadataFileConnectionItemEClass = createEClass(DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM);
        dataServiceRESTMetadataFileConnectionItemEClass.getESuperTypes()
                .add(PropertiesPackage.eINSTANCE.getConnectionItem());
        initEClass(dataServiceRESTMetadataFileConnectionItemEClass,
                DataServiceRESTMetadataFileConnectionItem.class, "DataServiceRESTMetadataFileConnectionItem", //$NON-NLS-1$
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // No superclass is added, which matches DataServiceRESTMetadataFileNodeImpl extending
        // EObjectImpl and setting this class itself.
        dataServiceRESTMetadataFileNodeEClass = createEClass(DATA_SERVICE_REST_METADATA_FILE_NODE);
        initEClass(dataServiceRESTMetadataFileNodeEClass, DataServiceRESTMetadataFileNode.class, "DataServiceRESTMetadataFileNode", !IS_ABSTRACT, //$NON-NLS-1$
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The node's dataServicePath is a separate attribute from the connection's of the same
        // name; the owner passed to attribute decides which one a getter returns.
        addAttribute(dataServiceRESTMetadataFileNodeEClass, "dataServicePath", ecore().getEString(), null); //$NON-NLS-1$
        addAttribute(dataServiceRESTMetadataFileNodeEClass, "relatedColumn", ecore().getEString(), null); //$NON-NLS-1$
        addAttribute(dataServiceRESTMetadataFileNodeEClass, "defaultValue", ecore().getEString(), null); //$NON-NLS-1$
        addAttribute(dataServiceRESTMetadataFileNodeEClass, "attribute", ecore().getEString(), null); //$NON-NLS-1$
        // The literal "0" is converted through the EInt type, giving an unset order of 0.
        addAttribute(dataServiceRESTMetadataFileNodeEClass, "order", ecore().getEInt(), "0"); //$NON-NLS-1$ //$NON-NLS-2$
        addAttribute(dataServiceRESTMetadataFileNodeEClass, "type", ecore().getEString(), ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private EcorePackage ecore() {
        return EcorePackage.eINSTANCE;
    }

    /**
     * Each attribute is appended after the owner's existing features, so call order fixes feature
     * order; all are single-valued and optional (bounds 0 to 1), stored, changeable and not IDs,
     * and only owner, name, type and default literal vary.
     */
    private void addAttribute(EClass owner, String name, org.eclipse.emf.ecore.EClassifier type, String defaultValue) {
        EAttribute attribute = ecoreFactory.createEAttribute();
        owner.getEStructuralFeatures().add(attribute);
        initEAttribute(attribute, type, name, defaultValue, 0, 1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    }

    /**
     * Looks the feature up by name on every call; a name the class lacks yields null, which the
     * cast lets through.
     */
    private EAttribute attribute(EClass owner, String name) {
        return (EAttribute) owner.getEStructuralFeature(name);
    }

    @Override
    public EClass getDataServiceRESTMetadataFileConnection() {
        return dataServiceRESTMetadataFileConnectionEClass;
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileConnection_DataServicePath() {
        // For example, "dataServicePath" on the connection class finds the attribute created with
        // that name in createPackageContents; a typo in either string would make this return null.
        return attribute(dataServiceRESTMetadataFileConnectionEClass, "dataServicePath"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileConnection_FileContent() {
        return attribute(dataServiceRESTMetadataFileConnectionEClass, "fileContent"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileConnection_SourceType() {
        return attribute(dataServiceRESTMetadataFileConnectionEClass, "sourceType"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileConnection_Identifier() {
        return attribute(dataServiceRESTMetadataFileConnectionEClass, "identifier"); //$NON-NLS-1$
    }

    @Override
    public EClass getDataServiceRESTMetadataFileConnectionItem() {
        return dataServiceRESTMetadataFileConnectionItemEClass;
    }

    @Override
    public EClass getDataServiceRESTMetadataFileNode() {
        return dataServiceRESTMetadataFileNodeEClass;
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileNode_DataServicePath() {
        return attribute(dataServiceRESTMetadataFileNodeEClass, "dataServicePath"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileNode_RelatedColumn() {
        return attribute(dataServiceRESTMetadataFileNodeEClass, "relatedColumn"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileNode_DefaultValue() {
        return attribute(dataServiceRESTMetadataFileNodeEClass, "defaultValue"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileNode_Attribute() {
        return attribute(dataServiceRESTMetadataFileNodeEClass, "attribute"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileNode_Order() {
        // The EInt attribute whose default is 0; DataServiceRESTMetadataFileNodeImpl unboxes its
        // value in getOrder.
        return attribute(dataServiceRESTMetadataFileNodeEClass, "order"); //$NON-NLS-1$
    }

    @Override
    public EAttribute getDataServiceRESTMetadataFileNode_Type() {
        return attribute(dataServiceRESTMetadataFileNodeEClass, "type"); //$NON-NLS-1$
    }

    @Override
    public DsrestFactory getDsrestFactory() {
        // Returns the factory bound in the constructor, cast to the dsrest type.
        return (DsrestFactory) getEFactoryInstance();
    }
}

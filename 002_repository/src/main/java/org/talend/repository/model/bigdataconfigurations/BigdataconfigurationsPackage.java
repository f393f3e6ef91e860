package org.talend.repository.model.bigdataconfigurations;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsPackageImpl;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 *
 * @see org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsFactory
 * @model kind="package"
 * @generated
 */
public interface BigdataconfigurationsPackage extends EPackage {

    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    String eNAME = "bigdataconfigurations";

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    String eNS_URI = "http://www.talend.org/bigdataconfigurations";

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    String eNS_PREFIX = "TalendBigdataConfigurationsMetadata";

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage eINSTANCE = BigdataconfigurationsPackageImpl
            .init();

    /**
     * The meta object id for the '{@link org.talend.repository.model.bigdataconfigurations.impl.BigdataConfigurationsConnectionImpl <em>Connection</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataConfigurationsConnectionImpl
     * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsPackageImpl#getBigdataConfigurationsConnection()
     * @generated
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION = 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__NAME = 0;

    /**
     * The feature id for the '<em><b>Visibility</b></em>' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__VISIBILITY = 1;

    /**
     * The feature id for the '<em><b>Client Dependency</b></em>' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CLIENT_DEPENDENCY = 2;

    /**
     * The feature id for the '<em><b>Supplier Dependency</b></em>' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__SUPPLIER_DEPENDENCY = 3;

    /**
     * The feature id for the '<em><b>Constraint</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CONSTRAINT = 4;

    /**
     * The feature id for the '<em><b>Namespace</b></em>' container reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__NAMESPACE = 5;

    /**
     * The feature id for the '<em><b>Importer</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__IMPORTER = 6;

    /**
     * The feature id for the '<em><b>Stereotype</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__STEREOTYPE = 7;

    /**
     * The feature id for the '<em><b>Tagged Value</b></em>' containment reference
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__TAGGED_VALUE = 8;

    /**
     * The feature id for the '<em><b>Document</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DOCUMENT = 9;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DESCRIPTION = 10;

    /**
     * The feature id for the '<em><b>Responsible Party</b></em>' reference
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__RESPONSIBLE_PARTY = 11;

    /**
     * The feature id for the '<em><b>Element Node</b></em>' containment
     * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__ELEMENT_NODE = 12;

    /**
     * The feature id for the '<em><b>Set</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__SET = 13;

    /**
     * The feature id for the '<em><b>Rendered Object</b></em>' containment
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__RENDERED_OBJECT = 14;

    /**
     * The feature id for the '<em><b>Vocabulary Element</b></em>' reference
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__VOCABULARY_ELEMENT = 15;

    /**
     * The feature id for the '<em><b>Measurement</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__MEASUREMENT = 16;

    /**
     * The feature id for the '<em><b>Change Request</b></em>' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CHANGE_REQUEST = 17;

    /**
     * The feature id for the '<em><b>Dasdl Property</b></em>' containment
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DASDL_PROPERTY = 18;

    /**
     * The feature id for the '<em><b>Properties</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @deprecated
     * @ordered
     */
    @Deprecated
    int BIGDATA_CONFIGURATIONS_CONNECTION__PROPERTIES = 19;

    /**
     * The feature id for the '<em><b>ID</b></em>' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__ID = 20;

    /**
     * The feature id for the '<em><b>Comment</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__COMMENT = 21;

    /**
     * The feature id for the '<em><b>Label</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__LABEL = 22;

    /**
     * The feature id for the '<em><b>Read Only</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__READ_ONLY = 23;

    /**
     * The feature id for the '<em><b>Synchronised</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__SYNCHRONISED = 24;

    /**
     * The feature id for the '<em><b>Divergency</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DIVERGENCY = 25;

    /**
     * The feature id for the '<em><b>Owned Element</b></em>' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__OWNED_ELEMENT = 26;

    /**
     * The feature id for the '<em><b>Imported Element</b></em>' reference
     * list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__IMPORTED_ELEMENT = 27;

    /**
     * The feature id for the '<em><b>Data Manager</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DATA_MANAGER = 28;

    /**
     * The feature id for the '<em><b>Pathname</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__PATHNAME = 29;

    /**
     * The feature id for the '<em><b>Machine</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__MACHINE = 30;

    /**
     * The feature id for the '<em><b>Deployed Software System</b></em>'
     * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DEPLOYED_SOFTWARE_SYSTEM = 31;

    /**
     * The feature id for the '<em><b>Component</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__COMPONENT = 32;

    /**
     * The feature id for the '<em><b>Is Case Sensitive</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__IS_CASE_SENSITIVE = 33;

    /**
     * The feature id for the '<em><b>Client Connection</b></em>' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CLIENT_CONNECTION = 34;

    /**
     * The feature id for the '<em><b>Data Package</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__DATA_PACKAGE = 35;

    /**
     * The feature id for the '<em><b>Resource Connection</b></em>' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__RESOURCE_CONNECTION = 36;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__VERSION = 37;

    /**
     * The feature id for the '<em><b>Queries</b></em>' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__QUERIES = 38;

    /**
     * The feature id for the '<em><b>Context Mode</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CONTEXT_MODE = 39;

    /**
     * The feature id for the '<em><b>Context ID</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CONTEXT_ID = 40;

    /**
     * The feature id for the '<em><b>Context Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__CONTEXT_NAME = 41;

    /**
     * The feature id for the '<em><b>Comp Properties</b></em>' attribute.
     * List. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__COMP_PROPERTIES = 42;

    /**
     * The feature id for the '<em><b>Type</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION__TYPE = 43;
    int BIGDATA_CONFIGURATIONS_CONNECTION__ATTRIBUTES = 44;
    /**
     * The number of structural features of the '<em>Connection</em>' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_FEATURE_COUNT = 45;

    /**
     * The meta object id for the '{@link org.talend.repository.model.bigdataconfigurations.impl.BigdataConfigurationsConnectionItemImpl <em>Item</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataConfigurationsConnectionItemImpl
     * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsPackageImpl#getBigdataConfigurationsConnectionItem()
     * @generated
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM = 1;

    /**
     * The feature id for the '<em><b>Property</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__PROPERTY = 0;

    /**
     * The feature id for the '<em><b>State</b></em>' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__STATE = 1;

    /**
     * The feature id for the '<em><b>Parent</b></em>' container reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__PARENT = 2;

    /**
     * The feature id for the '<em><b>Reference Resources</b></em>'
     * containment reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__REFERENCE_RESOURCES = 3;

    /**
     * The feature id for the '<em><b>File Extension</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__FILE_EXTENSION = 4;

    /**
     * The feature id for the '<em><b>Need Version</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__NEED_VERSION = 5;

    /**
     * The feature id for the '<em><b>Connection</b></em>' containment reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__CONNECTION = 6;

    /**
     * The feature id for the '<em><b>Type Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM__TYPE_NAME = 7;

    /**
     * The number of structural features of the '<em>Item</em>' class. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_CONNECTION_ITEM_FEATURE_COUNT = 8;
    /**
     * The meta object id for the '{@link org.talend.repository.model.bigdataconfigurations.impl.BigdataConfigurationsAttributesImpl <em>Attributes</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataConfigurationsAttributesImpl
     * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsPackageImpl#getBigdataConfigurationsAttributes()
     * @generated
     */
    int BIGDATA_CONFIGURATIONS_ATTRIBUTES = 2;

    /**
     * The feature id for the '<em><b>key</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_ATTRIBUTES__KEY = 0;
    /**
     * The feature id for the '<em><b>Value</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_ATTRIBUTES__VALUE = 1;
    /**
     * The number of structural features of the '<em>Attributes</em>' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int BIGDATA_CONFIGURATIONS_ATTRIBUTES_FEATURE_COUNT = 2;

    /**
     * Returns the meta object for class '{@link org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection <em>Connection</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the meta object for class '<em>Connection</em>'.
     * @see org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection
     * @generated
     */
    EClass getBigdataConfigurationsConnection();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection#getType <em>Type</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the meta object for the attribute '<em>Type</em>'.
     * @see org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection#getType()
     * @see #getBigdataConfigurationsConnection()
     * @generated
     */
    EAttribute getBigdataConfigurationsConnection_Type();

    /**
     * Returns the meta object for the reference '{@link org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection#getAttributes <em>Attributes</em>}'
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the meta object for the reference '<em>Attributes</em>'.
     * @see org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection#getAttributes()
     * @see #getBigdataConfigurationsConnection()
     * @generated
     */
    EReference getBigdataConfigurationsConnection_Attributes();

    /**
     * Returns the meta object for class '{@link BigdataConfigurationsConnectionItem <em>Item</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the meta object for class '<em>Item</em>'.
     * @see BigdataConfigurationsConnectionItem
     * @generated
     */
    EClass getBigdataConfigurationsConnectionItem();

    EClass getBigdataConfigurationsAttributes();

    EAttribute getBigdataConfigurationsAttributes_Key();

    EAttribute getBigdataConfigurationsAttributes_Value();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the factory that creates the instances of the model.
     * @generated
     */
    org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsFactory getBigdataconfigurationsFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     *
     * @generated
     */
    interface Literals {

        /**
         * The meta object literal for the '
         * {@link org.talend.repository.model.bigdataconfigurations.impl
         * .BigdataConfigurationsConnectionImpl
         * <em>Connection</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         *
         * @see org.talend.repository.model.bigdataconfigurations.impl
         * .BigdataConfigurationsConnectionImpl
         * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsPackageImpl#getBigdataConfigurationsConnection()
         * @generated
         */
        EClass BIGDATA_CONFIGURATIONS_CONNECTION = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsConnection();

        /**
         * The meta object literal for the '<em><b>Type</b></em>' attribute
         * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
         *
         * @generated
         */
        EAttribute BIGDATA_CONFIGURATIONS_CONNECTION__TYPE = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsConnection_Type();
        /**
         * The meta object literal for the '<em><b>Attributes</b></em>' reference feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         *
         * @generated
         */
        EReference BIGDATA_CONFIGURATIONS_CONNECTION__ATTRIBUTES = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsConnection_Attributes();

        /**
         * The meta object literal for the '
         * {@link org.talend.repository.model.bigdataconfigurations.impl
         * .BigdataConfigurationsConnectionItemImpl
         * <em>Item</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc
         * -->
         *
         * @see org.talend.repository.model.bigdataconfigurations.impl
         * .BigdataConfigurationsConnectionItemImpl
         * @see org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsPackageImpl#getBigdataConfigurationsConnectionItem()
         * @generated
         */
        EClass BIGDATA_CONFIGURATIONS_CONNECTION_ITEM = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsConnectionItem();

        EClass BIGDATA_CONFIGURATIONS_ATTRIBUTES = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsAttributes();

        EAttribute BIGDATA_CONFIGURATIONS_ATTRIBUTES__KEY = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsAttributes_Key();

        EAttribute BIGDATA_CONFIGURATIONS_ATTRIBUTES__VALUE = org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage.eINSTANCE.getBigdataConfigurationsAttributes_Value();
    }

} //BigdataconfigurationsPackage

package org.talend.repository.model.dsrest;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.repository.model.dsrest.impl.DsrestPackageImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see org.talend.repository.model.dsrest.DsrestFactory
 * @model kind="package"
 * @generated
 */
public interface DsrestPackage extends EPackage {
    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "dsrest";//$NON-NLS-1$

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "http://www.talend.org/dsrest";//$NON-NLS-1$

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "TalendDSREST";//$NON-NLS-1$

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    DsrestPackage eINSTANCE = DsrestPackageImpl.init();

    /**
     * The meta object id for the '{@link org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionImpl <em>Connection</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionImpl
     * @see org.talend.repository.model.dsrest.impl.DsrestPackageImpl#getDataServiceRESTMetadataFileConnection()
     * @generated
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION = 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__NAME = 0;

    /**
     * The feature id for the '<em><b>Visibility</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__VISIBILITY = 1;

    /**
     * The feature id for the '<em><b>Client Dependency</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CLIENT_DEPENDENCY = 2;

    /**
     * The feature id for the '<em><b>Supplier Dependency</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SUPPLIER_DEPENDENCY = 3;

    /**
     * The feature id for the '<em><b>Constraint</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CONSTRAINT = 4;

    /**
     * The feature id for the '<em><b>Namespace</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__NAMESPACE = 5;

    /**
     * The feature id for the '<em><b>Importer</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IMPORTER = 6;

    /**
     * The feature id for the '<em><b>Stereotype</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__STEREOTYPE = 7;

    /**
     * The feature id for the '<em><b>Tagged Value</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__TAGGED_VALUE = 8;

    /**
     * The feature id for the '<em><b>Document</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DOCUMENT = 9;

    /**
     * The feature id for the '<em><b>Description</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DESCRIPTION = 10;

    /**
     * The feature id for the '<em><b>Responsible Party</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__RESPONSIBLE_PARTY = 11;

    /**
     * The feature id for the '<em><b>Element Node</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__ELEMENT_NODE = 12;

    /**
     * The feature id for the '<em><b>Set</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SET = 13;

    /**
     * The feature id for the '<em><b>Rendered Object</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__RENDERED_OBJECT = 14;

    /**
     * The feature id for the '<em><b>Vocabulary Element</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__VOCABULARY_ELEMENT = 15;

    /**
     * The feature id for the '<em><b>Measurement</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__MEASUREMENT = 16;

    /**
     * The feature id for the '<em><b>Change Request</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CHANGE_REQUEST = 17;

    /**
     * The feature id for the '<em><b>Dasdl Property</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DASDL_PROPERTY = 18;

    /**
     * The feature id for the '<em><b>Properties</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @deprecated All values of this features are delelgated to the feature {@link #DATA_SERVICE_REST_METADATA_FILE_CONNECTION__COMP_PROPERTIES}, 
     * as it is needed to allow interoperability between old and new models.
     * @ordered
     */
    @Deprecated
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__PROPERTIES = 19;

    /**
     * The feature id for the '<em><b>ID</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__ID = 20;

    /**
     * The feature id for the '<em><b>Comment</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__COMMENT = 21;

    /**
     * The feature id for the '<em><b>Label</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__LABEL = 22;

    /**
     * The feature id for the '<em><b>Read Only</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__READ_ONLY = 23;

    /**
     * The feature id for the '<em><b>Synchronised</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SYNCHRONISED = 24;

    /**
     * The feature id for the '<em><b>Divergency</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DIVERGENCY = 25;

    /**
     * The feature id for the '<em><b>Owned Element</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__OWNED_ELEMENT = 26;

    /**
     * The feature id for the '<em><b>Imported Element</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IMPORTED_ELEMENT = 27;

    /**
     * The feature id for the '<em><b>Data Manager</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DATA_MANAGER = 28;

    /**
     * The feature id for the '<em><b>Pathname</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__PATHNAME = 29;

    /**
     * The feature id for the '<em><b>Machine</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__MACHINE = 30;

    /**
     * The feature id for the '<em><b>Deployed Software System</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DEPLOYED_SOFTWARE_SYSTEM = 31;

    /**
     * The feature id for the '<em><b>Component</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__COMPONENT = 32;

    /**
     * The feature id for the '<em><b>Is Case Sensitive</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IS_CASE_SENSITIVE = 33;

    /**
     * The feature id for the '<em><b>Client Connection</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CLIENT_CONNECTION = 34;

    /**
     * The feature id for the '<em><b>Data Package</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DATA_PACKAGE = 35;

    /**
     * The feature id for the '<em><b>Resource Connection</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__RESOURCE_CONNECTION = 36;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__VERSION = 37;

    /**
     * The feature id for the '<em><b>Queries</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__QUERIES = 38;

    /**
     * The feature id for the '<em><b>Context Mode</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CONTEXT_MODE = 39;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CONTEXT_ID = 40;

    /**
     * The feature id for the '<em><b>Context Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__CONTEXT_NAME = 41;

    /**
     * The feature id for the '<em><b>Comp Properties</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__COMP_PROPERTIES = 42;

    /**
     * The feature id for the '<em><b>Data Service Path</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DATA_SERVICE_PATH = 43;

    /**
     * The feature id for the '<em><b>File Content</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__FILE_CONTENT = 44;

    /**
     * The feature id for the '<em><b>Source Type</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SOURCE_TYPE = 45;

    /**
     * The feature id for the '<em><b>Identifier</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IDENTIFIER = 46;

    /**
     * The number of structural features of the '<em>Connection</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_FEATURE_COUNT = 47;

    /**
     * The meta object id for the '{@link org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionItemImpl <em>Connection Item</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionItemImpl
     * @see org.talend.repository.model.dsrest.impl.DsrestPackageImpl#getDataServiceRESTMetadataFileConnectionItem()
     * @generated
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM = 1;

    /**
     * The feature id for the '<em><b>Property</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__PROPERTY = 0;

    /**
     * The feature id for the '<em><b>State</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__STATE = 1;

    /**
     * The feature id for the '<em><b>Parent</b></em>' container reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__PARENT = 2;

    /**
     * The feature id for the '<em><b>Reference Resources</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__REFERENCE_RESOURCES = 3;

    /**
     * The feature id for the '<em><b>File Extension</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__FILE_EXTENSION = 4;

    /**
     * The feature id for the '<em><b>Need Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__NEED_VERSION = 5;

    /**
     * The feature id for the '<em><b>Connection</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__CONNECTION = 6;

    /**
     * The feature id for the '<em><b>Type Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM__TYPE_NAME = 7;

    /**
     * The number of structural features of the '<em>Connection Item</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM_FEATURE_COUNT = 8;

    /**
     * The meta object id for the '{@link org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileNodeImpl <em>Node</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileNodeImpl
     * @see org.talend.repository.model.dsrest.impl.DsrestPackageImpl#getDataServiceRESTMetadataFileNode()
     * @generated
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE = 2;

    /**
     * The feature id for the '<em><b>Data Service Path</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE__DATA_SERVICE_PATH = 0;

    /**
     * The feature id for the '<em><b>Related Column</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE__RELATED_COLUMN = 1;

    /**
     * The feature id for the '<em><b>Default Value</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE__DEFAULT_VALUE = 2;

    /**
     * The feature id for the '<em><b>Attribute</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE__ATTRIBUTE = 3;

    /**
     * The feature id for the '<em><b>Order</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE__ORDER = 4;

    /**
     * The feature id for the '<em><b>Type</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE__TYPE = 5;

    /**
     * The number of structural features of the '<em>Node</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DATA_SERVICE_REST_METADATA_FILE_NODE_FEATURE_COUNT = 6;

    /**
     * Returns the meta object for class '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection <em>Connection</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Connection</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection
     * @generated
     */
    EClass getDataServiceRESTMetadataFileConnection();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getDataServicePath <em>Data Service Path</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Data Service Path</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getDataServicePath()
     * @see #getDataServiceRESTMetadataFileConnection()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileConnection_DataServicePath();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getFileContent <em>File Content</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>File Content</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getFileContent()
     * @see #getDataServiceRESTMetadataFileConnection()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileConnection_FileContent();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getSourceType <em>Source Type</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Source Type</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getSourceType()
     * @see #getDataServiceRESTMetadataFileConnection()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileConnection_SourceType();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getIdentifier <em>Identifier</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Identifier</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getIdentifier()
     * @see #getDataServiceRESTMetadataFileConnection()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileConnection_Identifier();

    /**
     * Returns the meta object for class '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem <em>Connection Item</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Connection Item</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem
     * @generated
     */
    EClass getDataServiceRESTMetadataFileConnectionItem();

    /**
     * Returns the meta object for class '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode <em>Node</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Node</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode
     * @generated
     */
    EClass getDataServiceRESTMetadataFileNode();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDataServicePath <em>Data Service Path</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Data Service Path</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDataServicePath()
     * @see #getDataServiceRESTMetadataFileNode()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileNode_DataServicePath();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getRelatedColumn <em>Related Column</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Related Column</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getRelatedColumn()
     * @see #getDataServiceRESTMetadataFileNode()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileNode_RelatedColumn();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDefaultValue <em>Default Value</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Default Value</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDefaultValue()
     * @see #getDataServiceRESTMetadataFileNode()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileNode_DefaultValue();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getAttribute <em>Attribute</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Attribute</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getAttribute()
     * @see #getDataServiceRESTMetadataFileNode()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileNode_Attribute();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getOrder <em>Order</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Order</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getOrder()
     * @see #getDataServiceRESTMetadataFileNode()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileNode_Order();

    /**
     * Returns the meta object for the attribute '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getType <em>Type</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Type</em>'.
     * @see org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getType()
     * @see #getDataServiceRESTMetadataFileNode()
     * @generated
     */
    EAttribute getDataServiceRESTMetadataFileNode_Type();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    DsrestFactory getDsrestFactory();

    /**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each operation of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionImpl <em>Connection</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionImpl
         * @see org.talend.repository.model.dsrest.impl.DsrestPackageImpl#getDataServiceRESTMetadataFileConnection()
         * @generated
         */
        EClass DATA_SERVICE_REST_METADATA_FILE_CONNECTION = eINSTANCE.getDataServiceRESTMetadataFileConnection();

        /**
         * The meta object literal for the '<em><b>Data Service Path</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DATA_SERVICE_PATH = eINSTANCE.getDataServiceRESTMetadataFileConnection_DataServicePath();

        /**
         * The meta object literal for the '<em><b>File Content</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_CONNECTION__FILE_CONTENT = eINSTANCE.getDataServiceRESTMetadataFileConnection_FileContent();

        /**
         * The meta object literal for the '<em><b>Source Type</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SOURCE_TYPE = eINSTANCE.getDataServiceRESTMetadataFileConnection_SourceType();

        /**
         * The meta object literal for the '<em><b>Identifier</b></em>' attribute feature.
        * <!-- begin-user-doc -->
        * <!-- end-user-doc -->
        * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IDENTIFIER = eINSTANCE.getDataServiceRESTMetadataFileConnection_Identifier();

        /**
         * The meta object literal for the '{@link org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionItemImpl <em>Connection Item</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileConnectionItemImpl
         * @see org.talend.repository.model.dsrest.impl.DsrestPackageImpl#getDataServiceRESTMetadataFileConnectionItem()
         * @generated
         */
        EClass DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM = eINSTANCE.getDataServiceRESTMetadataFileConnectionItem();

        /**
         * The meta object literal for the '{@link org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileNodeImpl <em>Node</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see org.talend.repository.model.dsrest.impl.DataServiceRESTMetadataFileNodeImpl
         * @see org.talend.repository.model.dsrest.impl.DsrestPackageImpl#getDataServiceRESTMetadataFileNode()
         * @generated
         */
        EClass DATA_SERVICE_REST_METADATA_FILE_NODE = eINSTANCE.getDataServiceRESTMetadataFileNode();

        /**
         * The meta object literal for the '<em><b>Data Service Path</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_NODE__DATA_SERVICE_PATH = eINSTANCE.getDataServiceRESTMetadataFileNode_DataServicePath();

        /**
         * The meta object literal for the '<em><b>Related Column</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_NODE__RELATED_COLUMN = eINSTANCE.getDataServiceRESTMetadataFileNode_RelatedColumn();

        /**
         * The meta object literal for the '<em><b>Default Value</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_NODE__DEFAULT_VALUE = eINSTANCE.getDataServiceRESTMetadataFileNode_DefaultValue();

        /**
         * The meta object literal for the '<em><b>Attribute</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_NODE__ATTRIBUTE = eINSTANCE.getDataServiceRESTMetadataFileNode_Attribute();

        /**
         * The meta object literal for the '<em><b>Order</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_NODE__ORDER = eINSTANCE.getDataServiceRESTMetadataFileNode_Order();

        /**
         * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DATA_SERVICE_REST_METADATA_FILE_NODE__TYPE = eINSTANCE.getDataServiceRESTMetadataFileNode_Type();

    }

} //DsrestPackage

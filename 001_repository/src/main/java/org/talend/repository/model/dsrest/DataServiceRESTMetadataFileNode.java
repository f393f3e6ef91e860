package org.talend.repository.model.dsrest;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Node</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDataServicePath <em>Data Service Path</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getRelatedColumn <em>Related Column</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDefaultValue <em>Default Value</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getAttribute <em>Attribute</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getOrder <em>Order</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getType <em>Type</em>}</li>
 * </ul>
 *
 * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode()
 * @model
 * @generated
 */
public interface DataServiceRESTMetadataFileNode extends EObject {
    /**
     * Returns the value of the '<em><b>Data Service Path</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Data Service Path</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Data Service Path</em>' attribute.
     * @see #setDataServicePath(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode_DataServicePath()
     * @model
     * @generated
     */
    String getDataServicePath();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDataServicePath <em>Data Service Path</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Data Service Path</em>' attribute.
     * @see #getDataServicePath()
     * @generated
     */
    void setDataServicePath(String value);

    /**
     * Returns the value of the '<em><b>Related Column</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Related Column</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Related Column</em>' attribute.
     * @see #setRelatedColumn(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode_RelatedColumn()
     * @model
     * @generated
     */
    String getRelatedColumn();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getRelatedColumn <em>Related Column</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Related Column</em>' attribute.
     * @see #getRelatedColumn()
     * @generated
     */
    void setRelatedColumn(String value);

    /**
     * Returns the value of the '<em><b>Default Value</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Default Value</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Default Value</em>' attribute.
     * @see #setDefaultValue(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode_DefaultValue()
     * @model
     * @generated
     */
    String getDefaultValue();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getDefaultValue <em>Default Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Default Value</em>' attribute.
     * @see #getDefaultValue()
     * @generated
     */
    void setDefaultValue(String value);

    /**
     * Returns the value of the '<em><b>Attribute</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Attribute</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Attribute</em>' attribute.
     * @see #setAttribute(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode_Attribute()
     * @model
     * @generated
     */
    String getAttribute();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getAttribute <em>Attribute</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Attribute</em>' attribute.
     * @see #getAttribute()
     * @generated
     */
    void setAttribute(String value);

    /**
     * Returns the value of the '<em><b>Order</b></em>' attribute.
     * The default value is <code>"0"</code>.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Order</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Order</em>' attribute.
     * @see #setOrder(int)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode_Order()
     * @model default="0"
     * @generated
     */
    int getOrder();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getOrder <em>Order</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Order</em>' attribute.
     * @see #getOrder()
     * @generated
     */
    void setOrder(int value);

    /**
     * Returns the value of the '<em><b>Type</b></em>' attribute.
     * The default value is <code>""</code>.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Type</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Type</em>' attribute.
     * @see #setType(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileNode_Type()
     * @model default=""
     * @generated
     */
    String getType();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode#getType <em>Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Type</em>' attribute.
     * @see #getType()
     * @generated
     */
    void setType(String value);

} // DataServiceRESTMetadataFileNode

package org.talend.repository.model.dsrest;

import org.talend.core.model.metadata.builder.connection.Connection;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Connection</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getDataServicePath <em>Data Service Path</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getFileContent <em>File Content</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getSourceType <em>SourceType</em>}</li>
 *   <li> {@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getIdentifier <em>Identifier</em>}</li>
 * </ul>
 *
 * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileConnection()
 * @model
 * @generated
 */
public interface DataServiceRESTMetadataFileConnection extends Connection {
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
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileConnection_DataServicePath()
     * @model
     * @generated
     */
    String getDataServicePath();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getDataServicePath <em>Data Service Path</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Data Service Path</em>' attribute.
     * @see #getDataServicePath()
     * @generated
     */
    void setDataServicePath(String value);

    /**
     * Returns the value of the '<em><b>File Content</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>File Content</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>File Content</em>' attribute.
     * @see #setFileContent(byte[])
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileConnection_FileContent()
     * @model
     * @generated
     */
    byte[] getFileContent();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getFileContent <em>File Content</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>File Content</em>' attribute.
     * @see #getFileContent()
     * @generated
     */
    void setFileContent(byte[] value);

    /**
     * Returns the value of the '<em><b>Source Type</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Source Type</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Source Type</em>' attribute.
     * @see #setSourceType(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileConnection_SourceType()
     * @model
     * @generated
     */
    String getSourceType();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getSourceType <em>Source Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Source Type</em>' attribute.
     * @see #getSourceType()
     * @generated
     */
    void setSourceType(String value);

    /**
     * Returns the value of the '<em><b>Identifier</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Identifier</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Identifier</em>' attribute.
     * @see #setIdentifier(String)
     * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileConnection_Identifier()
     * @model
     * @generated
     */
    String getIdentifier();

    /**
     * Sets the value of the '{@link org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection#getIdentifier <em>Identifier</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Identifier</em>' attribute.
     * @see #getIdentifier()
     * @generated
     */
    void setIdentifier(String value);

} // DataServiceRESTMetadataFileConnection

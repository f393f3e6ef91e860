package org.talend.repository.model.dsrest;

import org.eclipse.emf.ecore.EFactory;
import org.talend.repository.model.dsrest.impl.DsrestFactoryImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 *
 * @see org.talend.repository.model.dsrest.DsrestPackage
 * @generated
 */
public interface DsrestFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    DsrestFactory eINSTANCE = DsrestFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Connection</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Connection</em>'.
     * @generated
     */
    DataServiceRESTMetadataFileConnection createDataServiceRESTMetadataFileConnection();

    /**
     * Returns a new object of class '<em>Connection Item</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Connection Item</em>'.
     * @generated
     */
    DataServiceRESTMetadataFileConnectionItem createDataServiceRESTMetadataFileConnectionItem();

    /**
     * Returns a new object of class '<em>Node</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Node</em>'.
     * @generated
     */
    DataServiceRESTMetadataFileNode createDataServiceRESTMetadataFileNode();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the package supported by this factory.
     * @generated
     */
    DsrestPackage getDsrestPackage();

} //DsrestFactory

package org.talend.repository.model.bigdataconfigurations;

import org.eclipse.emf.ecore.EFactory;
import org.talend.repository.model.bigdataconfigurations.impl.BigdataconfigurationsFactoryImpl;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 *
 * @see org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage
 * @generated
 */
public interface BigdataconfigurationsFactory extends EFactory {

    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    BigdataconfigurationsFactory eINSTANCE = BigdataconfigurationsFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Connection</em>'. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     *
     * @return a new object of class '<em>Connection</em>'.
     * @generated
     */
    BigdataConfigurationsConnection createBigdataConfigurationsConnection();

    /**
     * Returns a new object of class '<em>Item</em>'. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     *
     * @return a new object of class '<em>Item</em>'.
     * @generated
     */
    BigdataConfigurationsConnectionItem createBigdataConfigurationsConnectionItem();

    /**
     * Returns the package supported by this factory. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @return the package supported by this factory.
     * @generated
     */
    org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage getBigdataconfigurationsPackage();

} //BigdataconfigurationsFactory

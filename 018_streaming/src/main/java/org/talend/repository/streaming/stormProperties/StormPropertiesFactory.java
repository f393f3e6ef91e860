package org.talend.repository.streaming.stormProperties;

import org.eclipse.emf.ecore.EFactory;
import org.talend.repository.streaming.stormProperties.impl.StormPropertiesFactoryImpl;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract class of
 * the model. <!-- end-user-doc -->
 *
 * @see org.talend.repository.streaming.stormProperties.StormPropertiesPackage
 * @generated
 */
public interface StormPropertiesFactory extends EFactory {

    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    StormPropertiesFactory eINSTANCE = StormPropertiesFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Process Item</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return a new object of class '<em>Process Item</em>'.
     * @generated
     */
    StormProcessItem createStormProcessItem();

    /**
     * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the package supported by this factory.
     * @generated
     */
    StormPropertiesPackage getStormPropertiesPackage();

} // StormPropertiesFactory

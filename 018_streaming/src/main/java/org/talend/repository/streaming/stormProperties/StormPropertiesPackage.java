package org.talend.repository.streaming.stormProperties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.talend.repository.streaming.stormProperties.impl.StormPropertiesPackageImpl;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 *
 * @see org.talend.repository.streaming.stormProperties.StormPropertiesFactory
 * @model kind="package"
 * @generated
 */
public interface StormPropertiesPackage extends EPackage {

    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    String eNAME = "stormProperties";

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    String eNS_URI = "http://www.talend.org/StormProperties";

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    String eNS_PREFIX = "StormProperties";

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    StormPropertiesPackage eINSTANCE = StormPropertiesPackageImpl.init();

    /**
     * The meta object id for the '{@link org.talend.repository.streaming.stormProperties.impl.StormProcessItemImpl <em>Process Item</em>}' class. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @see org.talend.repository.streaming.stormProperties.impl.StormProcessItemImpl
     * @see org.talend.repository.streaming.stormProperties.impl.StormPropertiesPackageImpl#getStormProcessItem()
     * @generated
     */
    int STORM_PROCESS_ITEM = 0;

    /**
     * The feature id for the '<em><b>Property</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__PROPERTY = 0;

    /**
     * The feature id for the '<em><b>State</b></em>' containment reference. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__STATE = 1;

    /**
     * The feature id for the '<em><b>Parent</b></em>' reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__PARENT = 2;

    /**
     * The feature id for the '<em><b>Reference Resources</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__REFERENCE_RESOURCES = 3;

    /**
     * The feature id for the '<em><b>File Extension</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__FILE_EXTENSION = 4;

    /**
     * The feature id for the '<em><b>Need Version</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__NEED_VERSION = 5;

    /**
     * The feature id for the '<em><b>Process</b></em>' containment reference. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM__PROCESS = 6;

    /**
     * The number of structural features of the '<em>Process Item</em>' class. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     *
     * @generated
     * @ordered
     */
    int STORM_PROCESS_ITEM_FEATURE_COUNT = 7;

    /**
     * Returns the meta object for class '{@link org.talend.repository.streaming.stormProperties.StormProcessItem <em>Process Item</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the meta object for class '<em>Process Item</em>'.
     * @see org.talend.repository.streaming.stormProperties.StormProcessItem
     * @generated
     */
    EClass getStormProcessItem();

    /**
     * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @return the factory that creates the instances of the model.
     * @generated
     */
    StormPropertiesFactory getStormPropertiesFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     *
     * @generated
     */
    interface Literals {

        /**
         * The meta object literal for the '{@link org.talend.repository.streaming.stormProperties.impl.StormProcessItemImpl <em>Process Item</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         *
         * @see org.talend.repository.streaming.stormProperties.impl.StormProcessItemImpl
         * @see org.talend.repository.streaming.stormProperties.impl.StormPropertiesPackageImpl#getStormProcessItem()
         * @generated
         */
        EClass STORM_PROCESS_ITEM = StormPropertiesPackage.eINSTANCE.getStormProcessItem();

    }

} // StormPropertiesPackage

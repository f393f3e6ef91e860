package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.RootDataElement;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Root Data Element</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link org.talend.repository.model.datalineage.impl.RootDataElementImpl#getScreenshot <em>Screenshot</em>}</li>
 * </ul>
 * 
 */
public class RootDataElementImpl extends DataElementImpl implements RootDataElement {

    /**
     * The default value of the '{@link #getScreenshot() <em>Screenshot</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getScreenshot()
     * @generated
     * @ordered
     */
    protected static final Object SCREENSHOT_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getScreenshot() <em>Screenshot</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getScreenshot()
     * @generated
     * @ordered
     */
    protected Object screenshot = SCREENSHOT_EDEFAULT;

    protected RootDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.ROOT_DATA_ELEMENT;
    }

    public Object getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(Object newScreenshot) {
        Object oldScreenshot = screenshot;
        screenshot = newScreenshot;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 11,
                    oldScreenshot, screenshot));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 11:
            return getScreenshot();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 11:
            setScreenshot(newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 11:
            setScreenshot(SCREENSHOT_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 11:
            return SCREENSHOT_EDEFAULT == null ? screenshot != null : !SCREENSHOT_EDEFAULT.equals(screenshot);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (screenshot: "); //$NON-NLS-1$
        result.append(screenshot);
        result.append(')');
        return result.toString();
    }

} //RootDataElementImpl

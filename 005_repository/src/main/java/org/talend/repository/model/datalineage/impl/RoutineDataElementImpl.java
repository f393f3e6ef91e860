package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.datalineage.analysis.tools.ColorHelper;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.RoutineDataElement;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Routine Data Element</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link org.talend.repository.model.datalineage.impl.RoutineDataElementImpl#isSystem <em>System</em>}</li>
 * </ul>
 * 
 */
public class RoutineDataElementImpl extends DataElementImpl implements RoutineDataElement {

    /**
     * The default value of the '{@link #isSystem() <em>System</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #isSystem()
     * @generated
     * @ordered
     */
    protected static final boolean SYSTEM_EDEFAULT = false;

    /**
     * The cached value of the '{@link #isSystem() <em>System</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #isSystem()
     * @generated
     * @ordered
     */
    protected boolean system = SYSTEM_EDEFAULT;

    protected RoutineDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.ROUTINE_DATA_ELEMENT;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean newSystem) {
        boolean oldSystem = system;
        system = newSystem;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 11, oldSystem,
                    system));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.RoutineDataElement#setParameters(java.lang.Object)
     */
    public void setParameters(Object item) {
        if (item instanceof RoutineItem) {
            RoutineItem routineItem = (RoutineItem) item;
            setName(routineItem.getProperty().getLabel());
            setSystem(routineItem.isBuiltIn());
            // built-in routines get no id
            if (!isSystem()) {
                setId(routineItem.getProperty().getId());
            }
            setTitle(getName());
            setImage(CoreImageProvider.getImage(ERepositoryObjectType.ROUTINES));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 11:
            return isSystem();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 11:
            setSystem((Boolean) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 11:
            setSystem(SYSTEM_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 11:
            return system != SYSTEM_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (system: "); //$NON-NLS-1$
        result.append(system);
        result.append(')');
        return result.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.impl.DataElementImpl#getTypeString()
     */
    @Override
    public String getTypeString() {
        return ERepositoryObjectType.ROUTINES.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.repository.model.datalineage.impl.DataElementImpl#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.model.datalineage.impl.DataElementImpl#createTypeString(boolean)
     */
    @Override
    public String createTypeString(boolean html) {
        String typeString = getTypeString();
        if (typeString != null) {
            if (html) {
                typeString = HtmlManager.calcHtmlFont(typeString, ColorHelper.getRedColor());
            }
            return typeString;
        }
        return null;
    }
} //RoutineDataElementImpl

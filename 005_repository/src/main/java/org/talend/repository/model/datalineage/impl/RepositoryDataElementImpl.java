package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.repository.datalineage.analysis.tools.ColorHelper;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.RepositoryDataElement;
import org.talend.repository.model.datalineage.RepositoryState;

/**
 * <!-- begin-user-doc --> An implementation of the model object ' <em><b>Repository Data Element</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link org.talend.repository.model.datalineage.impl.RepositoryDataElementImpl#getState <em>State</em>}</li>
 * </ul>
 * 
 */
public class RepositoryDataElementImpl extends DataElementImpl implements RepositoryDataElement {

    /**
     * The default value of the '{@link #getState() <em>State</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getState()
     * @generated
     * @ordered
     */
    protected static final RepositoryState STATE_EDEFAULT = RepositoryState.BUILT_IN;

    /**
     * The cached value of the '{@link #getState() <em>State</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getState()
     * @generated
     * @ordered
     */
    protected RepositoryState state = STATE_EDEFAULT;

    protected RepositoryDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.REPOSITORY_DATA_ELEMENT;
    }

    public RepositoryState getState() {
        return state;
    }

    public void setState(RepositoryState newState) {
        RepositoryState oldState = state;
        state = newState == null ? STATE_EDEFAULT : newState;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 11,
                    oldState, state));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.repository.model.datalineage.RepositoryDataElement#createRepState(boolean)
     */
    public String createRepState(boolean html) {
        RepositoryState repState = getState();
        if (repState != null) {
            String repStateStr = repState.getLiteral();
            if (html) {
                repStateStr = HtmlManager.calcHtmlFont(repStateStr, ColorHelper.getDakeColor());
            }
            return repStateStr;
        }
        return null;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 11:
            return getState();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 11:
            setState((RepositoryState) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 11:
            setState(STATE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 11:
            return state != STATE_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (state: "); //$NON-NLS-1$
        result.append(state);
        result.append(')');
        return result.toString();
    }

} //RepositoryDataElementImpl

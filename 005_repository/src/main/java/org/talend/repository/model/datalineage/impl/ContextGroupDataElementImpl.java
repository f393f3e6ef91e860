/*
 * Marks one context group of a lineage tree as the default group and turns that flag into a
 * display label. The flag is a boolean EMF attribute with change notification and reflective
 * access. Reflective writes and resets go through setDefaultContext, so listeners see each change
 * as a SET notification.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.repository.datalineage.analysis.tools.ColorHelper;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;

/**
 * An implementation of the model object '<em><b>Context Group Data Element</b></em>'.
 */
public class ContextGroupDataElementImpl extends DataElementImpl implements ContextGroupDataElement {

    protected static final boolean DEFAULT_CONTEXT_EDEFAULT = false;

    /**
     * Starts false, so a new group is not the default until setDefaultContext(true) is called.
     */
    protected boolean defaultContext = DEFAULT_CONTEXT_EDEFAULT;

    protected ContextGroupDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.CONTEXT_GROUP_DATA_ELEMENT;
    }

    @Override
    public boolean isDefaultContext() {
        return defaultContext;
    }

    @Override
    public void setDefaultContext(boolean newDefaultContext) {
        boolean oldDefaultContext = defaultContext;
        defaultContext = newDefaultContext;
        if (eNotificationRequired()) {
            // The notification is sent even when the flag does not change, for example when false
            // is set over false.
            eNotify(new ENotificationImpl(this, Notification.SET,
                    DatalineagePackage.CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT, oldDefaultContext, defaultContext));
        }
    }

    /**
     * "(Default)" for the default group, null for the others.
     */
    @Override
    public String createDefaultString(boolean html) {
        if (!isDefaultContext()) {
            return null;
        }
        String str = "(Default)"; //$NON-NLS-1$
        // In HTML form the text is wrapped by HtmlManager.calcHtmlFont with the ColorHelper
        // colour; otherwise it is returned bare.
        return html ? HtmlManager.calcHtmlFont(str, ColorHelper.getDakeColor()) : str;
    }

    @Override
    public String getTypeString() {
        // A fixed label, the same for default and non-default groups.
        return "Context Group"; //$NON-NLS-1$
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (featureID == DatalineagePackage.CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT) {
            return isDefaultContext();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        if (featureID == DatalineagePackage.CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT) {
            // The value is unboxed from Boolean, so a null value throws NullPointerException
            // instead of clearing the flag; eUnset is the way back to false.
            setDefaultContext((Boolean) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        if (featureID == DatalineagePackage.CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT) {
            setDefaultContext(DEFAULT_CONTEXT_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        if (featureID == DatalineagePackage.CONTEXT_GROUP_DATA_ELEMENT__DEFAULT_CONTEXT) {
            // Only true counts as set, since false is the default; a group that is reset to false
            // looks unset.
            return defaultContext != DEFAULT_CONTEXT_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

} // ContextGroupDataElementImpl

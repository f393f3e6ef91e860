/*
 * Models one component or job setting parameter as a lineage element, built from a live
 * IElementParameter or a stored ElementParameterType. setParameters stores the source and copies
 * its name and value, turned into a string. It also chooses a title, preferring the display name
 * when the live parameter has one. createDisplayString turns the stored value into a ": value"
 * fragment for a label. The reflective methods map the parameter and value features to their
 * accessors and pass all other IDs to DataElementImpl.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.process.IElementParameter;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.repository.datalineage.analysis.tools.HtmlManager;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.ParameterDataElement;

/**
 * An implementation of the model object '<em><b>Parameter Data Element</b></em>'.
 */
public class ParameterDataElementImpl extends DataElementImpl implements ParameterDataElement {

    protected static final Object PARAMETER_EDEFAULT = null;

    /**
     * The object given to setParameters; only IElementParameter and ElementParameterType are read.
     */
    protected Object parameter = PARAMETER_EDEFAULT;

    protected static final String VALUE_EDEFAULT = null;

    /**
     * The value in text form, or null when the parameter has no value.
     */
    protected String value = VALUE_EDEFAULT;

    protected ParameterDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.PARAMETER_DATA_ELEMENT;
    }

    @Override
    public Object getParameter() {
        return parameter;
    }

    @Override
    public void setParameter(Object newParameter) {
        // The old value goes into the SET notification, which is only built when listeners are
        // attached.
        Object oldParameter = parameter;
        parameter = newParameter;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.PARAMETER_DATA_ELEMENT__PARAMETER,
                    oldParameter, parameter));
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String newValue) {
        String oldValue = value;
        value = newValue;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.PARAMETER_DATA_ELEMENT__VALUE, oldValue,
                    value));
        }
    }

    /**
     * A parameter of an open job shows its display name; a stored one its name.
     */
    @Override
    public void setParameters(Object parameter) {
        // The source is stored first; a source of any other type changes nothing else, so the
        // name, value and title from before remain.
        setParameter(parameter);
        if (parameter instanceof IElementParameter) {
            IElementParameter param = (IElementParameter) parameter;
            setName(param.getName());
            // A live value may be any object, so String.valueOf turns it into text. For example,
            // Boolean true becomes "true", and a null value stays null instead of becoming "null".
            setValue(param.getValue() == null ? null : String.valueOf(param.getValue()));
            // A null display name falls back to the parameter name, so the title is non-null
            // whenever the name is.
            setTitle(param.getDisplayName() != null ? param.getDisplayName() : param.getName());
        } else if (parameter instanceof ElementParameterType) {
            ElementParameterType param = (ElementParameterType) parameter;
            setName(param.getName());
            // A stored parameter already holds its value as a string, so it is copied as is.
            setValue(param.getValue());
            setTitle(getName());
        }
    }

    @Override
    public String createDisplayString(boolean html) {
        // No value means no fragment, so a label shows only the title.
        if (getValue() == null) {
            return null;
        }
        // For example, value "100" gives ": 100", italic when html is true.
        String str = ": " + getValue(); //$NON-NLS-1$
        return html ? HtmlManager.calcHtmlItalic(str) : str;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__PARAMETER:
            return getParameter();
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__VALUE:
            return getValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__PARAMETER:
            setParameter(newValue);
            return;
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__VALUE:
            // The cast requires a String or null.
            setValue((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__PARAMETER:
            setParameter(PARAMETER_EDEFAULT);
            return;
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__VALUE:
            // Unsetting goes through the setter with the null default, so listeners get a SET
            // notification.
            setValue(VALUE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__PARAMETER:
            // Both features count as set exactly when non-null, because their defaults are null.
            return parameter != null;
        case DatalineagePackage.PARAMETER_DATA_ELEMENT__VALUE:
            return value != null;
        }
        return super.eIsSet(featureID);
    }

} // ParameterDataElementImpl

/*
 * Ties a context parameter of a job to its counterpart in the repository and builds a tooltip that
 * compares their values. Both parameters are stored as untyped EMF attributes and may be either a
 * runtime IContextParameter or a stored ContextParameterType. The private nameOf and valueOf
 * helpers read either kind and give null for anything else. setParameters is the usual entry
 * point: it stores both objects and takes the element's name and title from the job parameter. The
 * simple flag turns the tooltip off.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.process.IContextParameter;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.repository.model.datalineage.ContextParameterDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;

/**
 * An implementation of the model object '<em><b>Context Parameter Data Element</b></em>'.
 */
public class ContextParameterDataElementImpl extends DataElementImpl implements ContextParameterDataElement {

    protected static final Object PARAMETER_EDEFAULT = null;

    /**
     * The job-side parameter; getToolTipText returns null while it is null.
     */
    protected Object parameter = PARAMETER_EDEFAULT;

    protected static final Object REPOSITORY_PARAMETER_EDEFAULT = null;

    /**
     * The repository-side parameter; null means there is no repository counterpart, and the
     * tooltip then shows only the job value.
     */
    protected Object repositoryParameter = REPOSITORY_PARAMETER_EDEFAULT;

    protected static final boolean SIMPLE_EDEFAULT = false;

    /**
     * When true, getToolTipText returns null whatever the parameters hold.
     */
    protected boolean simple = SIMPLE_EDEFAULT;

    protected ContextParameterDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.CONTEXT_PARAMETER_DATA_ELEMENT;
    }

    @Override
    public Object getParameter() {
        return parameter;
    }

    @Override
    public void setParameter(Object newParameter) {
        // All three setters follow one pattern: keep the old value, assign the new one, then
        // notify with old and new, even when they are equal.
        Object oldParameter = parameter;
        parameter = newParameter;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER,
                    oldParameter, parameter));
        }
    }

    @Override
    public Object getRepositoryParameter() {
        return repositoryParameter;
    }

    @Override
    public void setRepositoryParameter(Object newRepositoryParameter) {
        Object oldRepositoryParameter = repositoryParameter;
        repositoryParameter = newRepositoryParameter;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER, oldRepositoryParameter,
                    repositoryParameter));
        }
    }

    @Override
    public boolean isSimple() {
        return simple;
    }

    @Override
    public void setSimple(boolean newSimple) {
        boolean oldSimple = simple;
        simple = newSimple;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE,
                    oldSimple, simple));
        }
    }

    @Override
    public void setParameters(Object param, Object repositoryParam) {
        setParameter(param);
        setRepositoryParameter(repositoryParam);
        // A parameter of neither known type, or a null one, gives a null name, and the title
        // follows it.
        setName(nameOf(param));
        setTitle(getName());
    }

    /**
     * Returns null for null or for an object of an unknown type instead of throwing, so
     * setParameters accepts any object.
     */
    private static String nameOf(Object param) {
        if (param instanceof IContextParameter) {
            return ((IContextParameter) param).getName();
        } else if (param instanceof ContextParameterType) {
            return ((ContextParameterType) param).getName();
        }
        return null;
    }

    /**
     * Reads the value the same way nameOf reads the name, with null for null or unknown input.
     */
    private static String valueOf(Object param) {
        if (param instanceof IContextParameter) {
            return ((IContextParameter) param).getValue();
        } else if (param instanceof ContextParameterType) {
            return ((ContextParameterType) param).getValue();
        }
        return null;
    }

    /**
     * A simple element shows no values. Otherwise the job value is shown, with the repository value apart when the
     * two differ.
     */
    @Override
    public String getToolTipText() {
        if (isSimple() || getParameter() == null) {
            return null;
        }
        // jobValue is null when the parameter is of an unknown type or holds no value;
        // StringBuffer then appends the text null.
        String jobValue = valueOf(getParameter());
        StringBuffer sb = new StringBuffer();
        if (getRepositoryParameter() != null) {
            String repValue = valueOf(getRepositoryParameter());
            // Example: repository value 10 and job value 10 give "Value(Same): 10" and stop here.
            // Repository 10 and job 20 fall through to two lines, "Repository Value: 10", then
            // "Job Value: 20". A null repository value never counts as the same, even against a
            // null job value.
            if (repValue != null && repValue.equals(jobValue)) {
                sb.append("Value(Same): "); //$NON-NLS-1$
                sb.append(jobValue);
                return sb.toString();
            }
            sb.append("Repository Value: "); //$NON-NLS-1$
            sb.append(repValue);
            sb.append("\n"); //$NON-NLS-1$
        }
        // Reached either with no repository parameter, where job value 20 gives only "Job Value:
        // 20", or after the repository line when the values differ.
        sb.append("Job Value: "); //$NON-NLS-1$
        sb.append(jobValue);
        return sb.toString();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER:
            return getParameter();
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER:
            return getRepositoryParameter();
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE:
            return isSimple();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER:
            setParameter(newValue);
            return;
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER:
            setRepositoryParameter(newValue);
            return;
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE:
            // The Boolean is unboxed, so a null value throws NullPointerException.
            setSimple((Boolean) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER:
            setParameter(PARAMETER_EDEFAULT);
            return;
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER:
            setRepositoryParameter(REPOSITORY_PARAMETER_EDEFAULT);
            return;
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE:
            setSimple(SIMPLE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__PARAMETER:
            // The two object features count as set when non-null and the flag only when true,
            // matching their defaults, so eUnset makes each of them read as unset.
            return parameter != null;
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__REPOSITORY_PARAMETER:
            return repositoryParameter != null;
        case DatalineagePackage.CONTEXT_PARAMETER_DATA_ELEMENT__SIMPLE:
            return simple != SIMPLE_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

} // ContextParameterDataElementImpl

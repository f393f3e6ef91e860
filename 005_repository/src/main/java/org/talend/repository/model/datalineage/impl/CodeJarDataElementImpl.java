/*
 * Implements the jar element as an EMF object with one extra attribute, the jar type, and reports
 * that type as the element's type string. setParameters copies label, id and image from a
 * repository Item into the inherited features. The reflective eGet, eSet, eUnset and eIsSet handle
 * feature id 11 themselves and pass every other id to DataElementImpl.
 */
package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.model.datalineage.CodeJarDataElement;
import org.talend.repository.model.datalineage.DatalineagePackage;

/**
 * An implementation of the model object '<em><b>Code Jar Data Element</b></em>'.
 */
public class CodeJarDataElementImpl extends DataElementImpl implements CodeJarDataElement {

    /**
     * Default restored by eUnset; eIsSet treats any non-null value as set.
     */
    protected static final String JAR_TYPE_EDEFAULT = null;

    protected String jarType = JAR_TYPE_EDEFAULT;

    protected CodeJarDataElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.CODE_JAR_DATA_ELEMENT;
    }

    @Override
    public String getJarType() {
        return jarType;
    }

    @Override
    public void setJarType(String newJarType) {
        // The old value is kept so the SET notification carries both values; that notification is
        // only built when eNotificationRequired() reports a listener.
        String oldJarType = jarType;
        jarType = newJarType;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, DatalineagePackage.CODE_JAR_DATA_ELEMENT__JAR_TYPE, oldJarType,
                    jarType));
        }
    }

    @Override
    public void setParameters(Object item) {
        // Anything that is not an Item, null included, leaves the element unchanged.
        if (item instanceof Item) {
            Item jarItem = (Item) item;
            setName(jarItem.getProperty().getLabel());
            setId(jarItem.getProperty().getId());
            // Runs after setName, so the title copies the label just stored.
            setTitle(getName());
            setImage(CoreImageProvider.getImage(ERepositoryObjectType.getItemType(jarItem)));
        }
    }

    @Override
    public String getTypeString() {
        // Null until a jar type is set, because setParameters does not fill it.
        return getJarType();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (featureID == DatalineagePackage.CODE_JAR_DATA_ELEMENT__JAR_TYPE) {
            return getJarType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        if (featureID == DatalineagePackage.CODE_JAR_DATA_ELEMENT__JAR_TYPE) {
            setJarType((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        if (featureID == DatalineagePackage.CODE_JAR_DATA_ELEMENT__JAR_TYPE) {
            setJarType(JAR_TYPE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        if (featureID == DatalineagePackage.CODE_JAR_DATA_ELEMENT__JAR_TYPE) {
            return jarType != null;
        }
        return super.eIsSet(featureID);
    }

} // CodeJarDataElementImpl

/*
 * Adds the two features of the big data configurations connection to the host connection class.
 * The type string is read and written through the reflective eGet and eSet. The attributes map is
 * kept by this class itself. Each reflective method checks first for the attributes feature id and
 * hands every other id to ConnectionImpl, so getAttributes, eGet, eSet, eUnset, eIsSet and
 * eInverseRemove all see the same lazily created map.
 */
package org.talend.repository.model.bigdataconfigurations.impl;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;
import org.talend.core.model.metadata.builder.connection.impl.ConnectionImpl;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage;

/**
 * The big data configurations connection: a host connection with its type and its attributes. The attributes are an
 * EMF map of the model's own entries, kept here; the other features are kept by the host model.
 */
public class BigdataConfigurationsConnectionImpl extends ConnectionImpl implements BigdataConfigurationsConnection {

    /**
     * Null until getAttributes first runs. eIsSet reads the field directly, so asking whether the
     * feature is set never creates the map.
     */
    private EMap<String, String> attributes;

    protected BigdataConfigurationsConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BigdataconfigurationsPackage.Literals.BIGDATA_CONFIGURATIONS_CONNECTION;
    }

    /**
     * Feature ids are looked up in the class each time because the inherited Connection features
     * come first and take the low ids, so the ids of type and attributes depend on the host model.
     */
    private int typeId() {
        return eClass().getFeatureID(BigdataconfigurationsPackage.Literals.BIGDATA_CONFIGURATIONS_CONNECTION__TYPE);
    }

    private int attributesId() {
        return eClass().getFeatureID(BigdataconfigurationsPackage.Literals.BIGDATA_CONFIGURATIONS_CONNECTION__ATTRIBUTES);
    }

    @Override
    public String getType() {
        return (String) eGet(typeId(), true, true);
    }

    @Override
    public void setType(String type) {
        eSet(typeId(), type);
    }

    @Override
    public EMap<String, String> getAttributes() {
        if (attributes == null) {
            // Entries are made as BigdataConfigurationsAttributesImpl objects of the entry class,
            // and changes are reported by this connection under the attributes feature id.
            attributes = new EcoreEMap<String, String>(BigdataconfigurationsPackage.Literals.BIGDATA_CONFIGURATIONS_ATTRIBUTES,
                    BigdataConfigurationsAttributesImpl.class, this, attributesId());
        }
        return attributes;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        if (featureID == attributesId()) {
            // With coreType the EMap itself is returned; otherwise its plain java.util.Map view.
            return coreType ? getAttributes() : getAttributes().map();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        // Setting replaces the whole map because it is cleared first: eSet with a map of A to 1
        // leaves only A to 1, whatever was there before, and a null value leaves the map empty.
        if (featureID == attributesId()) {
            getAttributes().clear();
            if (newValue instanceof Map) {
                getAttributes().putAll((Map<String, String>) newValue);
            } else if (newValue != null) {
                // Any other non-null value is read as a collection of Map.Entry objects, such as
                // the entry list of another EMap.
                for (Object entry : (Collection<?>) newValue) {
                    getAttributes().put(((Map.Entry<String, String>) entry).getKey(), ((Map.Entry<String, String>) entry).getValue());
                }
            }
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        if (featureID == attributesId()) {
            getAttributes().clear();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        if (featureID == attributesId()) {
            // After eUnset, or with no entries, this is false, so an empty map counts as not set.
            return attributes != null && !attributes.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        if (featureID == attributesId()) {
            // An entry that leaves this connection is dropped from the map without sending an
            // inverse notification back to it.
            return ((InternalEList<?>) getAttributes()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }
}

// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEObjectImpl;
import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;

public abstract class AbstractMetadataObjectImpl extends HostEObjectImpl implements AbstractMetadataObject {

    protected AbstractMetadataObjectImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ConnectionPackage.Literals.ABSTRACT_METADATA_OBJECT;
    }

    @Override
    public String getId() {
        return (String) eGet(0, true, true);
    }

    @Override
    public void setId(String value) {
        eSet(0, value);
    }

    @Override
    public String getComment() {
        return (String) eGet(1, true, true);
    }

    @Override
    public void setComment(String value) {
        eSet(1, value);
    }

    @Override
    public String getLabel() {
        return (String) eGet(2, true, true);
    }

    @Override
    public void setLabel(String value) {
        eSet(2, value);
    }

    @Override
    public String getName() {
        return (String) eGet(3, true, true);
    }

    @Override
    public void setName(String value) {
        eSet(3, value);
    }

    @Override
    public boolean isSynchronised() {
        Object value = eGet(4, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setSynchronised(boolean value) {
        eSet(4, value);
    }

    @Override
    public boolean isReadOnly() {
        Object value = eGet(5, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setReadOnly(boolean value) {
        eSet(5, value);
    }

    @Override
    public boolean isDivergency() {
        Object value = eGet(6, true, true);
        return value == null ? false : (Boolean) value;
    }

    @Override
    public void setDivergency(boolean value) {
        eSet(6, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getProperties() {
        return ((EMap<String, String>) eGet(7, true, true)).map();
    }
}

/*
 * Holds the values of one definition node reflectively rather than in Java fields. The constructor
 * sets the node's EClass, and each getter and setter goes through eGet or eSet with the matching
 * feature literal from DsrestPackage, so every value lives in EMF's per-object settings.
 */
package org.talend.repository.model.dsrest.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileNode;
import org.talend.repository.model.dsrest.DsrestPackage;

/**
 * One node of a REST definition: the path, the related column and its default value, attribute, order and type.
 */
public class DataServiceRESTMetadataFileNodeImpl extends EObjectImpl implements DataServiceRESTMetadataFileNode {

    protected DataServiceRESTMetadataFileNodeImpl() {
        super();
        // Without this the object would report the plain EObject class, and eGet and eSet would
        // reject the node feature literals as not belonging to it.
        eSetClass(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE);
    }

    @Override
    public String getDataServicePath() {
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__DATA_SERVICE_PATH);
    }

    @Override
    public void setDataServicePath(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__DATA_SERVICE_PATH, value);
    }

    @Override
    public String getRelatedColumn() {
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__RELATED_COLUMN);
    }

    @Override
    public void setRelatedColumn(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__RELATED_COLUMN, value);
    }

    @Override
    public String getDefaultValue() {
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__DEFAULT_VALUE);
    }

    @Override
    public void setDefaultValue(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__DEFAULT_VALUE, value);
    }

    @Override
    public String getAttribute() {
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__ATTRIBUTE);
    }

    @Override
    public void setAttribute(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__ATTRIBUTE, value);
    }

    @Override
    public int getOrder() {
        // The cast unboxes the stored Integer; the package gives this attribute the EInt type and
        // the default literal "0", so a node whose order was never set reads 0.
        return (Integer) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__ORDER);
    }

    @Override
    public void setOrder(int value) {
        // The int is autoboxed to an Integer before being stored.
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__ORDER, value);
    }

    @Override
    public String getType() {
        // The package gives this attribute the default literal "", so a node whose type was never
        // set reads an empty string rather than null.
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__TYPE);
    }

    @Override
    public void setType(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_NODE__TYPE, value);
    }
}

/*
 * EMF implementation of the REST metadata connection. Its own attributes (data service path, file
 * content, source type, identifier) live in no Java field. They are read and written through eGet
 * and eSet with the package's feature literals. eStaticFeatureCount reports only the features
 * declared by superclasses as static. EMF therefore keeps the values of this class's own features
 * in its dynamic settings.
 */
package org.talend.repository.model.dsrest.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.metadata.builder.connection.impl.ConnectionImpl;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DsrestPackage;

/**
 * The REST metadata connection: a host connection whose own features (path, content, source type, identifier) are
 * held by EMF after the inherited ones.
 */
public class DataServiceRESTMetadataFileConnectionImpl extends ConnectionImpl implements DataServiceRESTMetadataFileConnection {

    protected DataServiceRESTMetadataFileConnectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Ties each instance to the package's EClass, from which feature ids and counts are taken.
        return DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION;
    }

    @Override
    protected int eStaticFeatureCount() {
        EClass eClass = eStaticClass();
        // All features minus those declared on this class. For example, with 30 in all and 4
        // declared here, it returns 26, and the ids 26 to 29 go to dynamic storage.
        return eClass.getFeatureCount() - eClass.getEStructuralFeatures().size();
    }

    @Override
    public String getDataServicePath() {
        // The cast follows the attribute's declared type, and a value never set comes back as the
        // feature's default.
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DATA_SERVICE_PATH);
    }

    @Override
    public void setDataServicePath(String value) {
        // Goes through EMF, so adapters listening on the object are notified of the change.
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__DATA_SERVICE_PATH, value);
    }

    @Override
    public byte[] getFileContent() {
        return (byte[]) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__FILE_CONTENT);
    }

    @Override
    public void setFileContent(byte[] value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__FILE_CONTENT, value);
    }

    @Override
    public String getSourceType() {
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SOURCE_TYPE);
    }

    @Override
    public void setSourceType(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__SOURCE_TYPE, value);
    }

    @Override
    public String getIdentifier() {
        return (String) eGet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IDENTIFIER);
    }

    @Override
    public void setIdentifier(String value) {
        eSet(DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION__IDENTIFIER, value);
    }
}

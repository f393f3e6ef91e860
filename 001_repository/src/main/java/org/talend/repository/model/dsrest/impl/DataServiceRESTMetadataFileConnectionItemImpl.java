/*
 * Ties the REST metadata connection item to its EMF class: the constructor only runs the
 * ConnectionItemImpl constructor, and eStaticClass reports the item class from DsrestPackage, so
 * every feature the item has is inherited from the host ConnectionItem class.
 */
package org.talend.repository.model.dsrest.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.ConnectionItemImpl;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.model.dsrest.DsrestPackage;

/**
 * The repository item holding a REST metadata connection.
 */
public class DataServiceRESTMetadataFileConnectionItemImpl extends ConnectionItemImpl implements
        DataServiceRESTMetadataFileConnectionItem {

    protected DataServiceRESTMetadataFileConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DsrestPackage.Literals.DATA_SERVICE_REST_METADATA_FILE_CONNECTION_ITEM;
    }
}

package org.talend.repository.model.dsrest;

import org.talend.core.model.properties.ConnectionItem;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Connection Item</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see org.talend.repository.model.dsrest.DsrestPackage#getDataServiceRESTMetadataFileConnectionItem()
 * @model
 * @generated
 */
public interface DataServiceRESTMetadataFileConnectionItem extends ConnectionItem {
} // DataServiceRESTMetadataFileConnectionItem

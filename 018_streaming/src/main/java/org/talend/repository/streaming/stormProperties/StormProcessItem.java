package org.talend.repository.streaming.stormProperties;

import org.talend.core.model.properties.ProcessItem;

/**
 * A representation of the model object '<em><b>Process Item</b></em>'. <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * </ul>
 *
 * @see org.talend.repository.streaming.stormProperties.StormPropertiesPackage#getStormProcessItem()
 * @model
 * @generated
 */
public interface StormProcessItem extends ProcessItem {

}

package org.talend.repository.storm.stormProperties;

import org.talend.core.model.properties.ProcessItem;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Process Item</b></em>'.
 * <!-- end-user-doc -->
 * 
 * 
 * @see org.talend.repository.storm.stormProperties.StormPropertiesPackage#getStormProcessItem()
 * 
 * @generated
 */
public interface StormProcessItem extends ProcessItem {
} // StormProcessItem

/*
 * EMF connection model for big-data configurations, holding a type string and string-keyed
 * attributes.
 */
package org.talend.repository.model.bigdataconfigurations;

import org.eclipse.emf.common.util.EMap;
import org.talend.core.model.metadata.builder.connection.Connection;

// based on EMF Connection model
public interface BigdataConfigurationsConnection extends Connection {

    String getType();

    void setType(String type);

    /**
     * Keys such as ACCESS_KEY_ID and ENDPOINT_URL are read from this map by the connection check.
     */
    EMap<String, String> getAttributes();


}

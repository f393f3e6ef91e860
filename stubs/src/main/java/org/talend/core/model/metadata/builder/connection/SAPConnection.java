// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

public interface SAPConnection extends Connection {

    EList<SAPFunctionUnit> getFuntions();

    String getHost();

    void setHost(String value);

    String getClient();

    void setClient(String value);

    String getSystemNumber();

    void setSystemNumber(String value);

    String getLanguage();

    void setLanguage(String value);

    /** The connection's tagged values (such as its HANA database settings). */
    EMap<String, String> getTaggedValue();

    /** JCo properties added to (or replacing) the standard ones. */
    EList<AdditionalConnectionProperty> getAdditionalProperties();

    EList<SAPIDocUnit> getIDocs();

    EList<SAPBWTable> getBWDataSources();

    EList<SAPBWTable> getBWDataStoreObjects();

    EList<SAPBWTable> getBWInfoCubes();

    EList<SAPBWTable> getBWInfoObjects();

    EList<SAPBWTable> getBWAdvancedDataStoreObjects();
}

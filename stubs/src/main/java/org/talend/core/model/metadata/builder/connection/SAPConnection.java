// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;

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
}

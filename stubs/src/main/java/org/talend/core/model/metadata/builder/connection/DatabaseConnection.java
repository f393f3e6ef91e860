// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

public interface DatabaseConnection extends Connection {

    String getDatasourceName();

    void setDatasourceName(String value);

    String getDbmsId();

    void setDbmsId(String value);

    CDCConnection getCdcConns();

    void setCdcConns(CDCConnection value);
}

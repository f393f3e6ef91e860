// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

public interface SAPTable extends MetadataTable {

    /** The name of the type the table was found with in SAP (a BW object type), or null. */
    String getTableSearchType();

    void setTableSearchType(String value);
}

// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

public interface SAPBWTable extends SAPTable {

    String getInnerIOType();

    void setInnerIOType(String value);

    String getModelType();

    void setModelType(String value);

    String getSourceSystemName();

    void setSourceSystemName(String value);

    /** The category of an advanced DataStoreObject: "Input" or "Output". */
    String getCategory();

    void setCategory(String value);
}

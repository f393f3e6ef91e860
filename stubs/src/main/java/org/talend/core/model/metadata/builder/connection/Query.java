// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

public interface Query extends AbstractMetadataObject {

    String getValue();

    void setValue(String value);

    boolean isContextMode();

    void setContextMode(boolean value);
}

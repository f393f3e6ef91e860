// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

public interface MetadataColumn extends AbstractMetadataObject {

    String getSourceType();

    void setSourceType(String value);

    String getDefaultValue();

    void setDefaultValue(String value);

    String getTalendType();

    void setTalendType(String value);

    boolean isKey();

    void setKey(boolean value);

    boolean isNullable();

    void setNullable(boolean value);

    long getLength();

    void setLength(long value);

    int getPrecision();

    void setPrecision(int value);

    String getOriginalField();

    void setOriginalField(String value);

    String getPattern();

    void setPattern(String value);

    /** The table holding the column. */
    MetadataTable getTable();

    /** Puts the column in the table's columns. */
    void setTable(MetadataTable table);
}

// Stand-in for the host's schema column.
package org.talend.core.model.metadata;

public interface IMetadataColumn {

    String getLabel();

    void setLabel(String label);

    /** The column's type, e.g. id_String, id_Integer, id_Date. */
    String getTalendType();

    void setTalendType(String talendType);

    boolean isKey();

    void setKey(boolean key);

    String getId();

    void setId(String id);

    boolean isNullable();

    void setNullable(boolean nullable);

    Integer getLength();

    void setLength(Integer length);

    /** The default value, as code text. */
    String getDefault();

    void setDefault(String defaultValue);

    /** The date pattern of a date column. */
    String getPattern();

    void setPattern(String pattern);

    String getComment();

    void setComment(String comment);
}

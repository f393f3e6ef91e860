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

    /** The name of the column in its database. */
    String getOriginalDbColumnName();

    void setOriginalDbColumnName(String originalDbColumnName);

    /** The database type of the column, e.g. VARCHAR. */
    String getType();

    void setType(String type);

    Integer getOriginalLength();

    void setOriginalLength(Integer originalLength);

    Integer getPrecision();

    void setPrecision(Integer precision);

    String getRelatedEntity();

    void setRelatedEntity(String relatedEntity);

    String getRelationshipType();

    void setRelationshipType(String relationshipType);

    boolean isUsefulColumn();

    void setUsefulColumn(boolean usefulColumn);

    /** True when every property of the two columns is the same (null and "" count as the same text). */
    boolean sameMetacolumnAs(IMetadataColumn other);

    IMetadataColumn clone();

    /** A copy; with withCustoms, the id is kept too. */
    IMetadataColumn clone(boolean withCustoms);
}

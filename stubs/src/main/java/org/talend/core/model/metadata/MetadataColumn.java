// Stand-in for the host's schema column: a plain bean.
package org.talend.core.model.metadata;

public class MetadataColumn implements IMetadataColumn {

    private String label;

    private String talendType;

    private boolean key;

    public MetadataColumn() {
    }

    public MetadataColumn(String label, String talendType, boolean key) {
        this.label = label;
        this.talendType = talendType;
        this.key = key;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTalendType() {
        return talendType;
    }

    @Override
    public void setTalendType(String talendType) {
        this.talendType = talendType;
    }

    @Override
    public boolean isKey() {
        return key;
    }

    @Override
    public void setKey(boolean key) {
        this.key = key;
    }

    private String id;

    private boolean nullable;

    private Integer length;

    private String defaultValue;

    private String pattern;

    private String comment;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isNullable() {
        return nullable;
    }

    @Override
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public Integer getLength() {
        return length;
    }

    @Override
    public void setLength(Integer length) {
        this.length = length;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }

    @Override
    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getPattern() {
        return pattern;
    }

    @Override
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    private String originalDbColumnName;

    private String type;

    private Integer originalLength;

    private Integer precision;

    private String relatedEntity;

    private String relationshipType;

    private boolean usefulColumn = true;

    @Override
    public String getOriginalDbColumnName() {
        return originalDbColumnName;
    }

    @Override
    public void setOriginalDbColumnName(String originalDbColumnName) {
        this.originalDbColumnName = originalDbColumnName;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Integer getOriginalLength() {
        return originalLength;
    }

    @Override
    public void setOriginalLength(Integer originalLength) {
        this.originalLength = originalLength;
    }

    @Override
    public Integer getPrecision() {
        return precision;
    }

    @Override
    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    @Override
    public String getRelatedEntity() {
        return relatedEntity;
    }

    @Override
    public void setRelatedEntity(String relatedEntity) {
        this.relatedEntity = relatedEntity;
    }

    @Override
    public String getRelationshipType() {
        return relationshipType;
    }

    @Override
    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    @Override
    public boolean isUsefulColumn() {
        return usefulColumn;
    }

    @Override
    public void setUsefulColumn(boolean usefulColumn) {
        this.usefulColumn = usefulColumn;
    }

    @Override
    public boolean sameMetacolumnAs(IMetadataColumn other) {
        return other != null && sameText(label, other.getLabel()) && sameText(talendType, other.getTalendType())
                && key == other.isKey() && nullable == other.isNullable() && sameText(defaultValue, other.getDefault())
                && sameText(pattern, other.getPattern()) && sameText(comment, other.getComment())
                && sameText(originalDbColumnName, other.getOriginalDbColumnName()) && sameText(type, other.getType())
                && java.util.Objects.equals(length, other.getLength())
                && java.util.Objects.equals(originalLength, other.getOriginalLength())
                && java.util.Objects.equals(precision, other.getPrecision()) && usefulColumn == other.isUsefulColumn();
    }

    private static boolean sameText(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public IMetadataColumn clone() {
        return clone(false);
    }

    @Override
    public IMetadataColumn clone(boolean withCustoms) {
        MetadataColumn copy = new MetadataColumn(label, talendType, key);
        if (withCustoms) {
            copy.setId(id);
        }
        copy.setNullable(nullable);
        copy.setLength(length);
        copy.setDefault(defaultValue);
        copy.setPattern(pattern);
        copy.setComment(comment);
        copy.setOriginalDbColumnName(originalDbColumnName);
        copy.setType(type);
        copy.setOriginalLength(originalLength);
        copy.setPrecision(precision);
        copy.setRelatedEntity(relatedEntity);
        copy.setRelationshipType(relationshipType);
        copy.setUsefulColumn(usefulColumn);
        return copy;
    }
}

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
}

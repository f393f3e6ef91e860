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
}

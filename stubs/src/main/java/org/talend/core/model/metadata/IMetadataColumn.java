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
}

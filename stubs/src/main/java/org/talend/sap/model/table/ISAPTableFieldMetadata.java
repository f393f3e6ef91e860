// Stand-in for the SAP connector library (over SAP JCo, not served): a field of a table or BW object.
package org.talend.sap.model.table;

import org.talend.sap.model.SAPType;

public interface ISAPTableFieldMetadata {

    String getName();

    String getBusinessName();

    String getBusinessDescription();

    Integer getLength();

    Integer getScale();

    boolean isKey();

    /** The table holding the field's allowed values, or null. */
    String getCheckTableName();

    SAPType getType();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): a field of a CDS view, with where it comes from.
package org.talend.sap.model.cds;

import org.talend.sap.model.SAPType;

public interface ISAPCDSViewField {

    String getName();

    String getDescription();

    Integer getOutputLength();

    Integer getOffset();

    Integer getScale();

    SAPType getType();

    String getTableName();

    String getTableFieldName();
}

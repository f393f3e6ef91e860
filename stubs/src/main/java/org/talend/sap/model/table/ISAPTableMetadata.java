// Stand-in for the SAP connector library (over SAP JCo, not served): a table with its fields.
package org.talend.sap.model.table;

import java.util.List;

public interface ISAPTableMetadata extends ISAPTable {

    List<? extends ISAPTableFieldMetadata> getFields();
}

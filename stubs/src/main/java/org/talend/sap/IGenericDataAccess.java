// Stand-in for the SAP connector library (over SAP JCo, not served): a reader of the rows of a BW object.
package org.talend.sap;

import org.talend.sap.model.table.ISAPTableData;

public interface IGenericDataAccess extends ISAPTableData {
}

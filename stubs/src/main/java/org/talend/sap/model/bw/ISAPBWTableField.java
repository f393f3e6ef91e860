// Stand-in for the SAP connector library (over SAP JCo, not served): a field of a BW object.
package org.talend.sap.model.bw;

import org.talend.sap.model.table.ISAPTableFieldMetadata;

public interface ISAPBWTableField extends ISAPTableFieldMetadata {
}

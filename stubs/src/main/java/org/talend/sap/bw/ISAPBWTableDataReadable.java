// Stand-in for the SAP connector library (over SAP JCo, not served): the rows of a BW object read by a request.
package org.talend.sap.bw;

import org.talend.sap.IGenericDataAccess;

public interface ISAPBWTableDataReadable extends IGenericDataAccess {
}

// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the rows of a BW object.
package org.talend.sap.model.bw.request;

import org.talend.sap.bw.ISAPBWTableDataReadable;
import org.talend.sap.exception.SAPException;

public interface ISAPDataStoreObjectRequest {

    void addField(String fieldName);

    ISAPDataStoreObjectRequest fetchSize(int rows);

    ISAPDataStoreObjectRequest maxRows(int rows);

    ISAPBWTableDataReadable readable() throws SAPException;
}

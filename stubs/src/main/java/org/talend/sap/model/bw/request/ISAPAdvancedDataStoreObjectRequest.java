// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the rows of an advanced DataStoreObject.
package org.talend.sap.model.bw.request;

import org.talend.sap.IGenericDataAccess;
import org.talend.sap.exception.SAPException;

public interface ISAPAdvancedDataStoreObjectRequest {

    void addField(String fieldName);

    IGenericDataAccess readable() throws SAPException;
}

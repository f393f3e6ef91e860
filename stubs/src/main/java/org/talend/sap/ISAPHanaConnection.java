// Stand-in for the SAP connector library (over SAP JCo, not served): a connection to the HANA database of a BW system.
package org.talend.sap;

import org.talend.sap.impl.service.SAPHanaBWMetadataService;

public interface ISAPHanaConnection {

    SAPHanaBWMetadataService getBWMetadataService();

    void close();
}

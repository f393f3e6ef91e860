// Stand-in for the SAP connector library (over SAP JCo, not served): a logged-on connection to an SAP system and its services.
package org.talend.sap;

import org.talend.sap.impl.service.SAPADSOService;
import org.talend.sap.impl.service.SAPBWMetadataService;
import org.talend.sap.impl.service.SAPBWService;
import org.talend.sap.impl.service.SAPBapiMetadataService;
import org.talend.sap.impl.service.SAPBapiService;
import org.talend.sap.impl.service.SAPCDSService;
import org.talend.sap.impl.service.SAPODPService;
import org.talend.sap.impl.service.SAPTableDataService;
import org.talend.sap.impl.service.SAPTableMetadataService;

public interface ISAPConnection {

    /** True when the system is a BW system on HANA. */
    boolean isHana();

    SAPTableMetadataService getTableMetadataService();

    SAPTableDataService getTableDataService();

    SAPBWMetadataService getBWMetadataService();

    SAPBWService getBWService();

    SAPADSOService getADSOService();

    SAPODPService getODPService();

    SAPCDSService getCDSService();

    SAPBapiMetadataService getBapiMetadataService();

    SAPBapiService getBapiService();

    void close();
}

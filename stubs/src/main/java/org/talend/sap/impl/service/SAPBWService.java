// Stand-in for the SAP connector library (over SAP JCo, not served): read requests of the rows of the BW objects of
// the stand-in SAP system.
package org.talend.sap.impl.service;

import org.talend.sap.bw.ISAPBWTableDataReadable;
import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.bw.request.SAPBWRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoCubeRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoObjectAttributeRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoObjectHierarchyRequest;
import org.talend.sap.impl.model.bw.request.SAPInfoObjectTextRequest;
import org.talend.sap.model.bw.request.ISAPAdvancedDataStoreObjectRequest;
import org.talend.sap.model.bw.request.ISAPDataStoreObjectRequest;

public class SAPBWService {

    private final SAPSystem system;

    public SAPBWService(SAPSystem system) {
        this.system = system;
    }

    public SAPBWRequest createInfoCubeRequest(String name) throws SAPException {
        return new SAPInfoCubeRequest(system.get(SAPBWMetadataService.INFO_CUBES, name));
    }

    public ISAPDataStoreObjectRequest createDataStoreObjectRequest(String name) throws SAPException {
        return new SAPBWRequest(system.get(SAPBWMetadataService.DATA_STORE_OBJECTS, name), "field", "row"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public ISAPAdvancedDataStoreObjectRequest createAdvancedDataStoreObjectRequest(String name) throws SAPException {
        return new SAPBWRequest(system.get(SAPADSOService.ADSOS, name), "field", "row"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public SAPBWRequest createInfoObjectTextRequest(String name) throws SAPException {
        return new SAPInfoObjectTextRequest(system.get(SAPBWMetadataService.INFO_OBJECTS, name));
    }

    public SAPBWRequest createInfoObjectAttributeRequest(String name) throws SAPException {
        return new SAPInfoObjectAttributeRequest(system.get(SAPBWMetadataService.INFO_OBJECTS, name));
    }

    public SAPBWRequest createInfoObjectHierarchyRequest(String name) throws SAPException {
        return new SAPInfoObjectHierarchyRequest(system.get(SAPBWMetadataService.INFO_OBJECTS, name));
    }

    public ISAPBWTableDataReadable getInfoObjectTextsReadable(SAPInfoObjectTextRequest request) throws SAPException {
        return request.readable();
    }

    public ISAPBWTableDataReadable getInfoObjectAttributesReadable(SAPInfoObjectAttributeRequest request) throws SAPException {
        return request.readable();
    }

    public ISAPBWTableDataReadable getInfoObjectHierarchyReadable(SAPInfoObjectHierarchyRequest request) throws SAPException {
        return request.readable();
    }
}

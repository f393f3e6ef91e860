// Stand-in for the SAP connector library (over SAP JCo, not served): the BAPI/RFC functions of the stand-in SAP
// system.
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.model.bapi.ISAPBapi;
import org.talend.sap.model.bapi.ISAPBapiMetadata;

/**
 * Searches and fetches BAPI/RFC functions from the SAPSystem's "functions" group, wrapping each
 * found object as SAPObject.Metadata.
 */
public class SAPBapiMetadataService {

    static final String FUNCTIONS = "functions"; //$NON-NLS-1$

    private final SAPSystem system;

    public SAPBapiMetadataService(SAPSystem system) {
        this.system = system;
    }

    public List<ISAPBapi> searchBapis(String nameCondition, String descriptionCondition) throws SAPException {
        List<ISAPBapi> bapis = new ArrayList<>();
        for (SAPObject object : system.search(FUNCTIONS, nameCondition, descriptionCondition)) {
            bapis.add(new SAPObject.Metadata(object));
        }
        return bapis;
    }

    public ISAPBapiMetadata getBapiMetadata(ISAPBapi bapi) throws SAPException {
        return getBapiMetadataByName(bapi.getName());
    }

    public ISAPBapiMetadata getBapiMetadataByName(String name) throws SAPException {
        return new SAPObject.Metadata(system.get(FUNCTIONS, name));
    }
}

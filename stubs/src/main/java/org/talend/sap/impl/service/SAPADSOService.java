// Stand-in for the SAP connector library (over SAP JCo, not served): the advanced DataStoreObjects of the stand-in
// SAP system, read as objects (their output) or as ODP data services (their input).
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.model.adso.ISAPADSO;
import org.talend.sap.model.adso.ISAPADSOMetadata;
import org.talend.sap.model.odp.ISAPDataService;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;

public class SAPADSOService {

    static final String ADSOS = "bw/AdvancedDataStoreObject"; //$NON-NLS-1$

    private final SAPSystem system;

    public SAPADSOService(SAPSystem system) {
        this.system = system;
    }

    public List<ISAPADSO> search(String nameCondition, String descriptionCondition) throws SAPException {
        return new ArrayList<ISAPADSO>(system.search(ADSOS, nameCondition, descriptionCondition));
    }

    public List<ISAPDataService> searchDataServices(String nameCondition) throws SAPException {
        List<ISAPDataService> services = new ArrayList<>();
        for (SAPObject object : system.search(ADSOS, nameCondition, null)) {
            services.add(new SAPObject.DataService(object));
        }
        return services;
    }

    public ISAPADSOMetadata getMetadataByName(String name) throws SAPException {
        return new SAPObject.Metadata(system.get(ADSOS, name));
    }

    public ISAPDataServiceMetadata getDataServiceMetadataByName(String name) throws SAPException {
        return new SAPObject.DataService(system.get(ADSOS, name));
    }
}

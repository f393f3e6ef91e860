// Stand-in for the SAP connector library (over SAP JCo, not served): the ODP data services (content extractors) of
// the stand-in SAP system.
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.model.odp.ISAPDataService;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;

public class SAPODPService {

    private static final String DATA_SERVICES = "odp"; //$NON-NLS-1$

    private final SAPSystem system;

    public SAPODPService(SAPSystem system) {
        this.system = system;
    }

    public List<ISAPDataService> searchDataServices(String nameCondition) throws SAPException {
        List<ISAPDataService> services = new ArrayList<>();
        for (SAPObject object : system.search(DATA_SERVICES, nameCondition, null)) {
            services.add(new SAPObject.DataService(object));
        }
        return services;
    }

    /** The data service of that name, or null when the system has none. */
    public ISAPDataServiceMetadata getDataServiceMetadataByName(String name) throws SAPException {
        SAPObject object = system.find(DATA_SERVICES, name);
        return object == null ? null : new SAPObject.DataService(object);
    }
}

// Stand-in for the SAP connector library (over SAP JCo, not served): the CDS views of the stand-in SAP system.
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.model.cds.ISAPCDSView;
import org.talend.sap.model.cds.ISAPCDSViewMetadata;

public class SAPCDSService {

    private static final String VIEWS = "cds"; //$NON-NLS-1$

    private final SAPSystem system;

    public SAPCDSService(SAPSystem system) {
        this.system = system;
    }

    /** The views matching the patterns; with withParamsOnly, only those that take parameters. */
    public List<ISAPCDSView> searchViews(String name, String description, boolean withParamsOnly) throws SAPException {
        List<ISAPCDSView> views = new ArrayList<>();
        for (SAPObject object : system.search(VIEWS, name, description)) {
            if (!withParamsOnly || !object.values("parameter").isEmpty()) { //$NON-NLS-1$
                views.add(new SAPObject.Metadata(object));
            }
        }
        return views;
    }

    public ISAPCDSViewMetadata getViewMetadata(String viewName) throws SAPException {
        return new SAPObject.Metadata(system.get(VIEWS, viewName));
    }
}

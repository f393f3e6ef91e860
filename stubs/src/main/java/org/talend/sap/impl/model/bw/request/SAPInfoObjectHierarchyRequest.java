// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the hierarchy of an InfoObject.
package org.talend.sap.impl.model.bw.request;

import org.talend.sap.impl.model.SAPObject;

public class SAPInfoObjectHierarchyRequest extends SAPBWRequest {

    public SAPInfoObjectHierarchyRequest(SAPObject object) {
        super(object, "hierarchy", "hierarchyRow"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

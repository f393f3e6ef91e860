// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the rows of an InfoCube.
package org.talend.sap.impl.model.bw.request;

import org.talend.sap.impl.model.SAPObject;

public class SAPInfoCubeRequest extends SAPBWRequest {

    public SAPInfoCubeRequest(SAPObject object) {
        super(object, "field", "row"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

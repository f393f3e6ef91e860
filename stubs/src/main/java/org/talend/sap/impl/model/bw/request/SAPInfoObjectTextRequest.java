// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the texts of an InfoObject.
package org.talend.sap.impl.model.bw.request;

import org.talend.sap.impl.model.SAPObject;

public class SAPInfoObjectTextRequest extends SAPBWRequest {

    public SAPInfoObjectTextRequest(SAPObject object) {
        super(object, "text", "textRow"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

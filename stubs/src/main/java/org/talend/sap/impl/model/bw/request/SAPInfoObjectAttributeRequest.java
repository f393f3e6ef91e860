// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the attributes of an InfoObject.
package org.talend.sap.impl.model.bw.request;

import org.talend.sap.impl.model.SAPObject;

public class SAPInfoObjectAttributeRequest extends SAPBWRequest {

    public SAPInfoObjectAttributeRequest(SAPObject object) {
        super(object, "attribute", "attributeRow"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

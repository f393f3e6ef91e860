// Stand-in for the SAP connector library (over SAP JCo, not served): a parameter of a CDS view.
package org.talend.sap.model.cds;

import org.talend.sap.model.SAPInternalType;
import org.talend.sap.model.SAPType;

public interface ISAPCDSViewParameter {

    String getName();

    Integer getLength();

    Integer getScale();

    SAPType getType();

    SAPInternalType getInternalType();
}

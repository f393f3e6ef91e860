// Stand-in for the SAP connector library (over SAP JCo, not served): a CDS view with its fields and parameters.
package org.talend.sap.model.cds;

import java.util.List;

public interface ISAPCDSViewMetadata extends ISAPCDSView {

    List<? extends ISAPCDSViewField> getFields();

    List<? extends ISAPCDSViewParameter> getParameters();
}

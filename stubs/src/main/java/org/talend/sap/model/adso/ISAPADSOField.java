// Stand-in for the SAP connector library (over SAP JCo, not served): a field of an advanced DataStoreObject.
package org.talend.sap.model.adso;

import org.talend.sap.model.SAPInternalType;
import org.talend.sap.model.SAPType;

public interface ISAPADSOField {

    String getName();

    String getDescription();

    SAPInternalType getInternalType();

    boolean isKey();

    Integer getLength();

    Integer getOutputLength();

    Integer getScale();

    SAPType getType();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): an InfoObject found by a search.
package org.talend.sap.model.bw;

import org.talend.sap.model.SAPInfoObjectType;

public interface ISAPInfoObject {

    String getName();

    String getDescription();

    SAPInfoObjectType getType();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): an InfoCube found by a search.
package org.talend.sap.model.bw;

import org.talend.sap.model.SAPInfoCubeType;

public interface ISAPInfoCube {

    String getName();

    String getDescription();

    SAPInfoCubeType getType();
}

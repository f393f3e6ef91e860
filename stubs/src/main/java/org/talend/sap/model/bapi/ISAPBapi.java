// Stand-in for the SAP connector library (over SAP JCo, not served): a BAPI/RFC function found by a search.
package org.talend.sap.model.bapi;

public interface ISAPBapi {

    String getName();

    String getDescription();
}

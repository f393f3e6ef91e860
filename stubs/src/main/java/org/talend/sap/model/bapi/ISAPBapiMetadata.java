// Stand-in for the SAP connector library (over SAP JCo, not served): a BAPI/RFC function with its parameters.
package org.talend.sap.model.bapi;

public interface ISAPBapiMetadata extends ISAPBapi {
}

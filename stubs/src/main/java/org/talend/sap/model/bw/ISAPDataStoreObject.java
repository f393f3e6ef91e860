// Stand-in for the SAP connector library (over SAP JCo, not served): a DataStoreObject found by a search.
package org.talend.sap.model.bw;

public interface ISAPDataStoreObject {

    String getName();

    String getDescription();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): an advanced DataStoreObject found by a search.
package org.talend.sap.model.adso;

public interface ISAPADSO {

    String getName();

    String getDescription();
}

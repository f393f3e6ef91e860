// Stand-in for the SAP connector library (over SAP JCo, not served): a CDS view found by a search.
package org.talend.sap.model.cds;

public interface ISAPCDSView {

    String getName();

    String getDescription();
}

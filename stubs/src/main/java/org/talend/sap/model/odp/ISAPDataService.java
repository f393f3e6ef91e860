// Stand-in for the SAP connector library (over SAP JCo, not served): an ODP data service (content extractor) found by a search.
package org.talend.sap.model.odp;

public interface ISAPDataService {

    String getName();

    String getDescription();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): a DataSource found by a search.
package org.talend.sap.model.bw;

import org.talend.sap.model.SAPDataSourceType;

public interface ISAPDataSource {

    String getName();

    String getDescription();

    SAPDataSourceType getType();

    String getSourceSystemName();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): an ODP data service with its fields.
package org.talend.sap.model.odp;

import java.util.List;

public interface ISAPDataServiceMetadata extends ISAPDataService {

    List<ISAPDataServiceField> getFields();
}

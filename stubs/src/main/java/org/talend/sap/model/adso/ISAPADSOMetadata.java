// Stand-in for the SAP connector library (over SAP JCo, not served): an advanced DataStoreObject with its fields.
package org.talend.sap.model.adso;

import java.util.List;

public interface ISAPADSOMetadata extends ISAPADSO {

    List<? extends ISAPADSOField> getFields();
}

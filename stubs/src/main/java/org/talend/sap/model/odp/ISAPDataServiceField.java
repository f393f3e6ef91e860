// Stand-in for the SAP connector library (over SAP JCo, not served): a field of an ODP data service, with the selections it allows.
package org.talend.sap.model.odp;

import org.talend.sap.model.SAPInternalType;
import org.talend.sap.model.SAPType;

public interface ISAPDataServiceField {

    String getName();

    String getDescription();

    SAPInternalType getInternalType();

    boolean isKey();

    Integer getLength();

    Integer getOutputLength();

    Integer getScale();

    SAPType getType();

    boolean isMandatoryForSelection();

    boolean canBeUsedForIntervalSelection();

    boolean canBeUsedForPatternSelection();

    boolean canBeUsedForSingleSelection();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): the kinds of InfoObjects.
package org.talend.sap.model;

public enum SAPInfoObjectType {
    CHARACTERISTIC,
    KEY_FIGURE,
    UNIT,
    TIME_CHARACTERISTIC
}

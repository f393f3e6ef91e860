// Stand-in for the SAP connector library (over SAP JCo, not served): the kinds of InfoCubes.
package org.talend.sap.model;

public enum SAPInfoCubeType {
    STANDARD,
    REAL_TIME,
    VIRTUAL
}

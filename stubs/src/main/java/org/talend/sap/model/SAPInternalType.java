// Stand-in for the SAP connector library (over SAP JCo, not served): the ABAP dictionary types of SAP fields.
package org.talend.sap.model;

public enum SAPInternalType {
    CHAR,
    NUMC,
    DATS,
    TIMS,
    DEC,
    CURR,
    QUAN,
    INT1,
    INT2,
    INT4,
    INT8,
    FLTP,
    STRG,
    RSTR,
    RAW,
    CLNT,
    LANG,
    UNIT,
    CUKY
}

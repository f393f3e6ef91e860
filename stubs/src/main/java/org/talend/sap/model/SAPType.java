// Stand-in for the SAP connector library (over SAP JCo, not served): the types of SAP fields and parameters (the JCo types).
package org.talend.sap.model;

public enum SAPType {
    CHAR,
    NUM,
    DATE,
    TIME,
    BCD,
    INT,
    INT1,
    INT2,
    INT8,
    FLOAT,
    DECF16,
    DECF34,
    STRING,
    XSTRING,
    BYTE
}

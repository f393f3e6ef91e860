// Stand-in for the SAP connector library (over SAP JCo, not served): the kinds of DataSources.
package org.talend.sap.model;

public enum SAPDataSourceType {
    TRANSACTION,
    MASTER_ATTRIBUTES,
    MASTER_TEXTS,
    HIERARCHY
}

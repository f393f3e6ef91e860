// Stand-in for the SAP connector library (over SAP JCo, not served): a table found by a search.
package org.talend.sap.model.table;

public interface ISAPTable {

    String getName();

    String getDescription();
}

// Stand-in for the SAP connector library (over SAP JCo, not served): rows read from the SAP system, walked with a cursor.
package org.talend.sap.model.table;

public interface ISAPTableData {

    int getRowCount();

    /** True when no row follows the current one (also before the first row of an empty result). */
    boolean isLastRow();

    void nextRow();

    /** The value of the current row in that column of the request. */
    String getString(int column);
}

// Stand-in for the SAP connector library (over SAP JCo, not served): reads the rows of a table of the stand-in SAP
// system.
package org.talend.sap.impl.service;

import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.impl.model.table.SAPRows;
import org.talend.sap.model.table.ISAPTableData;

public class SAPTableDataService {

    private final SAPSystem system;

    public SAPTableDataService(SAPSystem system) {
        this.system = system;
    }

    /**
     * The rows of the table projected on the columns, at most limit of them (all when limit is 0). The stand-in
     * system takes no where clause: a non-empty one fails.
     */
    public ISAPTableData getTableData(String tableName, List<String> columnNames, String whereClause, int limit)
            throws SAPException {
        if (whereClause != null && !whereClause.trim().isEmpty()) {
            throw new SAPException("The stand-in SAP system reads no table with a where clause: " + whereClause); //$NON-NLS-1$
        }
        SAPObject table = system.get(SAPTableMetadataService.TABLES, tableName);
        return SAPRows.project(table.fields("field"), table.rows("row"), columnNames, limit, tableName); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

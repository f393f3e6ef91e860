// Stand-in for the SAP connector library (over SAP JCo, not served): the tables of the stand-in SAP system.
package org.talend.sap.impl.service;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPSystem;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.model.table.ISAPTable;
import org.talend.sap.model.table.ISAPTableMetadata;

/**
 * Searches and fetches tables from the SAPSystem's "tables" group as SAPObject.Metadata; a lookup
 * by table object goes by its name.
 */
public class SAPTableMetadataService {

    static final String TABLES = "tables"; //$NON-NLS-1$

    private final SAPSystem system;

    public SAPTableMetadataService(SAPSystem system) {
        this.system = system;
    }

    public List<ISAPTable> searchTables(String nameCondition, String descriptionCondition) throws SAPException {
        List<ISAPTable> tables = new ArrayList<>();
        for (SAPObject object : system.search(TABLES, nameCondition, descriptionCondition)) {
            tables.add(new SAPObject.Metadata(object));
        }
        return tables;
    }

    public ISAPTableMetadata getTableMetadata(ISAPTable table) throws SAPException {
        return getTableMetadataByName(table.getName());
    }

    public ISAPTableMetadata getTableMetadataByName(String tableName) throws SAPException {
        return new SAPObject.Metadata(system.get(TABLES, tableName));
    }
}

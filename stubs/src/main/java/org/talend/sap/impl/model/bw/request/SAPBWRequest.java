// Stand-in for the SAP connector library (over SAP JCo, not served): a read request of the rows of a BW object of
// the stand-in SAP system: the fields added (all of them when none is), at most maxRows rows.
package org.talend.sap.impl.model.bw.request;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.model.SAPObject;
import org.talend.sap.impl.model.table.SAPRows;
import org.talend.sap.impl.model.table.SAPTableFieldMetadata;
import org.talend.sap.model.bw.request.ISAPAdvancedDataStoreObjectRequest;
import org.talend.sap.model.bw.request.ISAPDataStoreObjectRequest;

public class SAPBWRequest implements ISAPDataStoreObjectRequest, ISAPAdvancedDataStoreObjectRequest {

    private final SAPObject object;

    private final String fieldKey;

    private final String rowKey;

    private final List<String> fieldNames = new ArrayList<>();

    private int fetchSize;

    private int maxRows;

    /** A request of the rows of the object's rowKey lines, described by its fieldKey lines. */
    public SAPBWRequest(SAPObject object, String fieldKey, String rowKey) {
        this.object = object;
        this.fieldKey = fieldKey;
        this.rowKey = rowKey;
    }

    @Override
    public void addField(String fieldName) {
        fieldNames.add(fieldName);
    }

    /** The rows fetched per round trip; the stand-in system answers from memory, so it keeps the value only. */
    @Override
    public SAPBWRequest fetchSize(int rows) {
        this.fetchSize = rows;
        return this;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    @Override
    public SAPBWRequest maxRows(int rows) {
        this.maxRows = rows;
        return this;
    }

    @Override
    public SAPRows readable() throws SAPException {
        List<SAPTableFieldMetadata> fields = object.fields(fieldKey);
        List<String> names = fieldNames.isEmpty() ? SAPRows.names(fields) : fieldNames;
        return SAPRows.project(fields, object.rows(rowKey), names, maxRows, object.getName());
    }
}

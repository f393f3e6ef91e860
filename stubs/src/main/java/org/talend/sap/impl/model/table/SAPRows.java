// Stand-in for the SAP connector library (over SAP JCo, not served): rows read from the stand-in SAP system, walked
// with a cursor that starts before the first row.
package org.talend.sap.impl.model.table;

import java.util.ArrayList;
import java.util.List;

import org.talend.sap.bw.ISAPBWTableDataReadable;
import org.talend.sap.exception.SAPException;

public class SAPRows implements ISAPBWTableDataReadable {

    private final List<String[]> rows;

    private int cursor = -1;

    public SAPRows(List<String[]> rows) {
        this.rows = rows;
    }

    /**
     * The rows (values in the order of the fields) projected on the named fields, at most maxRows of them when
     * maxRows is above 0. A name that is no field fails, as the system refuses it.
     */
    public static SAPRows project(List<? extends SAPTableFieldMetadata> fields, List<String[]> rows, List<String> names,
            int maxRows, String objectName) throws SAPException {
        int[] indexes = new int[names.size()];
        for (int i = 0; i < names.size(); i++) {
            indexes[i] = -1;
            for (int f = 0; f < fields.size(); f++) {
                if (fields.get(f).getName().equalsIgnoreCase(names.get(i))) {
                    indexes[i] = f;
                }
            }
            if (indexes[i] < 0) {
                throw new SAPException("Field " + names.get(i) + " does not exist in " + objectName); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        List<String[]> projected = new ArrayList<>();
        for (String[] row : rows) {
            if (maxRows > 0 && projected.size() >= maxRows) {
                break;
            }
            String[] values = new String[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                values[i] = indexes[i] < row.length ? row[indexes[i]] : ""; //$NON-NLS-1$
            }
            projected.add(values);
        }
        return new SAPRows(projected);
    }

    /** The names of all the fields, in order. */
    public static List<String> names(List<? extends SAPTableFieldMetadata> fields) {
        List<String> names = new ArrayList<>();
        for (SAPTableFieldMetadata field : fields) {
            names.add(field.getName());
        }
        return names;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public boolean isLastRow() {
        return cursor >= rows.size() - 1;
    }

    @Override
    public void nextRow() {
        if (isLastRow()) {
            throw new IllegalStateException("No row after row " + cursor); //$NON-NLS-1$
        }
        cursor++;
    }

    @Override
    public String getString(int column) {
        if (cursor < 0) {
            throw new IllegalStateException("No current row: call nextRow first"); //$NON-NLS-1$
        }
        return rows.get(cursor)[column];
    }
}

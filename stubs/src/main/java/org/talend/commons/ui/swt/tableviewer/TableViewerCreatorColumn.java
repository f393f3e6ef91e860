// Stand-in for the host's table column: added to its table builder when made, with its title, share of the width,
// bean accessors and cell editor.
package org.talend.commons.ui.swt.tableviewer;

import org.eclipse.jface.viewers.CellEditor;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;

public class TableViewerCreatorColumn<B, V> extends TableViewerCreatorNotModifiable.Column<B, V> {

    private CellEditor cellEditor;

    public TableViewerCreatorColumn(TableViewerCreatorNotModifiable<B> tableViewerCreator) {
        tableViewerCreator.addColumn(this);
    }

    public void setCellEditor(CellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    public CellEditor getCellEditor() {
        return cellEditor;
    }
}

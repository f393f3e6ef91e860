// Stand-in for the host's table column: added to its table builder when made, with its title, share of the width,
// bean accessors and cell editor.
package org.talend.commons.ui.swt.tableviewer;

import org.eclipse.jface.viewers.CellEditor;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.ui.swt.tableviewer.tableeditor.CheckboxTableEditorContent;

public class TableViewerCreatorColumn<B, V> extends TableViewerCreatorNotModifiable.Column<B, V> {

    private CellEditor cellEditor;

    private CheckboxTableEditorContent tableEditorContent;

    public TableViewerCreatorColumn(TableViewerCreatorNotModifiable<B> tableViewerCreator) {
        tableViewerCreator.addColumn(this);
    }

    public void setCellEditor(CellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    public CellEditor getCellEditor() {
        return cellEditor;
    }

    /** Edits the column's cells with the content's editor (a check box for a boolean property). */
    public void setTableEditorContent(CheckboxTableEditorContent content) {
        this.tableEditorContent = content;
    }

    public CheckboxTableEditorContent getTableEditorContent() {
        return tableEditorContent;
    }
}

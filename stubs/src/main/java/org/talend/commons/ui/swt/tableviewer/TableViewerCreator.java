// Stand-in for the host's table builder with editable cells: the cells of modifiable columns are edited with the
// column's cell editor and written back to the row bean through its accessors.
package org.talend.commons.ui.swt.tableviewer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;

public class TableViewerCreator<B> extends TableViewerCreatorNotModifiable<B> {

    private boolean readOnly;

    public TableViewerCreator(Composite composite) {
        super(composite);
    }

    /** Whether no cell can be edited, whatever its column allows. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void init() {
        super.init();
        String[] properties = new String[columns.size()];
        CellEditor[] editors = new CellEditor[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            Column<B, ?> column = columns.get(i);
            properties[i] = column.getId() == null ? String.valueOf(i) : column.getId();
            editors[i] = column instanceof TableViewerCreatorColumn ? ((TableViewerCreatorColumn<B, ?>) column).getCellEditor() : null;
            if (editors[i] == null && isCheckbox(column)) {
                editors[i] = new CheckboxCellEditor(table);
            }
        }
        tableViewer.setColumnProperties(properties);
        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(new ICellModifier() {

            @Override
            public boolean canModify(Object element, String property) {
                Column<B, ?> column = column(property);
                return !readOnly && column != null && column.isModifiable() && column.getBeanPropertyAccessors() != null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object getValue(Object element, String property) {
                Column<B, ?> column = column(property);
                if (isCheckbox(column)) {
                    return Boolean.TRUE.equals(column.getBeanPropertyAccessors().get((B) element));
                }
                return text(element, columns.indexOf(column));
            }

            @SuppressWarnings("unchecked")
            @Override
            public void modify(Object element, String property, Object value) {
                Object row = element instanceof Item ? ((Item) element).getData() : element;
                ((IBeanPropertyAccessors<B, Object>) column(property).getBeanPropertyAccessors()).set((B) row, value);
                tableViewer.refresh(row);
            }
        });
    }

    private static boolean isCheckbox(Column<?, ?> column) {
        return column instanceof TableViewerCreatorColumn && ((TableViewerCreatorColumn<?, ?>) column).getTableEditorContent() != null;
    }

    private Column<B, ?> column(String property) {
        for (int i = 0; i < columns.size(); i++) {
            Column<B, ?> column = columns.get(i);
            if (property.equals(column.getId() == null ? String.valueOf(i) : column.getId())) {
                return column;
            }
        }
        return null;
    }
}

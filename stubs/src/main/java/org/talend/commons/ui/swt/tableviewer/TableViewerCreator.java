// Stand-in for the host's table builder with editable cells: the cells of modifiable columns are edited with the
// column's cell editor and written back to the row bean through its accessors.
package org.talend.commons.ui.swt.tableviewer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;

public class TableViewerCreator<B> extends TableViewerCreatorNotModifiable<B> {

    public TableViewerCreator(Composite composite) {
        super(composite);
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
        }
        tableViewer.setColumnProperties(properties);
        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(new ICellModifier() {

            @Override
            public boolean canModify(Object element, String property) {
                Column<B, ?> column = column(property);
                return column != null && column.isModifiable() && column.getBeanPropertyAccessors() != null;
            }

            @Override
            public Object getValue(Object element, String property) {
                return text(element, columns.indexOf(column(property)));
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

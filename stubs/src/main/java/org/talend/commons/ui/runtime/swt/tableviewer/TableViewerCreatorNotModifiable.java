// Stand-in for the host's table builder: a JFace table viewer over a list of row beans, one column per
// TableViewerCreatorColumn, each cell read through the column's bean accessors.
package org.talend.commons.ui.runtime.swt.tableviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;

public class TableViewerCreatorNotModifiable<B> {

    /** How the columns share the width of the table. */
    public enum LAYOUT_MODE {
        DEFAULT,
        FILL_HORIZONTAL,
        CONTINUOUS_CURRENT,
        NONE
    }

    /** One column: its title, id, share of the width and bean accessors. */
    public static class Column<B, V> {

        protected String title = ""; //$NON-NLS-1$

        protected String id;

        protected int weight = 10;

        protected int minimumWidth = 20;

        protected boolean modifiable;

        protected IBeanPropertyAccessors<B, V> beanPropertyAccessors;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void setMinimumWidth(int minimumWidth) {
            this.minimumWidth = minimumWidth;
        }

        public void setModifiable(boolean modifiable) {
            this.modifiable = modifiable;
        }

        public boolean isModifiable() {
            return modifiable;
        }

        public void setBeanPropertyAccessors(IBeanPropertyAccessors<B, V> accessors) {
            this.beanPropertyAccessors = accessors;
        }

        public IBeanPropertyAccessors<B, V> getBeanPropertyAccessors() {
            return beanPropertyAccessors;
        }
    }

    protected final Composite composite;

    protected final List<Column<B, ?>> columns = new ArrayList<>();

    protected Table table;

    protected TableViewer tableViewer;

    protected List<B> inputList = new ArrayList<>();

    private boolean checkboxInFirstColumn;

    private boolean borderVisible;

    private boolean columnsResizableByDefault = true;

    private LAYOUT_MODE layoutMode = LAYOUT_MODE.DEFAULT;

    public TableViewerCreatorNotModifiable(Composite composite) {
        this.composite = composite;
    }

    public void setCheckboxInFirstColumn(boolean checkboxInFirstColumn) {
        this.checkboxInFirstColumn = checkboxInFirstColumn;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }

    public void setColumnsResizableByDefault(boolean resizable) {
        this.columnsResizableByDefault = resizable;
    }

    public void setLayoutMode(LAYOUT_MODE layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void addColumn(Column<B, ?> column) {
        columns.add(column);
    }

    public Table createTable() {
        int style = SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
        if (borderVisible) {
            style |= SWT.BORDER;
        }
        if (checkboxInFirstColumn) {
            style |= SWT.CHECK;
        }
        table = new Table(composite, style);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        tableViewer = new TableViewer(table);
        return table;
    }

    /** Builds the columns, their providers and the layout; createTable must have run. */
    public void init() {
        if (table == null) {
            createTable();
        }
        TableLayout layout = new TableLayout();
        for (Column<B, ?> column : columns) {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(column.title);
            tableColumn.setResizable(columnsResizableByDefault);
            if (layoutMode == LAYOUT_MODE.FILL_HORIZONTAL) {
                layout.addColumnData(new ColumnWeightData(column.weight, column.minimumWidth, columnsResizableByDefault));
            } else {
                tableColumn.setWidth(Math.max(column.minimumWidth, column.weight * 5));
            }
        }
        if (layoutMode == LAYOUT_MODE.FILL_HORIZONTAL) {
            table.setLayout(layout);
        }
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewer.setLabelProvider(new RowLabelProvider());
        tableViewer.setInput(inputList);
    }

    public void setInputList(List<B> inputList) {
        this.inputList = inputList;
        if (tableViewer != null) {
            tableViewer.setInput(inputList);
        }
    }

    public List<B> getInputList() {
        return inputList;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public Table getTable() {
        return table;
    }

    public void refresh() {
        if (tableViewer != null) {
            tableViewer.refresh();
        }
    }

    /** The text of a cell: the value of the column's property of the row bean. */
    @SuppressWarnings("unchecked")
    protected String text(Object row, int index) {
        Column<B, ?> column = columns.get(index);
        if (column.beanPropertyAccessors == null) {
            return ""; //$NON-NLS-1$
        }
        Object value = column.beanPropertyAccessors.get((B) row);
        return value == null ? "" : String.valueOf(value); //$NON-NLS-1$
    }

    private class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            return text(element, columnIndex);
        }
    }
}

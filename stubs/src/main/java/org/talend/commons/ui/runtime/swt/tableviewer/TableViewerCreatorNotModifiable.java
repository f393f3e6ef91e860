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

    /** How a selected row is shown. */
    public enum SHOW_ROW_SELECTION {
        FULL,
        FIRST_CELL
    }

    /** One column: its title, id, share of the width and bean accessors. */
    public static class Column<B, V> {

        protected String title = ""; //$NON-NLS-1$

        protected String id;

        protected int weight = 10;

        protected int minimumWidth = 20;

        protected boolean modifiable;

        /** A fixed width in pixels; 0 to size the column by its weight. */
        protected int width;

        protected String toolTipHeader;

        /** The value shown for a row whose property is empty; null to show the property as it is. */
        protected String displayedValue;

        protected Object defaultInternalValue;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setToolTipHeader(String toolTipHeader) {
            this.toolTipHeader = toolTipHeader;
        }

        public void setDisplayedValue(String displayedValue) {
            this.displayedValue = displayedValue;
        }

        /** The value a new row gets for the column. */
        public void setDefaultInternalValue(Object defaultInternalValue) {
            this.defaultInternalValue = defaultInternalValue;
        }

        public Object getDefaultInternalValue() {
            return defaultInternalValue;
        }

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

    private boolean headerVisible = true;

    private boolean linesVisible = true;

    private boolean firstColumnMasked;

    private boolean triggerEditorActivate = true;

    private SHOW_ROW_SELECTION showLineSelection = SHOW_ROW_SELECTION.FULL;

    private boolean firstVisibleColumnIsSelection;

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        if (table != null) {
            table.setHeaderVisible(headerVisible);
        }
    }

    public void setLinesVisible(boolean linesVisible) {
        this.linesVisible = linesVisible;
        if (table != null) {
            table.setLinesVisible(linesVisible);
        }
    }

    /** Whether the first column is hidden (width 0), as a column only holding the row selection. */
    public void setFirstColumnMasked(boolean firstColumnMasked) {
        this.firstColumnMasked = firstColumnMasked;
    }

    /** Whether a click on a cell of a modifiable column starts its editor. */
    public void setTriggerEditorActivate(boolean triggerEditorActivate) {
        this.triggerEditorActivate = triggerEditorActivate;
    }

    public boolean isTriggerEditorActivate() {
        return triggerEditorActivate;
    }

    public void setShowLineSelection(SHOW_ROW_SELECTION showLineSelection) {
        this.showLineSelection = showLineSelection;
    }

    public SHOW_ROW_SELECTION getShowLineSelection() {
        return showLineSelection;
    }

    /** Whether clicking the first visible column selects its row rather than editing the cell. */
    public void setFirstVisibleColumnIsSelection(boolean firstVisibleColumnIsSelection) {
        this.firstVisibleColumnIsSelection = firstVisibleColumnIsSelection;
    }

    public boolean isFirstVisibleColumnIsSelection() {
        return firstVisibleColumnIsSelection;
    }

    /** Lays the table out again in its parent (after its rows or columns changed). */
    public void layout() {
        if (table != null && !table.isDisposed()) {
            table.getParent().layout(true, true);
        }
    }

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
        table.setHeaderVisible(headerVisible);
        table.setLinesVisible(linesVisible);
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
            tableColumn.setToolTipText(column.toolTipHeader);
            tableColumn.setResizable(columnsResizableByDefault);
            if (layoutMode == LAYOUT_MODE.FILL_HORIZONTAL) {
                layout.addColumnData(new ColumnWeightData(column.weight, column.minimumWidth, columnsResizableByDefault));
            } else {
                tableColumn.setWidth(column.width > 0 ? column.width : Math.max(column.minimumWidth, column.weight * 5));
            }
        }
        if (layoutMode == LAYOUT_MODE.FILL_HORIZONTAL) {
            table.setLayout(layout);
        }
        if (firstColumnMasked && table.getColumnCount() > 0) {
            table.getColumn(0).setWidth(0);
            table.getColumn(0).setResizable(false);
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
        if ((value == null || "".equals(value)) && column.displayedValue != null) { //$NON-NLS-1$
            return column.displayedValue;
        }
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

// Stand-in for the host's schema editor view: a title and a table of the columns of the schema (one row a column,
// the row's data the column).
package org.talend.core.ui.metadata.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.core.model.metadata.IMetadataColumn;

public class MetadataTableEditorView {

    private final Composite mainComposite;

    private final MetadataTableEditor editor;

    private final boolean readOnly;

    private final boolean labelVisible;

    private Table table;

    /**
     * This stub ignores the toolbarVisible argument and never builds a toolbar, unlike the host's
     * view, which adds its editing toolbar when that argument is true.
     */
    public MetadataTableEditorView(Composite parent, int style, MetadataTableEditor editor, boolean readOnly,
            boolean toolbarVisible, boolean labelVisible, boolean initGraphicsComponents) {
        this.mainComposite = new Composite(parent, style);
        this.mainComposite.setLayout(new GridLayout());
        this.editor = editor;
        this.readOnly = readOnly;
        this.labelVisible = labelVisible;
        if (initGraphicsComponents) {
            initGraphicComponents();
        }
    }

    public void initGraphicComponents() {
        if (labelVisible) {
            new Label(mainComposite, SWT.NONE).setText(editor.getTitleName() == null ? "" : editor.getTitleName()); //$NON-NLS-1$
        }
        table = new Table(mainComposite, SWT.FULL_SELECTION | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(true);
        for (String title : new String[] { "Column", "Key", "Type" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(100);
        }
        for (IMetadataColumn column : editor.getMetadataTable().getListColumns()) {
            TableItem row = new TableItem(table, SWT.NONE);
            row.setText(new String[] { column.getLabel(), String.valueOf(column.isKey()), String.valueOf(column.getTalendType()) });
            row.setData(column);
        }
    }

    public Composite getMainComposite() {
        return mainComposite;
    }

    public Table getTable() {
        return table;
    }
}

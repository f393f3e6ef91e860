// Stand-in for the host's schema editor view over a stored metadata table: a table of its columns (one row a column)
// built with the table builder, the cells of each configured column read and written through the column's
// properties; no toolbar (the host's add, remove and move buttons).
package org.talend.core.ui.metadata.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreatorColumn;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;

public class MetadataEmfTableEditorView {

    protected final Composite mainComposite;

    protected MetadataEmfTableEditor metadataEditor;

    protected boolean readOnly;

    protected final boolean labelVisible;

    protected String currentDbms;

    protected boolean showDbTypeColumn;

    protected boolean showDbTypeColumnForceReadOnly;

    protected boolean showTalendTypeColumn = true;

    protected boolean showDbColumnName;

    protected boolean dbColumnNameWritable;

    private TableViewerCreator<MetadataColumn> tableViewerCreator;

    private final Runnable tableChanged = this::refreshInput;

    public MetadataEmfTableEditorView(Composite parentComposite, int mainCompositeStyle, MetadataEmfTableEditor metadataEditor,
            boolean readOnly, boolean toolbarVisible, boolean labelVisible, boolean initGraphicsComponents) {
        mainComposite = new Composite(parentComposite, mainCompositeStyle);
        mainComposite.setLayout(new GridLayout());
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.readOnly = readOnly;
        this.labelVisible = labelVisible;
        setMetadataEditor(metadataEditor);
        if (initGraphicsComponents) {
            initGraphicComponents();
        }
    }

    /** The dbms id of the type mapping the db types come from. */
    public void setCurrentDbms(String currentDbms) {
        this.currentDbms = currentDbms;
    }

    public String getCurrentDbms() {
        return currentDbms;
    }

    public void setShowDbTypeColumn(boolean show, boolean forceReadOnly, boolean dbTypeWritable) {
        this.showDbTypeColumn = show;
        this.showDbTypeColumnForceReadOnly = forceReadOnly || !dbTypeWritable;
    }

    public void setShowTalendTypeColumn(boolean show) {
        this.showTalendTypeColumn = show;
    }

    public void setShowDbColumnName(boolean show, boolean writable) {
        this.showDbColumnName = show;
        this.dbColumnNameWritable = writable;
    }

    public void initGraphicComponents() {
        if (labelVisible && metadataEditor != null) {
            new Label(mainComposite, SWT.NONE).setText(metadataEditor.getTitleName() == null ? "" : metadataEditor.getTitleName()); //$NON-NLS-1$
        }
        tableViewerCreator = new TableViewerCreator<MetadataColumn>(mainComposite);
        setTableViewerCreatorOptions(tableViewerCreator);
        Table table = tableViewerCreator.createTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        createColumns(tableViewerCreator, table);
        tableViewerCreator.init();
        tableViewerCreator.setReadOnly(readOnly);
        refreshInput();
    }

    protected void setTableViewerCreatorOptions(TableViewerCreator<MetadataColumn> newTableViewerCreator) {
    }

    /**
     * Only the name, db column name, type, db type, length, precision and comment columns are
     * made. The host view also has columns such as key, nullable, default and pattern, where key
     * and nullable are check boxes.
     */
    protected void createColumns(TableViewerCreator<MetadataColumn> creator, Table table) {
        configureNameColumn(creator);
        if (showDbColumnName) {
            configureDbColumnName(creator);
        }
        configureTypeColumns(creator);
        configureLengthColumn(creator);
        column(creator, "Precision", "precision", 60, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean.getPrecision();
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                bean.setPrecision(toInt(value));
            }
        }, true);
        column(creator, "Comment", "comment", 150, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean.getComment();
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                bean.setComment(String.valueOf(value));
            }
        }, true);
    }

    protected void configureNameColumn(TableViewerCreator<MetadataColumn> creator) {
        column(creator, "Column", "label", 120, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean.getLabel();
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                bean.setLabel(String.valueOf(value));
            }
        }, true);
    }

    protected void configureDbColumnName(TableViewerCreator<MetadataColumn> creator) {
        column(creator, "Db Column", "name", 120, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean.getName();
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                bean.setName(String.valueOf(value));
            }
        }, dbColumnNameWritable);
    }

    /**
     * Both type columns take free text through a text cell editor, and currentDbms is never read
     * to list the db types. The host offers each type from a combo box, with the db types taken
     * from the mapping of the current dbms.
     */
    protected void configureTypeColumns(TableViewerCreator<MetadataColumn> creator) {
        if (showTalendTypeColumn) {
            column(creator, "Type", "talendType", 100, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

                @Override
                public Object get(MetadataColumn bean) {
                    return bean.getTalendType();
                }

                @Override
                public void set(MetadataColumn bean, Object value) {
                    bean.setTalendType(String.valueOf(value));
                }
            }, true);
        }
        if (showDbTypeColumn) {
            column(creator, "Db Type", "sourceType", 100, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

                @Override
                public Object get(MetadataColumn bean) {
                    return bean.getSourceType();
                }

                @Override
                public void set(MetadataColumn bean, Object value) {
                    bean.setSourceType(String.valueOf(value));
                }
            }, !showDbTypeColumnForceReadOnly);
        }
    }

    protected void configureLengthColumn(TableViewerCreator<MetadataColumn> creator) {
        column(creator, "Length", "length", 60, new IBeanPropertyAccessors<MetadataColumn, Object>() { //$NON-NLS-1$ //$NON-NLS-2$

            @Override
            public Object get(MetadataColumn bean) {
                return bean.getLength();
            }

            @Override
            public void set(MetadataColumn bean, Object value) {
                bean.setLength(toInt(value));
            }
        }, true);
    }

    /** Adds a column of that title, id and width, edited with a text editor when modifiable. */
    protected TableViewerCreatorColumn<MetadataColumn, Object> column(TableViewerCreator<MetadataColumn> creator, String title,
            String id, int width, IBeanPropertyAccessors<MetadataColumn, Object> accessors, boolean modifiable) {
        TableViewerCreatorColumn<MetadataColumn, Object> column = new TableViewerCreatorColumn<MetadataColumn, Object>(creator);
        column.setTitle(title);
        column.setId(id);
        column.setWidth(width);
        column.setBeanPropertyAccessors(accessors);
        column.setModifiable(modifiable);
        if (modifiable && creator.getTable() != null) {
            column.setCellEditor(new TextCellEditor(creator.getTable()));
        }
        return column;
    }

    private static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMetadataEditor(MetadataEmfTableEditor metadataEditor) {
        if (this.metadataEditor != null) {
            this.metadataEditor.removeTableChangedListener(tableChanged);
        }
        this.metadataEditor = metadataEditor;
        if (metadataEditor != null) {
            metadataEditor.addTableChangedListener(tableChanged);
        }
        refreshInput();
    }

    public MetadataEmfTableEditor getMetadataEditor() {
        return metadataEditor;
    }

    private void refreshInput() {
        if (tableViewerCreator != null && tableViewerCreator.getTable() != null && !tableViewerCreator.getTable().isDisposed()) {
            boolean hasTable = metadataEditor != null && metadataEditor.getMetadataTable() != null;
            tableViewerCreator.setInputList(hasTable ? metadataEditor.getMetadataTable().getColumns() : new java.util.ArrayList<>());
        }
    }

    public TableViewerCreator<MetadataColumn> getTableViewerCreator() {
        return tableViewerCreator;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (tableViewerCreator != null) {
            tableViewerCreator.setReadOnly(readOnly);
        }
    }

    public Composite getMainComposite() {
        return mainComposite;
    }
}

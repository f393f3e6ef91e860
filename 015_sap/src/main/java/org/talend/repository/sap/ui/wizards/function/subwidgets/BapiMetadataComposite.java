/*
 * Editor panel for the schema of one SAP function table. A left navigator lists the function
 * unit's input tables when input is true, or its output tables otherwise. The right side shows the
 * selected table's columns in an EMF table editor, with a button that rebuilds those columns from
 * the function's parameter tree. The constructor only builds widgets, so initializeForm must be
 * called afterwards to fill the navigator, bind the editor and add the navigator listener. The
 * metadataTable field is the shared current table: navigator selection, the retrieve button and
 * addMetadataTable all change it, and initMetadataForm points the editor and name label at it.
 */
package org.talend.repository.sap.ui.wizards.function.subwidgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreatorColumn;
import org.talend.commons.ui.swt.tableviewer.tableeditor.CheckboxTableEditorContent;
import org.talend.commons.utils.data.bean.IBeanPropertyAccessors;
import org.talend.core.model.metadata.MetadataTalendType;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.metadata.editor.MetadataEmfTableEditor;
import org.talend.core.ui.metadata.editor.MetadataEmfTableEditorView;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.sap.i18n.Messages;

public class BapiMetadataComposite extends Composite {

    /**
     * Total form width, split into a 125-pixel navigator and a 525-pixel right side.
     */
    private static final int WIDTH_GRIDDATA_PIXEL = 650;

    protected static final int WIDTH_BUTTON_PIXEL = 100;

    protected static final int HEIGHT_BUTTON_PIXEL = 30;

    private Label nameLabel;

    private MetadataEmfTableEditor metadataEditor;

    private MetadataEmfTableEditorView tableEditorView;

    private Button retreiveSchemaButton;

    private Table tableNavigator;

    private ConnectionItem connectionItem;

    private MetadataTable metadataTable;

    /**
     * Collects every table created through addMetadataTable during this session.
     */
    private List<MetadataTable> newTableList = new ArrayList<MetadataTable>();

    private SAPFunctionUnit functionUnit;

    /**
     * Selects the input side (input tables and input parameter root) when true, otherwise the
     * output side (tables and output root).
     */
    private boolean input;

    public BapiMetadataComposite(Composite parent, SAPFunctionUnit functionUnit, MetadataTable metadatTable, boolean input) {
        super(parent, SWT.NONE);
        this.functionUnit = functionUnit;
        this.metadataTable = metadatTable;
        this.input = input;
        layoutForm();
        addFields();
    }

    private void layoutForm() {
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        setLayout(layout);
    }

    private void addFields() {
        /* navigator */
        int leftCompositeWidth = 125;
        int rightCompositeWidth = WIDTH_GRIDDATA_PIXEL - leftCompositeWidth;

        int headerCompositeHeight = 80;
        int tableSettingsCompositeHeight = 15;

        int tableCompositeHeight = 200;
        // Worked value: 80 + 15 + 200 = 295 pixels, used as the height of both panes.
        int height = headerCompositeHeight + tableSettingsCompositeHeight + tableCompositeHeight;

        Composite mainComposite = Form.startNewDimensionnedGridLayout(this, 2, leftCompositeWidth + rightCompositeWidth, height);
        mainComposite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        mainComposite.setLayoutData(gridData);

        SashForm sash = new SashForm(mainComposite, SWT.NONE);
        GridData sashData = new GridData(GridData.FILL_BOTH);
        sash.setLayoutData(sashData);

        Composite leftComposite = Form.startNewDimensionnedGridLayout(sash, 1, leftCompositeWidth, height);
        Composite rightComposite = Form.startNewDimensionnedGridLayout(sash, 1, rightCompositeWidth, height);

        // A 2:7 weight ratio gives the navigator about two ninths of the sash width and the editor
        // the rest.
        sash.setWeights(new int[] { 2, 7 });

        addTreeNavigator(leftComposite, leftCompositeWidth, height);

        Composite composite = new Composite(rightComposite, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Name: "); //$NON-NLS-1$

        nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        retreiveSchemaButton = new Button(composite, SWT.NONE);
        gridData = new GridData(SWT.END, SWT.CENTER, true, false);
        retreiveSchemaButton.setLayoutData(gridData);
        retreiveSchemaButton.setText(Messages.getString("BapiMetadataComposite.button.retreiveSchema")); //$NON-NLS-1$

        /*
         * main
         */
        Group groupMetaData = Form.createGroup(rightComposite, 1,
                Messages.getString("BapiMetadataComposite.group.Schema"), tableCompositeHeight); //$NON-NLS-1$

        Composite compositeMetaData = Form.startNewGridLayout(groupMetaData, 1);
        Composite compositeTable = Form.startNewDimensionnedGridLayout(compositeMetaData, 1, rightCompositeWidth,
                tableCompositeHeight);
        compositeTable.setLayout(new FillLayout());

        // Created with an empty name; the real table is bound later in initMetadataForm.
        metadataEditor = new MetadataEmfTableEditor(""); //$NON-NLS-1$

        SAPMetadataEmfTableEditorView tableEditorView = new SAPMetadataEmfTableEditorView(compositeTable);
        this.tableEditorView = tableEditorView;

        // Uses the same "sap_id" dbms id that createMetadatColumn uses for type mapping, so the
        // shown types match the generated columns.
        tableEditorView.setCurrentDbms("sap_id"); //$NON-NLS-1$
        tableEditorView.setShowDbTypeColumn(false, false, false);
        tableEditorView.setShowDbColumnName(false, false);
        tableEditorView.initGraphicComponents();
        tableEditorView.setMetadataEditor(metadataEditor);

        retreiveSchemaButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Asks for confirmation first, because a confirmed refresh clears every existing
                // column of the current table and discards any edits to them.
                boolean doit = MessageDialog.openConfirm(getShell(),
                        Messages.getString("SAPTableForm.refreshTable.confirm"),
                        Messages.getString("SAPTableForm.refreshTable.message"));
                if (doit) {
                    metadataTable.getColumns().clear();
                    SAPFunctionParameter rootParam = null;
                    if (input) {
                        rootParam = functionUnit.getParamData().getInputRoot();
                    } else {
                        rootParam = functionUnit.getParamData().getOutputRoot();
                    }
                    EList<SAPFunctionParameter> children = rootParam.getChildren();
                    // index counts the columns added so far, and tableLabels collects every label
                    // already produced. Both are passed to validateColumnName for each new column.
                    int index = 0;
                    List<String> tableLabels = new ArrayList<String>();
                    for (SAPFunctionParameter param : children) {
                        String type = param.getType();
                        // A table named "SINGLE_PARAM" gathers every scalar child of the root and
                        // skips structure and table children. Example: root children A (string), S
                        // (structure), B (int) give column A at index 0 and column B at index 1.
                        if ("SINGLE_PARAM".equals(metadataTable.getName())) {
                            if (("structure".equals(type) || "table".equals(type))) {
                                continue;
                            }
                            MetadataColumn column = createMetadatColumn(param, index, tableLabels);
                            column.setTable(metadataTable);
                            metadataTable.getColumns().add(column);
                            index++;
                        } else if (param.getName().equals(metadataTable.getName())) {
                            if ("structure".equals(type) || "table".equals(type)) {
                                for (SAPFunctionParameter childParam : param.getChildren()) {
                                    MetadataColumn column = createMetadatColumn(childParam, index, tableLabels);
                                    column.setTable(metadataTable);
                                    metadataTable.getColumns().add(column);
                                    index++;
                                }
                            } else {
                                MetadataColumn column = createMetadatColumn(param, index, tableLabels);
                                column.setTable(metadataTable);
                                metadataTable.getColumns().add(column);
                                index++;
                            }
                            break;
                        }
                    }
                    // Re-binds the editor so the rebuilt columns and the table label are shown.
                    initMetadataForm();
                }
            }
        });
    }

    /**
     * get name,label,sourceType,talendType,Length.
     * 
     * @param param
     */
    private MetadataColumn createMetadatColumn(SAPFunctionParameter param, int index, List<String> existingLabels) {
        // Keeps the raw parameter name as the column name but uses a validated label. The SAP type
        // is kept as the source type, and the Talend type is the default mapping for that type
        // under "sap_id". The string length is parsed to a long, with null giving 0; a non-numeric
        // length throws NumberFormatException.
        MetadataColumn column = ConnectionFactory.eINSTANCE.createMetadataColumn();
        column.setName(param.getName());

        String label = MetadataToolHelper.validateColumnName(param.getName(), index, existingLabels);
        // Records the new label in the caller's list so that later columns in the same refresh are
        // checked against it.
        existingLabels.add(label);

        column.setLabel(label);
        column.setSourceType(param.getType());

        String dbmsId = "sap_id"; //$NON-NLS-1$
        String javaType = MetadataTalendType.getMappingTypeRetriever(dbmsId).getDefaultSelectedTalendType(param.getType());
        column.setTalendType(javaType);
        column.setLength(param.getLength() == null ? 0 : Long.parseLong(param.getLength()));
        return column;
    }

    /**
     * Ensures that the fields are correctly initialized.
     */
    public void initializeForm() {
        // The navigator must be filled first, because it picks a default current table when none
        // was given, and initMetadataForm reads that table.
        initTreeNavigatorNodes();
        initMetadataForm();
        addFieldsListeners();
    }

    /**
     * 
     * Allows to set the form as read only.
     * 
     * @param readOnly
     */
    public void adaptReadOnly(boolean readOnly) {
        tableEditorView.setReadOnly(readOnly);
        retreiveSchemaButton.setEnabled(!readOnly);
        retreiveSchemaButton.setEnabled(!readOnly);
    }

    /**
     * When no table was passed in, the last table in the list becomes current. Labels are sorted
     * alphabetically, and each item carries the first table found with its label, so tables with
     * the same label share one table object. The item whose label equals the current table's label
     * is selected.
     */
    private void initTreeNavigatorNodes() {
        List<MetadataTable> initTables = null;
        if (input) {
            initTables = functionUnit.getInputTables();
        } else {
            initTables = functionUnit.getTables();
        }
        if (!initTables.isEmpty() && metadataTable == null) {
            this.metadataTable = initTables.get(initTables.size() - 1);
        }
        // Clears old items so that repeated calls, such as from addMetadataTable, do not add
        // duplicate rows.
        tableNavigator.removeAll();
        List<String> tablenames = new ArrayList<String>();
        for (MetadataTable t : initTables) {
            tablenames.add(t.getLabel());
        }

        /* add tables */

        String[] allTableLabel = tablenames.toArray(new String[0]);
        Arrays.sort(allTableLabel);
        for (String element : allTableLabel) {
            TableItem subItem = new TableItem(tableNavigator, SWT.NONE);
            subItem.setText(element);
            for (MetadataTable table : initTables) {
                if (element.equals(table.getLabel())) {
                    subItem.setData(table);
                    break;
                }
            }
            if (element.equals(metadataTable.getLabel())) {
                tableNavigator.setSelection(subItem);
            }
        }
    }

    /**
     * Requires a non-null metadataTable. It points the editor at that table, relayouts the viewer
     * and shows the table label.
     */
    private void initMetadataForm() {
        metadataEditor.setMetadataTable(metadataTable);
        tableEditorView.getTableViewerCreator().layout();
        nameLabel.setText(metadataTable.getLabel());
    }

    /**
     * Always appends the new table to the function unit's tables list, whatever the input flag is.
     * It gives the table a repository id and a label from the list size: with two existing tables,
     * the new one is labelled "metadata3". It then rebuilds the navigator and shows the new table
     * as current.
     */
    protected void addMetadataTable() {
        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        metadataTable = ConnectionFactory.eINSTANCE.createMetadataTable();
        functionUnit.getTables().add(metadataTable);
        newTableList.add(metadataTable);
        metadataTable.setId(factory.getNextId());
        metadataTable.setLabel("metadata" + functionUnit.getTables().size()); //$NON-NLS-1$
        initTreeNavigatorNodes();
        initMetadataForm();
    }

    /**
     * Builds a headerless, borderless single-column table inside a scrolled composite. With width
     * 125, the scroller hint is 137 pixels wide and the column is 245 pixels wide.
     */
    private void addTreeNavigator(Composite parent, int width, int height) {

        Group group = Form.createGroup(parent, 1, Messages.getString("SAPTableForm.navigatorTree"), height); //$NON-NLS-1$

        ScrolledComposite scrolledCompositeFileViewer = new ScrolledComposite(group, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledCompositeFileViewer.setExpandHorizontal(true);
        scrolledCompositeFileViewer.setExpandVertical(true);
        GridData gridData1 = new GridData(GridData.FILL_BOTH);
        gridData1.widthHint = width + 12;
        gridData1.heightHint = height;
        gridData1.horizontalSpan = 2;
        scrolledCompositeFileViewer.setLayoutData(gridData1);
        TableViewerCreator tableViewerCreator = new TableViewerCreator(scrolledCompositeFileViewer);
        tableViewerCreator.setHeaderVisible(false);
        tableViewerCreator.setColumnsResizableByDefault(false);
        tableViewerCreator.setBorderVisible(false);
        tableViewerCreator.setLinesVisible(false);

        tableViewerCreator.setLayoutMode(TableViewerCreatorNotModifiable.LAYOUT_MODE.NONE);
        tableViewerCreator.setCheckboxInFirstColumn(false);
        tableViewerCreator.setFirstColumnMasked(false);
        tableViewerCreator.setTriggerEditorActivate(false);
        tableNavigator = tableViewerCreator.createTable();
        tableNavigator.setLayoutData(new GridData(GridData.FILL_BOTH));
        TableColumn tableColumn = new TableColumn(tableNavigator, SWT.NONE);
        tableColumn.setWidth(width + 120);

        scrolledCompositeFileViewer.setContent(tableNavigator);
        scrolledCompositeFileViewer.setSize(width + 12, height);
    }

    protected void addFieldsListeners() {

        // Ignores events with an empty selection. Otherwise it makes the table stored on the first
        // selected item current and refreshes the editor.
        tableNavigator.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (tableNavigator.getSelection().length == 0) {
                    return;
                }
                TableItem tableItem = tableNavigator.getSelection()[0];
                metadataTable = (MetadataTable) tableItem.getData();
                initMetadataForm();
            }
        });
    }

    /**
     * Getter for connection.
     * 
     * @return the connection
     */
    protected SAPConnection getConnection() {
        return (SAPConnection) connectionItem.getConnection();
    }

    /**
     * Table editor view with a reduced column set: a blank 15-pixel lead column, name, optional db
     * column name, the type columns and length.
     */
    class SAPMetadataEmfTableEditorView extends MetadataEmfTableEditorView {

        public static final String ID_COLUMN_UNTRANSCODE = "ID_COLUMN_UNTRANSCODE"; //$NON-NLS-1$

        public SAPMetadataEmfTableEditorView(Composite parentComposite) {
            super(parentComposite, SWT.NONE, null, false, true, false, false);
        }

        protected void createColumns(TableViewerCreator<MetadataColumn> tableViewerCreator, final Table table) {
            tableViewerCreator.setReadOnly(readOnly);

            // Narrow untitled column that, together with setFirstVisibleColumnIsSelection(true),
            // serves as the row-selection handle.
            TableViewerCreatorColumn column = new TableViewerCreatorColumn(tableViewerCreator);
            column.setTitle("");
            column.setDefaultInternalValue(""); //$NON-NLS-1$
            column.setWidth(15);

            configureNameColumn(tableViewerCreator);

            if (showDbColumnName) {
                configureDbColumnName(tableViewerCreator);
            }

            configureTypeColumns(tableViewerCreator);
            configureLengthColumn(tableViewerCreator);
        }

        /**
         * Checkbox column bound to the column's nullable flag. It uses the key string itself as
         * title and tooltip, and can be edited only when the view is not read-only.
         */
        protected void configureTransposeColumn(TableViewerCreator<MetadataColumn> tableViewerCreator) {
            TableViewerCreatorColumn column = new TableViewerCreatorColumn(tableViewerCreator);

            String transposeTitle = "SAPTableForm.TransposeTitle";
            column.setTitle(transposeTitle);
            column.setToolTipHeader(transposeTitle);

            column.setId(ID_COLUMN_UNTRANSCODE);

            column.setBeanPropertyAccessors(new IBeanPropertyAccessors<MetadataColumn, Boolean>() {

                public Boolean get(MetadataColumn bean) {
                    // Maps the primitive nullable flag to Boolean.TRUE or Boolean.FALSE for the
                    // checkbox editor.
                    return bean.isNullable() ? Boolean.TRUE : Boolean.FALSE;
                }

                public void set(MetadataColumn bean, Boolean value) {
                    bean.setNullable(value);
                }
            });
            column.setModifiable(!isReadOnly());
            column.setWidth(56);
            column.setDisplayedValue(""); //$NON-NLS-1$

            final CheckboxTableEditorContent transposeCheckbox = new CheckboxTableEditorContent();
            transposeCheckbox.setToolTipText(transposeTitle);
            column.setTableEditorContent(transposeCheckbox);
        }

        protected void setTableViewerCreatorOptions(TableViewerCreator<MetadataColumn> newTableViewerCreator) {
            // Highlights the full row when a line is selected.
            newTableViewerCreator.setShowLineSelection(TableViewerCreatorNotModifiable.SHOW_ROW_SELECTION.FULL);
            newTableViewerCreator.setFirstVisibleColumnIsSelection(true);
        }
    }
}

/*
 * Builds the wizard page that lists the SAP tables stored in a connection, shows the fields of the
 * chosen one and previews its data. A navigator table on the left holds one item per stored table,
 * each carrying its MetadataTable as item data. Selecting an item sets selectedTable, which
 * initMetadataForm renders into the field editor and the preview grid. Making the form visible
 * rebuilds the navigator, the field view and the read-only state, in that order. The refresh,
 * preview and remove buttons all act on selectedTable through the shared SAPClientManager, which
 * is connected on demand from the original-value connection derived from tempConnection.
 */
package org.talend.repository.sap.ui.wizards.saptable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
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
import org.talend.commons.ui.swt.dialogs.ErrorDialogWidthDetailArea;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPTable;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.util.BWTableHelper;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.repository.sap.ui.wizards.AbstractSAPForm;
import org.talend.repository.sap.ui.wizards.widgetsmodel.SAPTableFieldModel;
import org.talend.repository.sap.ui.wizards.widgetsmodel.SAPTableMetadataTableView;
import org.talend.sap.exception.SAPException;
import org.talend.sap.model.bw.ISAPBWTableField;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.table.ISAPTableData;
import org.talend.sap.model.table.ISAPTableFieldMetadata;
import org.talend.sap.model.table.ISAPTableMetadata;

/**
 * Represents the UI to create, see or edit an SAP Table.
 *
 */
public class SAPTableForm extends AbstractSAPForm {

    /**
     * Table whose fields and preview are on screen; null means nothing is selected, in which case
     * an empty placeholder is shown and refresh and preview do nothing.
     */
    protected MetadataTable selectedTable;

    /**
     * Tables read from tempConnection when the navigator was last rebuilt; the remove handler
     * drops deleted tables here as well, so this list stays in step with the navigator.
     */
    protected List<? extends MetadataTable> initTables;

    private SAPTableFieldModel tableFieldModel;

    private SAPTableMetadataTableView metadataTableView;

    private Button refreshTableBtn;

    private Button refreshPreviewBtn;

    private Button removeTableBtn;

    private Label currentTableNameLabel;

    protected Table tableNavigator;

    /**
     * Preview grid laid out transposed: each row is one field of selectedTable, column 0 holds the
     * field label and each later column holds one fetched data record.
     */
    protected Table preivewTable;

    private IWizardPage wizardPage;

    /**
     * Shared connection holder used for the metadata refresh, the BW table type checks and the
     * data preview; it may be unconnected until one of those actions first needs it.
     */
    protected SAPClientManager clientManager;

    /**
     * Width in pixels given to every data column of the preview; column 0 keeps its own width of
     * 100.
     */
    protected int previewColumnWith = 60;

    protected SAPTableForm(Composite parent, IWizardPage page, SAPClientManager clientManager,
            SAPConnection tempConnection, MetadataTable repTable) {
        super(parent, tempConnection, SWT.NONE);
        this.wizardPage = page;
        this.clientManager = clientManager;
        this.selectedTable = repTable;
        setupForm();
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void addFields() {
        // Fixed sizes give a total height of 30 + 210 + 150 + 30 = 420 and a right pane width of
        // 750 - 125 = 625.
        int leftCompositeWidth = 125;
        int rightCompositeWidth = 750 - leftCompositeWidth;
        int headerHight = 30;
        int currentTableHeight = 210;
        int previewTableHeight = 150;
        int height = headerHight + currentTableHeight + previewTableHeight + 30;
        Composite mainComposite = Form.startNewDimensionnedGridLayout(this, 2, 750, height);
        mainComposite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        mainComposite.setLayoutData(gridData);
        SashForm sash = new SashForm(mainComposite, SWT.NONE);
        GridData sashData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        sash.setLayoutData(sashData);
        Composite leftComposite = Form.startNewDimensionnedGridLayout(sash, 1, leftCompositeWidth, height);
        Composite rightComposite = Form
                .startNewDimensionnedGridLayout(sash, 1, rightCompositeWidth, height);
        // The left navigator gets one fifth of the horizontal sash and the right pane gets four
        // fifths.
        sash.setWeights(new int[] { 1, 4 });
        addTreeNavigator(leftComposite, leftCompositeWidth, height);
        SashForm rightSash = new SashForm(rightComposite, SWT.VERTICAL);
        sashData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        rightSash.setLayoutData(sashData);
        Group currentTableGroup = Form.createGroup(rightSash, 1, Messages.getString("SAPTableForm.groupCurrentTable"),
                currentTableHeight);
        Composite headerComposite = new Composite(currentTableGroup, SWT.NONE);
        headerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        headerComposite.setLayout(new GridLayout(3, false));
        Label nameLabel = new Label(headerComposite, SWT.NONE);
        nameLabel.setText(Messages.getString("SAPTableForm.currentTableName"));
        currentTableNameLabel = new Label(headerComposite, SWT.NONE);
        GridData tableNameData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        tableNameData.minimumWidth = 250;
        currentTableNameLabel.setLayoutData(tableNameData);
        refreshTableBtn = new Button(headerComposite, SWT.NONE);
        refreshTableBtn.setText(Messages.getString("SAPTableForm.refreshTable"));
        Composite compositeTable = Form.startNewDimensionnedGridLayout(currentTableGroup, 1, rightCompositeWidth, 20);
        compositeTable.setLayout(new FillLayout());
        tableFieldModel = new SAPTableFieldModel();
        metadataTableView = new SAPTableMetadataTableView(compositeTable, tableFieldModel,
                SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        // The field view is told the BW table type of the client manager, so clientManager must
        // already be set when this runs.
        metadataTableView.setBwTableType(this.clientManager.getBwTableType());
        metadataTableView.setCurrentDbms("sap_id"); //$NON-NLS-1$
        metadataTableView.setShowDbTypeColumn(true, true, true);
        metadataTableView.setShowDbColumnName(true, false);
        metadataTableView.initGraphicComponents();

        Group previewGroup = Form.createGroup(rightSash, 1, Messages.getString("SAPTableForm.preview"), 50);
        refreshPreviewBtn = new Button(previewGroup, SWT.NONE);
        refreshPreviewBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        refreshPreviewBtn.setText(Messages.getString("SAPTableForm.refreshPreview"));
        preivewTable = new Table(previewGroup, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        preivewTable.setHeaderVisible(true);
        preivewTable.setLinesVisible(true);
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        gridData.minimumHeight = 20;
        gridData.heightHint = 100;
        preivewTable.setLayoutData(gridData);
        // The single initial column holds the field labels; data columns are added later by
        // doDataPreview as needed.
        TableColumn previewColumn = new TableColumn(preivewTable, SWT.NONE);
        previewColumn.setWidth(100);
        rightSash.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The current-table group and the preview group share the vertical space in a 4 to 3
        // ratio.
        rightSash.setWeights(new int[] { 4, 3 });
    }

    private void addTreeNavigator(Composite parent, int width, int height) {
        Group group = Form.createGroup(parent, 1, Messages.getString("SAPTableForm.navigatorTree"), height);
        ScrolledComposite scrolledCompositeFileViewer = new ScrolledComposite(group, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledCompositeFileViewer.setExpandHorizontal(true);
        scrolledCompositeFileViewer.setExpandVertical(true);
        GridData gridData1 = new GridData(GridData.FILL_BOTH);
        // The viewport is the pane width plus 12, here 137, while the column below is width plus
        // 120, here 245, so long table labels can be scrolled horizontally.
        gridData1.widthHint = width + 12;
        gridData1.heightHint = height;
        gridData1.horizontalSpan = 2;
        scrolledCompositeFileViewer.setLayoutData(gridData1);
        final TableViewerCreator tableViewerCreator = new TableViewerCreator(scrolledCompositeFileViewer);
        tableViewerCreator.setHeaderVisible(false);
        tableViewerCreator.setColumnsResizableByDefault(false);
        tableViewerCreator.setBorderVisible(false);
        tableViewerCreator.setLinesVisible(false);
        tableViewerCreator.setLayoutMode(TableViewerCreatorNotModifiable.LAYOUT_MODE.NONE);
        tableViewerCreator.setCheckboxInFirstColumn(false);
        tableViewerCreator.setFirstColumnMasked(false);
        tableViewerCreator.setTriggerEditorActivate(false);

        // Each item in this table carries its MetadataTable as data, set in initTreeNavigatorNodes
        // and read back by the selection, refresh and remove handlers.
        tableNavigator = tableViewerCreator.createTable();
        tableNavigator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        TableColumn tableColumn = new TableColumn(tableNavigator, SWT.NONE);
        tableColumn.setWidth(width + 120);

        scrolledCompositeFileViewer.setContent(tableNavigator);
        scrolledCompositeFileViewer.setSize(width + 12, height);
        removeTableBtn = new Button(group, SWT.NONE);
        removeTableBtn.setText(Messages.getString("SAPTableForm.removeTableBtn"));
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The navigator is rebuilt first because it may choose a default selectedTable, which
        // initMetadataForm then displays and adaptFormToReadOnly uses to enable preview.
        if (visible) {
            initTreeNavigatorNodes();
            initMetadataForm();
            adaptFormToReadOnly();
        }
    }

    @SuppressWarnings("unchecked")
    private void initMetadataForm() {
        // Existing rows are cleared, not removed, and reused below, so the grid keeps its item and
        // column count between calls.
        preivewTable.clearAll();
        MetadataTable tableDetailToShow = null;
        if (selectedTable != null) {
            tableDetailToShow = selectedTable;
            int rowSize = selectedTable.getColumns().size();
            String[][] values = new String[rowSize][1];
            // Resets the label column width in case the grid was resized; data columns are left as
            // doDataPreview last set them.
            preivewTable.getColumn(0).setWidth(100);
            int itemCount = preivewTable.getItemCount();
            for (int rowCount = 0; rowCount < selectedTable.getColumns().size(); rowCount++) {
                MetadataColumn column = selectedTable.getColumns().get(rowCount);
                values[rowCount][0] = column.getLabel();
                TableItem tableItem = null;
                // Reuses an existing row when there is one and creates a row only past the current
                // count, so a table with 5 fields on a grid holding 3 rows reuses rows 0 to 2 and
                // adds rows 3 and 4.
                if (rowCount < itemCount) {
                    tableItem = preivewTable.getItem(rowCount);
                } else {
                    tableItem = new TableItem(preivewTable, SWT.NONE);
                }
                tableItem.setText(values[rowCount]);
            }
        } else {
            // With no selection, an empty SAPTable with blank name and label stands in so the name
            // label and field view show nothing instead of stale data.
            SAPTable emptyTable = ConnectionFactory.eINSTANCE.createSAPTable();
            tableDetailToShow = emptyTable;
            emptyTable.setLabel(""); //$NON-NLS-1$
            emptyTable.setName(""); //$NON-NLS-1$
        }
        String labelName = tableDetailToShow.getName();
        // For InfoObject BW tables the inner type is added to the shown name unless it is null or
        // BASIC, so a table named A with inner type T is labelled "A (T)".
        if ("InfoObject".equals(this.clientManager.getBwTableType()) && tableDetailToShow instanceof SAPBWTable) {
            String innerType = ((SAPBWTable) tableDetailToShow).getInnerIOType();
            if (innerType != null && !innerType.equals("BASIC")) {
                labelName += " (" + innerType + ")";
            }
        }
        currentTableNameLabel.setText(labelName);
        // The field view is bound again to the model on each call, so it always shows the columns
        // of tableDetailToShow.
        tableFieldModel.setMetadataTable(tableDetailToShow);
        metadataTableView.setMetadataEditor(tableFieldModel);
        metadataTableView.getTableViewerCreator().layout();
    }

    protected void initTreeNavigatorNodes() {
        // The navigator is rebuilt from the connection each time the form is shown, so its
        // contents always match tempConnection.
        initTables = MetaTableHelper.getTables(tempConnection, true);
        // When nothing was chosen yet, the last table in the list becomes the default selection.
        if (!initTables.isEmpty() && selectedTable == null) {
            selectedTable = initTables.get(initTables.size() - 1);
        }
        tableNavigator.removeAll();
        for (MetadataTable element : initTables) {
            EMap<String, String> properties = element.getAdditionalProperties();
            // Tables marked in their additional properties with the SAP content extractor content
            // type are kept out of the navigator and so cannot be selected or removed here.
            String partitionKey = properties.get(IRepositoryNode.EProperties.CONTENT_TYPE.name());
            if (ERepositoryObjectType.METADATA_SAP_CONTENT_EXTRACTOR.name().equals(partitionKey)) {
                continue;
            }
            TableItem subItem = new TableItem(tableNavigator, SWT.NONE);
            subItem.setText(element.getLabel());
            subItem.setData(element);
            // Items are matched to the selection by label, not by identity, so a table with the
            // same label as selectedTable is highlighted. selectedTable is not null here because a
            // non-empty list gave it a default above.
            if (element.getLabel().equals(selectedTable.getLabel())) {
                tableNavigator.setSelection(subItem);
            }
        }

    }

    @Override
    protected void addUtilsButtonListeners() {
        refreshTableBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (selectedTable == null) {
                    return;
                }
                try {
                    // Only the AdvancedDataStoreObject BW type needs the extra HANA connection.
                    boolean isNeedHana = "AdvancedDataStoreObject".equals(clientManager.getBwTableType());
                    // The client is connected before the confirmation dialog appears: when no
                    // remote connection exists a full init runs, otherwise only a missing HANA
                    // connection is added.
                    if (clientManager.getSAPRemoteConnection() == null) {
                        final SAPConnection originalValueConnection = OtherConnectionContextUtils
                                .getOriginalValueConnection(tempConnection, null, false);
                        clientManager.init(originalValueConnection, isNeedHana);
                    } else {
                        if (isNeedHana && clientManager.getHanaConnection() == null) {
                            final SAPConnection originalValueConnection = OtherConnectionContextUtils
                                    .getOriginalValueConnection(tempConnection, null, false);
                            clientManager.initHana(originalValueConnection);
                        }
                    }
                    boolean doit = MessageDialog.openConfirm(getShell(),
                            Messages.getString("SAPTableForm.refreshTable.confirm"),
                            Messages.getString("SAPTableForm.refreshTable.message"));
                    if (doit) {
                        List<ISAPTableFieldMetadata> tablesFieldMetadata = new ArrayList<ISAPTableFieldMetadata>();
                        Object tableMetadataByName = null;
                        String innerIOType = null;
                        // A null BW table type means a plain SAP table, read by name; any other
                        // type is looked up as a BW object.
                        if (clientManager.getBwTableType() == null) {
                            tableMetadataByName = clientManager.getTableMetadataByName(selectedTable.getName());
                            tablesFieldMetadata.addAll(((ISAPTableMetadata) tableMetadataByName).getFields());
                        } else {
                            // The BW object is taken from the current navigator item rather than
                            // from selectedTable, and its category is stored on the client before
                            // the detail lookup that may use it.
                            SAPBWTable selectedBWTable = (SAPBWTable) tableNavigator.getItem(tableNavigator.getSelectionIndex()).getData();
                            clientManager.setCategory(selectedBWTable.getCategory());
                            tableMetadataByName = clientManager.getBWTableDetailByName(selectedBWTable,
                                    clientManager.getBwTableType());
                            // InfoObject, ADSO, other BW types
                            if (clientManager.getBwTableType().equals("InfoObject")) {
                                innerIOType = selectedBWTable.getInnerIOType();
                                List<ISAPBWTableField> list = clientManager.getInfoObjectInnerTypeMetadata(
                                        (ISAPInfoObjectDetail) tableMetadataByName, innerIOType);
                                tablesFieldMetadata.addAll(list);
                            } else if (clientManager.getBwTableType().equals("AdvancedDataStoreObject")) {
                                List<ISAPTableFieldMetadata> list = clientManager.getAdvancedDataStoreObjectDetail(selectedBWTable.getName());
                                tablesFieldMetadata.addAll(list);
                            } else {
                                // Other BW types have their fields read through reflection on the
                                // detail object's getFields method.
                                List<ISAPBWTableField> list = (List<ISAPBWTableField>) BWTableHelper.invokeMethod(
                                        tableMetadataByName, "getFields"); //$NON-NLS-1$
                                tablesFieldMetadata.addAll(list);
                            }
                        }
                        // The stored table is overwritten and redisplayed only if the lookup
                        // returned at least one field; an empty result leaves the existing
                        // metadata as it was.
                        if (!tablesFieldMetadata.isEmpty()) {
                            MetaTableHelper.setEMFTableFields(null, selectedTable, clientManager.getBwTableType(),
                                    innerIOType, clientManager.getCategory(), tableMetadataByName, null,
                                    tablesFieldMetadata, null);
                            initMetadataForm();
                        }
                    }
                } catch (SAPException e1) {
                    // Any SAPException from connecting or looking up metadata is shown with its
                    // full stack trace, and the form keeps its previous state.
                    new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", Messages //$NON-NLS-1$
                            .getString("SAPForm.checkFailure"), ExceptionUtils.getFullStackTrace(e1)); //$NON-NLS-1$
                }
            }
        });

        refreshPreviewBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                doDataPreview();
            }
        });

        removeTableBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                final TableItem[] selection = tableNavigator.getSelection();
                if (selection.length == 0) {
                    return;
                }

                boolean openConfirm = MessageDialog.openConfirm(getShell(), Messages.getString("SAPTableForm.confirm"),
                        Messages.getString("SAPTableForm.detete_table"));
                if (!openConfirm) {
                    return;
                }

                // Collects the navigator index and model of each selected item and tracks the
                // highest index, which decides what gets selected after the removal.
                List<MetadataTable> modelToRemove = new ArrayList<MetadataTable>();
                int[] indices = new int[selection.length];
                int lastIndex = 0;
                for (int i = 0; i < selection.length; i++) {
                    indices[i] = tableNavigator.indexOf(selection[i]);
                    lastIndex = Math.max(lastIndex, indices[i]);
                    modelToRemove.add((MetadataTable) selection[i].getData());
                }
                // The item just after the highest removed one is selected when it exists: with 5
                // items and index 1 removed, lastIndex becomes 2 and 2 < 5, so item 2 is chosen.
                lastIndex++;
                int itemCount = tableNavigator.getItemCount();
                if (itemCount > lastIndex) {
                    // nothing to do
                } else {
                    // no item after the removed ones: select the last one that is kept
                    lastIndex = itemCount - 1;
                    Set<String> indexes = new HashSet<String>();
                    for (int index : indices) {
                        indexes.add(String.valueOf(index));
                    }
                    while (indexes.contains(String.valueOf(lastIndex))) {
                        lastIndex--;
                    }
                }

                // The new selection is set by index before the removal, so it names an item that
                // survives. When none survive, the form has no table and turns read-only.
                if (lastIndex >= 0) {
                    tableNavigator.select(lastIndex);
                    selectedTable = (MetadataTable) tableNavigator.getItem(lastIndex).getData();
                } else {
                    selectedTable = null;
                    setReadOnly(true);
                }
                tableNavigator.remove(indices);

                // The deleted tables are dropped from the local list and from the connection
                // model, then the field view is refreshed for the new selection.
                initTables.removeAll(modelToRemove);
                MetaTableHelper.removeMetadataTables(tempConnection, modelToRemove, clientManager.getBwTableType());
                initMetadataForm();
                // With nothing left selected there is nothing to remove, so the button is
                // disabled.
                if (tableNavigator.getSelection().length == 0) {
                    removeTableBtn.setEnabled(false);
                }
            }

        });
    }

    protected void doDataPreview() {
        if (selectedTable == null) {
            return;
        }
        try {
            // Before each preview, every data column is blanked and given width 0, so columns a
            // shorter result does not refill stay hidden.
            for (int i = 1; i < preivewTable.getColumnCount(); i++) {
                preivewTable.getColumn(i).setText(""); //$NON-NLS-1$
                preivewTable.getColumn(i).setWidth(0);
            }
            // Connects the client only if there is no remote connection; unlike the table refresh,
            // no HANA connection is requested here.
            if (clientManager.getSAPRemoteConnection() == null) {
                final SAPConnection originalValueConnection = OtherConnectionContextUtils
                        .getOriginalValueConnection(tempConnection, null, false);
                this.clientManager.init(originalValueConnection);
            }

            ISAPTableData tableData = this.clientManager.getTableData(selectedTable);
            int rowSize = selectedTable.getColumns().size();
            IPreferenceStore preferenceStore = CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore();
            // The row limit defaults to 50 only when no preference store exists, and is then
            // capped by the rows actually returned: a limit of 50 with 12 rows gives 12 data
            // columns, so columnSize is 13.
            int previewLimit = 50;
            if (preferenceStore != null) {
                previewLimit = preferenceStore.getInt("previewLimit"); //$NON-NLS-1$
            }
            previewLimit = Math.min(previewLimit, tableData.getRowCount());
            int columnSize = previewLimit + 1;

            // Rows are indexed by field and columns by record, with column 0 left unset so that
            // setText keeps the field label written by initMetadataForm, since SWT skips null
            // entries.
            String[][] values = new String[rowSize][columnSize];// include header
            // Reading stops at the limit or when the data reports its last row, whichever comes
            // first.
            for (int columnCount = 1; !tableData.isLastRow() && columnCount <= previewLimit; columnCount++) {
                tableData.nextRow();
                for (int rowCount = 0; rowCount < selectedTable.getColumns().size(); rowCount++) {
                    String valueOf = tableData.getString(rowCount);
                    // The literal string "null" is shown as an empty cell.
                    values[rowCount][columnCount] = "null".equals(valueOf) ? "" : valueOf; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            TableColumn[] columns = preivewTable.getColumns();
            // Existing data columns are widened again and extra columns are created only when the
            // record count exceeds what the grid already has.
            for (int i = 1; i < columnSize; i++) {
                if (i < columns.length) {
                    columns[i].setWidth(previewColumnWith);
                } else {
                    TableColumn column = new TableColumn(preivewTable, SWT.NONE);
                    column.setWidth(previewColumnWith);
                }
            }

            // A columnSize of 1 means no records were read, so the grid is left as it is and the
            // user is told there is no preview data.
            if (columnSize > 1) {
                int itemCount = preivewTable.getItemCount();
                for (int rowCount = 0; rowCount < selectedTable.getColumns().size(); rowCount++) {
                    TableItem tableItem = null;
                    if (rowCount < itemCount) {
                        tableItem = preivewTable.getItem(rowCount);
                    } else {
                        tableItem = new TableItem(preivewTable, SWT.NONE);
                    }
                    tableItem.setText(values[rowCount]);
                }
            } else {
                MessageDialog.openInformation(getShell(), Messages.getString("SAPForm.previewMessage"), //$NON-NLS-1$ 
                        Messages.getString("SAPForm.noPreviewData")); //$NON-NLS-1$

            }
        } catch (SAPException e1) {
            new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", //$NON-NLS-1$
                    Messages.getString("SAPForm.checkFailure"), ExceptionUtils.getFullStackTrace(e1)); //$NON-NLS-1$
        }

    }

    /**
     * Clears any error status on the wizard page; the returned false is not used by the callers in
     * this document.
     */
    protected boolean checkFieldsValue() {
        updateStatus(IStatus.OK, null);
        return false;
    }

    @Override
    protected void addFieldsListeners() {
        tableNavigator.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (tableNavigator.getSelection().length == 0) {
                    return;
                }
                // Only the first selected item becomes selectedTable, even when several items are
                // selected for removal.
                selectedTable = (MetadataTable) tableNavigator.getSelection()[0].getData();
                initMetadataForm();
                // The remove button is turned back on by a selection only when the form is
                // editable, matching adaptFormToReadOnly.
                if (!isReadOnly()) {
                    removeTableBtn.setEnabled(true);
                }
            }
        });
        currentTableNameLabel.addControlListener(new ControlListener() {

            public void controlMoved(ControlEvent e) {
            }

            // Each resize of the table-name label resets the page status to OK through
            // checkFieldsValue.
            public void controlResized(ControlEvent e) {
                checkFieldsValue();

            }
        });
    }

    @Override
    protected void adaptFormToReadOnly() {
        refreshTableBtn.setEnabled(!isReadOnly());
        removeTableBtn.setEnabled(!isReadOnly());
        metadataTableView.setReadOnly(isReadOnly());
        // Preview is disabled for the DataSource BW type; for every other type it is enabled only
        // while a table is selected.
        if (!"DataSource".equals(this.clientManager.getBwTableType())) {
            if (selectedTable == null) {
                refreshPreviewBtn.setEnabled(false);
            } else {
                refreshPreviewBtn.setEnabled(true);
            }
        } else {
            refreshPreviewBtn.setEnabled(false);
        }
    }

}

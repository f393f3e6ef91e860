/*
 * Shows the ODP content extractors of a temporary SAP connection in a form with two panes. A left
 * list holds every table whose CONTENT_TYPE property marks it as a content extractor, and a right
 * pane shows the selected extractor's name and its columns. Each time the form becomes visible it
 * rebuilds the list, redraws the detail and applies the read-only state. Three buttons act on the
 * shared selectedTable field: one opens a read-only schema dialog, one reloads the fields from
 * SAP, and one removes the chosen extractors from the list, the local table list and the
 * connection. Selecting a row in the list changes selectedTable, and initMetadataForm then redraws
 * the right pane from it.
 */
package org.talend.repository.sap.ui.wizards.odp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.talend.commons.ui.command.CommandStackForComposite;
import org.talend.commons.ui.runtime.swt.tableviewer.TableViewerCreatorNotModifiable;
import org.talend.commons.ui.swt.dialogs.ErrorDialogWidthDetailArea;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.tableviewer.TableViewerCreator;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.ConvertionHelper;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPTable;
import org.talend.core.model.process.INode;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.ui.metadata.dialog.MetadataDialog;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.repository.sap.ui.wizards.AbstractSAPForm;
import org.talend.repository.sap.ui.wizards.widgetsmodel.SAPTableFieldModel;
import org.talend.repository.sap.ui.wizards.widgetsmodel.SAPTableMetadataTableView;
import org.talend.sap.exception.SAPException;
import org.talend.sap.model.odp.ISAPDataServiceField;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;

public class SAPODPForm extends AbstractSAPForm {

    /**
     * The extractor whose details are shown. It can be null, and then an empty placeholder table
     * is displayed. It is set by the constructor, by list selection, by the remove handler, or by
     * initTreeNavigatorNodes picking a default.
     */
    protected MetadataTable selectedTable;

    /**
     * All tables of the temporary connection, reloaded on every show, including tables that the
     * list filters out because they are not content extractors.
     */
    protected List<? extends MetadataTable> initTables;

    private SAPTableFieldModel tableFieldModel;

    private SAPTableMetadataTableView metadataTableView;

    private Button detailedSchemaBtn;

    private Button refreshContentExtractorBtn;

    private Button removeContentExtractorBtn;

    private Label currentContentExtractorNameLabel;

    protected Table tableNavigator;

    private IWizardPage wizardPage;

    /**
     * Used to reach SAP for field refreshes and to read the BW table type used for labels and
     * removal.
     */
    protected SAPClientManager clientManager;

    /** Table: constants. */
    protected int previewColumnWith = 60;

    /**
     * SAPODPForm constructor comment.
     * 
     * @param parent
     */
    protected SAPODPForm(Composite parent, IWizardPage page, SAPClientManager clientManager, SAPConnection tempConnection,
            MetadataTable repTable) {
        super(parent, tempConnection, SWT.NONE);
        this.wizardPage = page;

        this.clientManager = clientManager;
        this.selectedTable = repTable;

        // The fields are assigned before setupForm so that any hook it triggers can already use
        // clientManager and selectedTable.
        setupForm();
    }

    /**
     * Initialize method.
     */
    protected void initialize() {
    }

    /**
     * Add later GUI fields.
     */
    protected void addFields() {

        // Layout numbers: the left pane is 125 wide and the right pane 750 - 125 = 625. The height
        // is 30 + 210 + 150 + 30 = 420.
        int leftCompositeWidth = 125;

        int rightCompositeWidth = 750 - leftCompositeWidth;

        int headerHight = 30;

        int currentTableHeight = 210;

        int previewTableHeight = 150;
        
        int height = headerHight + currentTableHeight + previewTableHeight + 30;

        Composite mainComposite = Form.startNewDimensionnedGridLayout(this, 2, 750, height);
        mainComposite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        mainComposite.setLayoutData(gridData);

        SashForm sash = new SashForm(mainComposite, SWT.NONE);
        GridData sashData = new GridData(GridData.FILL_BOTH);
        sash.setLayoutData(sashData);

        Composite leftComposite = Form.startNewDimensionnedGridLayout(sash, 1, leftCompositeWidth, height);

        /**
         * Right parts
         */
        Composite rightComposite = Form.startNewDimensionnedGridLayout(sash, 1, rightCompositeWidth, height);
        // Weights 1 and 3 give the navigator a quarter of the sash width and the detail pane three
        // quarters.
        sash.setWeights(new int[] { 1, 3 });

        addTreeNavigator(leftComposite, leftCompositeWidth, height);

        SashForm rightSash = new SashForm(rightComposite, SWT.VERTICAL);

        sashData = new GridData(GridData.FILL_BOTH);
        rightSash.setLayoutData(sashData);

        /**
         * current table part
         */
        Group currentTableGroup = Form.createGroup(rightSash, 1,
                Messages.getString("SAPODPForm.groupCurrentContentExtractor"), currentTableHeight); //$NON-NLS-1$

        Composite headerComposite = new Composite(currentTableGroup, SWT.NONE);
        headerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Four columns put the caption, the extractor name and both buttons in a single row.
        headerComposite.setLayout(new GridLayout(4, false));

        Label name = new Label(headerComposite, SWT.NONE);
        name.setText(Messages.getString("SAPODPForm.currentContentExtractorName")); //$NON-NLS-1$

        currentContentExtractorNameLabel = new Label(headerComposite, SWT.NONE);
        GridData tableNameData = new GridData(SWT.BEGINNING,
                SWT.CENTER, true, false);
        // A minimum of 250 keeps room for long extractor names, including the InfoObject type
        // suffix added in initMetadataForm.
        tableNameData.minimumWidth = 250;
        currentContentExtractorNameLabel.setLayoutData(tableNameData);

        detailedSchemaBtn = new Button(headerComposite, SWT.NONE);
        detailedSchemaBtn.setText(Messages.getString("SAPODPForm.detailedSchema")); //$NON-NLS-1$

        refreshContentExtractorBtn = new Button(headerComposite, SWT.NONE);
        refreshContentExtractorBtn.setText(Messages.getString("SAPODPForm.refreshContentExtractor")); //$NON-NLS-1$

        // The 20 is only an initial height; the FillLayout lets the column table fill whatever the
        // group gives it.
        Composite compositeTable = Form.startNewDimensionnedGridLayout(currentTableGroup, 1, rightCompositeWidth, 20);
        compositeTable.setLayout(new FillLayout());

        tableFieldModel = new SAPTableFieldModel();
        metadataTableView = new SAPTableMetadataTableView(compositeTable, tableFieldModel,
                SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        // The view is set up in ODP mode: it shows the database type and database column name
        // columns and hides the Talend type column. initGraphicComponents runs only after these
        // settings.
        metadataTableView.setODPType(true);
        metadataTableView.setCurrentDbms("sap_id"); //$NON-NLS-1$
        metadataTableView.setShowDbTypeColumn(true, false, false);
        metadataTableView.setShowTalendTypeColumn(false);
        metadataTableView.setShowDbColumnName(true, false);
        metadataTableView.initGraphicComponents();

        /**
         * background of sash
         */
        rightSash.setBackground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }

    private void addTreeNavigator(Composite parent, int width, int height) {
        Group group = Form.createGroup(parent, 1, Messages.getString("SAPODPForm.navigatorTree"), height); //$NON-NLS-1$     

        ScrolledComposite scrolledCompositeFileViewer = new ScrolledComposite(group, SWT.H_SCROLL | SWT.V_SCROLL);

        scrolledCompositeFileViewer.setExpandHorizontal(true);
        scrolledCompositeFileViewer.setExpandVertical(true);

        GridData gridData1 = new GridData(GridData.FILL_BOTH);
        // The scroller is 12 wider than the requested width (137 for the 125 passed in), while the
        // single column below is 120 wider (245).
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

        // The navigator table is the scrolled content, and the remove button sits under the
        // scroller in the same group.
        scrolledCompositeFileViewer.setContent(this.tableNavigator);
        scrolledCompositeFileViewer.setSize(width + 12, height);

        removeContentExtractorBtn = new Button(group, SWT.NONE);
        removeContentExtractorBtn.setText(Messages.getString("SAPODPForm.removeContentExtractorBtn")); //$NON-NLS-1$

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // The list is rebuilt first because it may choose a default selectedTable, which
            // initMetadataForm then displays; the read-only state is applied last, to the
            // refreshed widgets.
            initTreeNavigatorNodes();
            initMetadataForm();
            adaptFormToReadOnly();
        }
    }

    /**
     * Init metadata from the edited metadata table.
     */
    private void initMetadataForm() {
        MetadataTable tableDetailToShow = null;
        if (selectedTable != null) {
            tableDetailToShow = selectedTable;
        } else {
            // Using an empty placeholder table lets the rest of the method clear the label and the
            // column view without separate null handling.
            SAPTable emptyTable = ConnectionFactory.eINSTANCE.createSAPTable();
            tableDetailToShow = emptyTable;
            emptyTable.setLabel(""); //$NON-NLS-1$
            emptyTable.setName(""); //$NON-NLS-1$
        }

        String labelName = tableDetailToShow.getName();
        // SAP BW Edit
        if ("InfoObject".equals(this.clientManager.getBwTableType()) && tableDetailToShow instanceof SAPBWTable) { //$NON-NLS-1$
            String innerType = ((SAPBWTable) tableDetailToShow).getInnerIOType();
            if (innerType != null && !innerType.equals("BASIC")) { //$NON-NLS-1$
                labelName += " (" + innerType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        currentContentExtractorNameLabel.setText(labelName);
        // The model gets the table first, the view is bound to that model, and then the viewer is
        // laid out again to show the new rows.
        tableFieldModel.setMetadataTable(tableDetailToShow);
        metadataTableView.setMetadataEditor(tableFieldModel);
        metadataTableView.getTableViewerCreator().layout();
    }

    /**
     * Init the metadata navigator contents.
     */
    protected void initTreeNavigatorNodes() {
        this.initTables = MetaTableHelper.getTables(this.tempConnection);
        // With no prior selection the last table of the connection becomes selected, even if that
        // table is not a content extractor and so never shows in the list.
        if (!initTables.isEmpty() && selectedTable == null) {
            selectedTable = initTables.get(initTables.size() - 1);
        }
        // Clearing first stops repeated shows of the form from adding the same rows again.
        tableNavigator.removeAll();
        for (MetadataTable element : initTables) {
            EMap<String, String> properties = element.getAdditionalProperties();
            String partitionKey = properties.get(IRepositoryNode.EProperties.CONTENT_TYPE.name());
            // Only tables whose CONTENT_TYPE property equals the content-extractor type name are
            // listed. Each row carries its MetadataTable as data, which the selection and removal
            // handlers read back.
            if (ERepositoryObjectType.METADATA_SAP_CONTENT_EXTRACTOR.name().equals(partitionKey)) {
                TableItem subItem = new TableItem(tableNavigator, SWT.NONE);
                subItem.setText(element.getLabel());
                subItem.setData(element);

                // The selected row is matched by label, not by object identity, so a selectedTable
                // that is a different instance with the same label is still highlighted.
                if (element.getLabel().equals(selectedTable.getLabel())) {
                    tableNavigator.setSelection(subItem);
                }
            }
        }
    }

    /**
     * Add listener for button toolBar.
     */
    protected void addUtilsButtonListeners() {
        // Detail metadata of navigator selected table.
        detailedSchemaBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                openDetailedMetadataDialog();
            }

        });

        // Refresh the content extractor
        refreshContentExtractorBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (selectedTable == null) {
                    return;
                }
                try {
                    // The remote connection is created only on first use, from the value returned
                    // by getOriginalValueConnection for the temporary connection.
                    if (clientManager.getSAPRemoteConnection() == null) {
                        SAPConnection originalValueConnection = (SAPConnection) OtherConnectionContextUtils
                                .getOriginalValueConnection(tempConnection, null, false);
                        clientManager.init(originalValueConnection);
                    }
                    // SAP is asked for metadata only after the user confirms; declining leaves
                    // everything untouched.
                    boolean doit = MessageDialog
                            .openConfirm(
                                    getShell(),
                                    Messages.getString("SAPODPForm.refreshContentExtractor.confirm"), Messages.getString("SAPODPForm.refreshContentExtractor.message")); //$NON-NLS-1$ //$NON-NLS-2$
                    if (doit) {
                        List<ISAPDataServiceField> dataServiceFields = new ArrayList<ISAPDataServiceField>();
                        // Nothing changes if no metadata is found for the name or it has no
                        // fields. Otherwise they replace the fields of the selected extractor and
                        // the detail view is redrawn.
                        Object dataServiceMetadataByName = clientManager.getODPDataServiceMetadataByName(selectedTable.getName());
                        if (dataServiceMetadataByName != null) {
                            dataServiceFields = ((ISAPDataServiceMetadata) dataServiceMetadataByName).getFields();
                        }
                        if (!(dataServiceFields.isEmpty())) {
                            // The new fields are written only while the client manager reports a
                            // connection; otherwise the fetched fields are dropped.
                            if (clientManager.getConnection() != null) {
                                MetaTableHelper.setEMFDataServiceFields(tempConnection, selectedTable, dataServiceMetadataByName,
                                        existingNames, dataServiceFields);
                                initMetadataForm();
                            }
                        }
                    }
                } catch (SAPException e1) {
                    // Only SAPException is caught here and shown with its full stack trace; other
                    // exceptions are not handled by this listener.
                    new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", Messages.getString("SAPForm.checkFailure"), //$NON-NLS-1$
                            ExceptionUtils.getFullStackTrace(e1));
                }
            }

        });

        removeContentExtractorBtn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                TableItem[] selection = tableNavigator.getSelection();

                if (selection.length == 0) {
                    return;
                }

                boolean openConfirm = MessageDialog.openConfirm(getShell(),
                        Messages.getString("SAPODPForm.confirm"), //$NON-NLS-1$
                        Messages.getString("SAPODPForm.deteteContentExtractor")); //$NON-NLS-1$

                if (openConfirm) {

                    // The raw List receives the MetadataTable objects stored as row data, and it
                    // is later passed both to initTables.removeAll and to MetaTableHelper.
                    List modelToRemove = new ArrayList<MetadataTable>();
                    int[] indices = new int[selection.length];
                    int lastIndex = 0;
                    // collect the indices and models of the selected items
                    for (int i = 0; i < selection.length; i++) {
                        int index = tableNavigator.indexOf(selection[i]);
                        indices[i] = index;
                        lastIndex = Math.max(lastIndex, index);
                        modelToRemove.add(selection[i].getData());
                    }

                    // select the next item
                    lastIndex++;
                    int itemCount = tableNavigator.getItemCount();
                    if (itemCount <= lastIndex) {
                        lastIndex = itemCount - 1;

                        Set<String> indexes = new HashSet<String>();

                        for (int index : indices) {
                            indexes.add(String.valueOf(index));
                        }

                        // The step back stops at -1 when every row up to the end is selected. For
                        // example, with rows 0 to 2 all selected the value goes 2, 1, 0 and then
                        // -1.
                        while (indexes.contains(String.valueOf(lastIndex))) {
                            lastIndex--;
                        }
                    }

                    // The new selection is made before removal because lastIndex still counts
                    // positions from before the rows are removed. When nothing is left, the form
                    // becomes read-only with no table shown.
                    if (lastIndex >= 0) {
                        tableNavigator.select(lastIndex);
                        selectedTable = (MetadataTable) tableNavigator.getItem(lastIndex).getData();
                    } else {
                        selectedTable = null;
                        setReadOnly(true);
                    }

                    // Removal covers the list widget, the local table list and the connection
                    // itself, the last using the BW table type; the detail is then redrawn for the
                    // new selectedTable.
                    tableNavigator.remove(indices);
                    initTables.removeAll(modelToRemove);
                    MetaTableHelper.removeMetadataTables(tempConnection, modelToRemove, clientManager.getBwTableType());
                    initMetadataForm();

                    // The remove button is disabled when nothing is left selected and is enabled
                    // again by the list selection listener.
                    if (tableNavigator.getSelection().length == 0) {
                        removeContentExtractorBtn.setEnabled(false);
                    }
                }
            }
        });

    }

    /**
     * Open metadata dialog.
     */
    protected void openDetailedMetadataDialog() {
        if (selectedTable == null) {
            return;
        }
        IDesignerCoreService designerCoreService = CoreRuntimePlugin.getInstance().getDesignerCoreService();
        // MetadataDialog needs a reference node from the "tELTSAPInput" component in the DI
        // category; if the service returns none, no dialog opens.
        INode node = designerCoreService.getRefrenceNode("tELTSAPInput", ComponentCategory.CATEGORY_4_DI.getName()); //$NON-NLS-1$
        if (node != null) {
            // The selected table is converted to an IMetadataTable, and both sides of the dialog
            // are read-only, so the dialog only displays the schema.
            IMetadataTable newMetadataTable = ConvertionHelper.convert(selectedTable);
            MetadataDialog metaDialog = new MetadataDialog(getShell(), newMetadataTable, node,
                    new CommandStackForComposite(getShell()));
            metaDialog.setText(Messages.getString("SAPODPForm.detailedSchema.title", selectedTable.getLabel())); //$NON-NLS-1$
            metaDialog.setInputReadOnly(true);
            metaDialog.setOutputReadOnly(true);
            metaDialog.open();
        }
    }

    /**
     * Always reports an OK status with no message and returns false; there are no input fields to
     * check.
     */
    protected boolean checkFieldsValue() {
        updateStatus(IStatus.OK, null);
        return false;
    }

    protected void addFieldsListeners() {
        tableNavigator.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // An empty selection is ignored, and only the first selected row drives the detail
                // pane.
                if (tableNavigator.getSelection().length == 0) {
                    return;
                }
                selectedTable = (MetadataTable) tableNavigator.getSelection()[0].getData();
                initMetadataForm();
                // The remove button is enabled only in an editable form, so selecting a row never
                // re-enables it in read-only mode.
                if (!isReadOnly()) {
                    removeContentExtractorBtn.setEnabled(true);
                }
            }

        });

        currentContentExtractorNameLabel.addControlListener(new ControlListener() {

            public void controlMoved(ControlEvent e) {
            }

            // Every resize of the name label runs checkFieldsValue, which resets the page status
            // to OK.
            public void controlResized(ControlEvent e) {
                checkFieldsValue();
            }

        });

    }

    protected void adaptFormToReadOnly() {
        // All three buttons, including the view-only schema button, and the column view follow the
        // read-only state together.
        detailedSchemaBtn.setEnabled(!isReadOnly());
        refreshContentExtractorBtn.setEnabled(!isReadOnly());
        removeContentExtractorBtn.setEnabled(!isReadOnly());
        metadataTableView.setReadOnly(isReadOnly());
    }

}

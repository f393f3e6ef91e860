/*
 * Builds a wizard form that searches an SAP BW system for DataSources, InfoObjects, InfoCubes,
 * DataStoreObjects or Advanced DataStoreObjects and lists the results in a checkable table. For
 * each checked row, a background worker fetches the field metadata and stores a SAPBWTable in the
 * connection. addFields creates the filter widgets. addUtilsButtonListeners then wires the combos
 * and selects the first object type, which sets searchInType before any search runs. searchTables
 * opens the SAP (and, when needed, HANA) connections, fills the viewer and re-checks rows already
 * stored. Checking a row starts a RetrieveBWColumnRunnable, while unchecking removes its stored
 * table and cancels the worker; both paths share retrievedSchemas and existingNames and lock on
 * the form.
 */
package org.talend.repository.sap.ui.wizards.bw;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.swt.dialogs.ErrorDialogWidthDetailArea;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.formtools.LabelledCombo;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.commons.utils.threading.AbsRetrieveColumnRunnable;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.runtime.util.SAPUtils;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.util.BWTableHelper;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.repository.sap.ui.wizards.saptable.SAPTableSelectForm;
import org.talend.repository.sap.ui.wizards.saptable.SAPTableSelectWizardPage;
import org.talend.sap.ISAPConnection;
import org.talend.sap.exception.SAPException;
import org.talend.sap.model.adso.ISAPADSO;
import org.talend.sap.model.bw.ISAPDataStoreObject;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.odp.ISAPDataService;
import org.talend.sap.model.table.ISAPTableFieldMetadata;

public class SAPBWTableSelectForm extends SAPTableSelectForm {

    /** searching object type. */
    private LabelledCombo searchInFilter;

    /** searching type. */
    private LabelledCombo typeFilter;

    /** searching source sys name. */
    private LabelledText sourceSysNameFilter;

    /** searching ADSO category. */
    private LabelledCombo categoryFilter;

    /**
     * Object type chosen in the search-in combo. It keys every BWTableHelper lookup and picks the
     * metadata path in the worker. It stays null until the first combo selection, which
     * addUtilsButtonListeners triggers.
     */
    private String searchInType;

    /**
     * ADSO category from the category combo. It is passed to MetaTableHelper.setEMFTableFields,
     * and "Output" selects the output branch of ADSO field retrieval.
     */
    private String category = "Input";

    protected SAPBWTableSelectForm(Composite parent, SAPTableSelectWizardPage wizardPage, SAPClientManager clientManager,
            SAPConnection tempConneciton) {
        super(parent, wizardPage, clientManager, tempConneciton);
    }

    /**
     * Rebuilds the list from the stored tables of the current type with inner type "BASIC",
     * keeping each label once. It is synchronized on the form, the same lock the worker takes
     * before calling it, so two workers cannot refresh the list while another adds a table.
     */
    @Override
    protected synchronized void initExistingNames() {
        existingNames = new ArrayList<String>();
        List<SAPBWTable> bwTables = BWTableHelper.getBWTables(tempConnection, searchInType, "BASIC", true);
        for (SAPBWTable bwTable : bwTables) {
            if (!existingNames.contains(bwTable.getLabel())) {
                existingNames.add(bwTable.getLabel());
            }
        }
    }

    @Override
    protected void addFields() {
        // search manager
        Group group = Form.createGroup(this, 4, SEARCH_GROUP, 240);
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(groupData);
        // With no connection yet, isHana stays false and the non-HANA object type list is offered.
        boolean isHana = false;
        ISAPConnection connection = clientManager.getConnection();
        if (connection != null) {
            isHana = connection.isHana();
        }
        searchInFilter = new LabelledCombo(group, Messages.getString("SAPBWTableForm.searchIn"), //$NON-NLS-1$
                Messages.getString("SAPBWTableForm.searchInTip"), isHana ? SAPBWConstant.OBJECT_TYPES_2 : SAPBWConstant.OBJECT_TYPES); //$NON-NLS-1$
        searchInFilter.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // searching parameter
        // - type
        typeFilter = new LabelledCombo(group, Messages.getString("SAPBWTableForm.searchBwType"), //$NON-NLS-1$
                Messages.getString("SAPBWTableForm.searchBwTypeTip"), new String[0]); //$NON-NLS-1$
        typeFilter.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // - category
        categoryFilter = new LabelledCombo(group, Messages.getString("SAPBWTableForm.searchBwADSOCategory"), //$NON-NLS-1$
                Messages.getString("SAPBWTableForm.searchBwADSOCategoryTip"), SAPBWConstant.ADSO_CATEGORIES); //$NON-NLS-1$
        categoryFilter.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // - name
        nameFilter = new LabelledText(group, Messages.getString("SAPBWTableForm.searchBwName")); //$NON-NLS-1$
        // The name, description and source-system filters start as "*", and searchTables passes
        // their text unchanged to clientManager.searchTables.
        nameFilter.setText("*");
        nameFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // - desc
        descFilter = new LabelledText(group, Messages.getString("SAPBWTableForm.searchBwDesc")); //$NON-NLS-1$
        descFilter.setText("*");
        descFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // - source sys name
        sourceSysNameFilter = new LabelledText(group, Messages.getString("SAPBWTableForm.searchBwSourceName")); //$NON-NLS-1$
        sourceSysNameFilter.setText("*");
        sourceSysNameFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // search button
        searchButton = new Button(group, 67108864);
        searchButton.setText(BUTTON_SEARCH);
        GridData searchButtonData = new GridData();
        // Spans two of the group's four columns so the button sits at the right edge of a row.
        searchButtonData.horizontalSpan = 2;
        searchButtonData.horizontalAlignment = SWT.RIGHT;
        searchButton.setLayoutData(searchButtonData);
        // table
        createTable();
        // footer composite
        Composite footComposite = new Composite(this, SWT.NONE);
        footComposite.setLayout(new GridLayout(2, true));
        footComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // select all
        selectAllBtn = new Button(footComposite, SWT.NONE);
        selectAllBtn.setText(BUTTON_SELECT_ALL);
        selectAllBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        // select none
        selectNoneBtn = new Button(footComposite, SWT.NONE);
        selectNoneBtn.setText(BUTTON_SELECT_NONE);
        selectNoneBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
    }

    @Override
    protected void addBWTableColumn(Table table) {
        TableColumn typeCol = new TableColumn(table, SWT.NONE);
        typeCol.setText(Messages.getString("SAPTableSelectForm.columnSourceSysName"));
        typeCol.setWidth(150);
    }

    @Override
    protected void addUtilsButtonListeners() {
        super.addUtilsButtonListeners();
        // Resets the type and category selections, then enables or hides filters for the chosen
        // object type. DataSource is the only type that keeps the source system filter enabled,
        // and AdvancedDataStoreObject is the only one that shows the category combo instead of the
        // type combo.
        searchInFilter.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                Combo combo = (Combo) e.getSource();
                typeFilter.clearSelection();
                categoryFilter.clearSelection();
                String selection = combo.getItem(combo.getSelectionIndex());
                switch (selection) {
                case "DataSource":
                    sourceSysNameFilter.setEnabled(true);
                    typeFilter.setEnabled(true);
                    typeFilter.getCombo().setItems(SAPBWConstant.DATASOURCE_TYPES);
                    descFilter.setEnabled(true);

                    categoryFilter.setHideWidgets(true);
                    typeFilter.setHideWidgets(false);
                    break;
                case "InfoObject":
                    sourceSysNameFilter.setEnabled(false);
                    typeFilter.setEnabled(true);
                    typeFilter.getCombo().setItems(SAPBWConstant.INFOOBJECT_TYPES);
                    descFilter.setEnabled(true);

                    categoryFilter.setHideWidgets(true);
                    typeFilter.setHideWidgets(false);
                    break;
                case "InfoCube":
                    sourceSysNameFilter.setEnabled(false);
                    typeFilter.setEnabled(true);
                    typeFilter.getCombo().setItems(SAPBWConstant.INFOCUBE_TYPES);
                    descFilter.setEnabled(true);

                    categoryFilter.setHideWidgets(true);
                    typeFilter.setHideWidgets(false);
                    break;
                case "DataStoreObject":
                    sourceSysNameFilter.setEnabled(false);
                    typeFilter.setEnabled(false);
                    // DataStoreObject and ADSO get a single "*" type item, so the select(0) below
                    // leaves typeIndex 0, and searchTables then passes a null type.
                    typeFilter.getCombo().setItems(new String[] { "*" });
                    descFilter.setEnabled(true);

                    categoryFilter.setHideWidgets(true);
                    typeFilter.setHideWidgets(false);
                    break;
                case "AdvancedDataStoreObject":
                    sourceSysNameFilter.setEnabled(false);
                    typeFilter.setEnabled(false);
                    typeFilter.getCombo().setItems(new String[] { "*" });
                    descFilter.setEnabled(false);

                    categoryFilter.setEnabled(true);
                    // ADSO starts on the first category; the description filter is then toggled by
                    // the category listener.
                    categoryFilter.select(0);

                    categoryFilter.setHideWidgets(false);
                    // The category combo becomes read-only when the SAP connection is HANA.
                    categoryFilter.setReadOnly(SAPUtils.isHana(clientManager.getSapConnection()));
                    typeFilter.setHideWidgets(true);
                    break;
                default:
                    break;
                }
                // Index 0 is treated by searchTables as "no type filter", so each object type
                // change starts unfiltered by type.
                typeFilter.select(0);
                searchInType = selection;
                // The client manager keeps the type so searchTables can read it back to decide
                // whether a HANA connection is needed.
                clientManager.setBwTableType(searchInType);
            }

        });

        // "Output" enables the description filter and "Input" disables it, while any other text
        // leaves the filter unchanged. In every case the text is stored in category and in the
        // client manager.
        categoryFilter.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                Combo combo = (Combo) e.getSource();
                String selection = combo.getText();
                switch (selection) {
                case "Output":
                    descFilter.setEnabled(true);
                    break;
                case "Input":
                    descFilter.setEnabled(false);
                    break;
                default:
                    break;
                }
                category = selection;
                clientManager.setCategory(category);
            }

        });

        // Runs after both listeners are attached, so the initial object type and filter state go
        // through the same listener code as a user choice.
        searchInFilter.select(0);
    }

    @Override
    protected void setItemTextForStatusColumn(TableItem item) {
        // Index 5 is the status column; new rows show PENDING until a worker reports.
        item.setText(5, PENDING);
    }

    @Override
    protected void searchTables(final IProgressMonitor monitor) {
        try {
            // Only an ADSO search requires the HANA connection.
            boolean isNeedHana = "AdvancedDataStoreObject".equals(clientManager.getBwTableType());
            searchButton.setEnabled(false);
            monitor.beginTask(SEARCH_TABLES, 100);
            // Without a remote connection, the whole client manager is initialised from the
            // connection with context values resolved. Otherwise only the HANA side is added, and
            // only when an ADSO search needs it and it is missing.
            if (clientManager.getSAPRemoteConnection() == null) {
                SAPConnection originalValueConnection = OtherConnectionContextUtils.getOriginalValueConnection(tempConnection,
                        null, false);
                clientManager.init(originalValueConnection, isNeedHana);
            } else {
                if (isNeedHana && clientManager.getHanaConnection() == null) {
                    SAPConnection originalValueConnection = OtherConnectionContextUtils.getOriginalValueConnection(tempConnection,
                            null, false);
                    clientManager.initHana(originalValueConnection);
                }
            }
            // Progress uses 100 units: 20 after connecting, 20 after the search and 20 after
            // filling the viewer, then done.
            monitor.worked(20);
            String type = null;
            // Item 0 means any type. For example, index 0 gives type null, while index 2 passes
            // the text of item 2.
            int typeIndex = typeFilter.getSelectionIndex();
            if (typeIndex > 0) {
                type = typeFilter.getItem(typeIndex);
            }
            List<?> listTables = clientManager.searchTables(searchInType, nameFilter.getText(), descFilter.getText(), type,
                    this.sourceSysNameFilter.getText());
            monitor.worked(20);
            tableViewer.setInput(listTables);
            monitor.worked(20);
            List<Object> selectedTables = new ArrayList<Object>();
            // Rows whose name matches a stored table of this type are checked again and marked
            // retrieved. retrievedSchemas is cleared only when such stored tables exist.
            List<SAPBWTable> sapBWTables = BWTableHelper.getBWTables(tempConnection, searchInType);
            if (sapBWTables != null && !sapBWTables.isEmpty()) {
                retrievedSchemas.clear();
            }
            for (SAPBWTable sapTable : sapBWTables) {
                for (Object tableDesc : listTables) {
                    // Search results are accessed through reflection (getName), because the list's
                    // element type is not fixed here.
                    Object name = BWTableHelper.invokeMethod(tableDesc, "getName");
                    if (sapTable.getName() != null && sapTable.getName().equals(name)) {
                        selectedTables.add(tableDesc);
                        retrievedSchemas.put((String) name, true);
                    }
                }
            }
            tableViewer.setCheckedElements(selectedTables.toArray());
            monitor.done();
        } catch (SAPException ex) {
            new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", STATUS_CHECK_FAIL, //$NON-NLS-1$
                    ExceptionUtils.getFullStackTrace(ex));
        } finally {
            searchButton.setEnabled(true);
        }
    }

    @Override
    protected String getColumnTextWithType(Object element, int columnIndex) {
        // Name and description are read reflectively. For column 2, an enum type gives its name;
        // otherwise the stored table with the same name supplies its search type.
        switch (columnIndex) {
        case 0:
            return (String) BWTableHelper.invokeMethod(element, "getName"); //$NON-NLS-1$
        case 1:
            return (String) BWTableHelper.invokeMethod(element, "getDescription");
        case 2:
            Object type = BWTableHelper.invokeMethod(element, "getType");
            if (type instanceof Enum) {
                return ((Enum<?>) type).name();
            }
            List<SAPBWTable> bwTables = BWTableHelper.getBWTables(getConnection(), searchInType, "BASIC", true);
            for (SAPBWTable bwTable : bwTables) {
                if (BWTableHelper.invokeMethod(element, "getName").equals(bwTable.getName())) {
                    return bwTable.getTableSearchType();
                }
            }
            // no stored table matched: fall back to the source system name
        case 3:
            Object sourceSysName = BWTableHelper.invokeMethod(element, "getSourceSystemName");
            if (sourceSysName != null) {
                return (String) sourceSysName;
            }
            return ""; //$NON-NLS-1$
        default:
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    protected void updateTableItem(final TableItem treeItem) {
        // The item is checked first. If a worker already exists for it, possibly cancelled by an
        // earlier uncheck, it is uncancelled instead of starting a second one.
        treeItem.setChecked(true);
        // monitor for update
        if (!threadExecutor.isThreadRunning(treeItem)) {
            RetrieveColumnRunnable runnable = new RetrieveBWColumnRunnable(treeItem);

            threadExecutor.execute(runnable);
        } else {
            AbsRetrieveColumnRunnable runnable = threadExecutor.getRunnable(treeItem);
            runnable.setCanceled(false);
        }
    }

    @Override
    protected void addTableSelectionListener() {
        // Reacts only to checkbox toggles, not to plain row selection.
        tableViewer.getTable().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (e.detail == SWT.CHECK) {
                    final TableItem tableItem = (TableItem) e.item;
                    Object data = tableItem.getData();
                    // temp remove table if selected
                    List<SAPBWTable> bwTables = BWTableHelper.getBWTables(getConnection(), searchInType);
                    SAPBWTable exisatTable = null;

                    String name = (String) BWTableHelper.invokeMethod(data, "getName");

                    // On check, any stored table with the same name is removed, with the last
                    // match winning if several exist. The row is set to pending and unretrieved,
                    // the page is marked incomplete until the worker finishes, and retrieval
                    // starts.
                    if (tableItem.getChecked()) {
                        for (SAPBWTable bwTable : bwTables) {
                            if (bwTable.getName().equals(name)) {
                                exisatTable = bwTable;
                            }
                        }
                        if (exisatTable != null) {
                            BWTableHelper.removeBWTable(getConnection(), searchInType, exisatTable);
                        }
                        tableItem.setText(5, PENDING);
                        retrievedSchemas.put(name, false);
                        parentWizardPage.setPageComplete(false);
                        updateTableItem(tableItem);
                        clientManager.setBwTableType(searchInType);
                    } else {
                        clearTableItem(tableItem);
                        if (retrievedSchemas.containsKey(name)) {
                            retrievedSchemas.remove(name);
                        }
                        // On uncheck, the page is complete only when no worker is queued, at most
                        // one is active, and getCheckedSchemaStatus holds.
                        parentWizardPage.setPageComplete(threadExecutor.getQueue().isEmpty()
                                && threadExecutor.getActiveCount() <= 1 && getCheckedSchemaStatus());
                    }
                }
            }

        });
    }

    @Override
    protected synchronized void clearTableItem(TableItem item) {
        item.setChecked(false);
        item.setText(4, ""); //$NON-NLS-1$
        item.setText(5, ""); //$NON-NLS-1$
        Object tableDesc = item.getData();
        String bwTableToRemove = (String) BWTableHelper.invokeMethod(tableDesc, "getName");
        List<SAPBWTable> bwTables = BWTableHelper.getBWTables(getConnection(), searchInType);
        for (Iterator<?> tbIt = bwTables.iterator(); tbIt.hasNext();) {
            SAPBWTable bwTable = (SAPBWTable) tbIt.next();
            if (bwTable.getName() != null && bwTable.getName().equals(bwTableToRemove)) {
                tbIt.remove();
            }
        }
        AbsRetrieveColumnRunnable runnable = threadExecutor.getRunnable(item);
        if (runnable != null) {
            runnable.setCanceled(true);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (!retrievedSchemas.isEmpty()) {
            Object[] checkedItems = tableViewer.getCheckedElements();
            int length = checkedItems.length;
        }
        super.setVisible(visible);
    }

    /**
     * Per-row worker that fetches the field metadata for the row's search result and builds a
     * SAPBWTable from it.
     */
    class RetrieveBWColumnRunnable extends RetrieveColumnRunnable {

        /**
         * Set to "BASIC" only for InfoObjects and null otherwise; it is passed to both table
         * creation and storage.
         */
        private String innerIOType = null;

        /**
         * Filled only for InfoObjects with the fields of all inner types; it feeds the schema
         * detail text and the success count.
         */
        private Map<String, List<? extends ISAPTableFieldMetadata>> infoObjectFieldsMetadata = null;

        RetrieveBWColumnRunnable(TableItem treeItem) {
            super(treeItem);
        }

        @Override
        public void run() {
            try {
                // Both cancel flags are checked before the remote calls so a row unchecked while
                // queued does no work.
                if (isCanceled() || isCancelled) {
                    return;
                }
                try {
                    tableMeta = clientManager.getBWTableDetail(tableDesc, searchInType);
                    if (tableMeta != null) {
                        // InfoObjects use the BASIC inner type fields as the table's fields, plus
                        // a map of every inner type. Other kinds read getFields reflectively from
                        // the detail object.
                        if (searchInType.equals("InfoObject")) {
                            innerIOType = "BASIC";
                            ISAPInfoObjectDetail infoObjectDetail = (ISAPInfoObjectDetail) tableMeta;
                            tablesFieldMetadata = clientManager.getInfoObjectInnerTypeMetadata(infoObjectDetail, innerIOType);
                            infoObjectFieldsMetadata = clientManager.getInfoObjectInnerTypeMetadataAll(infoObjectDetail);
                        } else {
                            tablesFieldMetadata = (List<? extends ISAPTableFieldMetadata>) BWTableHelper.invokeMethod(tableMeta,
                                    "getFields");
                        }
                    }
                    // For ADSO, the field list is replaced by the ADSO detail call. The cast
                    // depends on the category and the system: ISAPADSO for Output,
                    // ISAPDataStoreObject for Input on HANA, and ISAPDataService otherwise.
                    if (searchInType.equals("AdvancedDataStoreObject")) {
                        if ("Output".equalsIgnoreCase(category)) {
                            tablesFieldMetadata = clientManager.getAdvancedDataStoreObjectDetail(((ISAPADSO) tableDesc).getName());
                        } else {
                            if (SAPUtils.isHana(clientManager.getSapConnection())) {
                                tablesFieldMetadata = clientManager.getAdvancedDataStoreObjectDetail(((ISAPDataStoreObject) tableDesc)
                                        .getName());
                            } else {
                                tablesFieldMetadata = clientManager.getAdvancedDataStoreObjectDetail(((ISAPDataService) tableDesc)
                                        .getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception is recorded rather than rethrown, so the row still reaches the
                    // UI update and shows a failure.
                    exception = e;
                    ExceptionHandler.process(e);
                }
                // Checked again because the remote calls may be slow and the row may have been
                // unchecked meanwhile.
                if (isCanceled() || isCancelled) {
                    return;
                }
                // Locks the form so table creation does not interleave with clearTableItem or
                // other workers refreshing existingNames.
                synchronized (SAPBWTableSelectForm.this) {
                    if (searchInType.equals("AdvancedDataStoreObject")) {
                        // For ADSO, the search result itself is used as the table source rather
                        // than the detail.
                        tableMeta = tableDesc;
                    }
                    if (tablesFieldMetadata != null && !tablesFieldMetadata.isEmpty() && !isCanceled() && !isCancelled) {
                        // Refreshed inside the lock so names of tables just added by other workers
                        // are included.
                        initExistingNames();
                        MetadataTable createBWTable = MetaTableHelper.setEMFTableFields(getConnection(), null,
                                searchInType, innerIOType, category, tableMeta, existingNames, tablesFieldMetadata,
                                infoObjectFieldsMetadata);
                        BWTableHelper.addBWTable(getConnection(), searchInType, innerIOType, (SAPBWTable) createBWTable);
                    }
                }
            } catch (Exception e) {
                exception = e;
                ExceptionHandler.process(e);
            } finally {
                // update status according to the canceled status if already closed the dialog
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (isCanceled()) {
                            return;
                        }
                        updateUIInThreadIfThread();
                    }

                });
            }
        }

        @Override
        public void updateUIInThreadIfThread() {
            // The row may already be disposed if the dialog closed while the worker ran.
            if (tableItem.isDisposed()) {
                return;
            }
            boolean success = false;
            boolean isInfoObject = "InfoObject".equals(searchInType);
            String schemaDetail = MetaTableHelper.getRetrievedSchemaDetail(searchInType, tablesFieldMetadata,
                    infoObjectFieldsMetadata);
            // Success needs no exception and a non-null field list. InfoObjects additionally need
            // a positive total column count across inner types. For example, an InfoObject whose
            // inner types sum to 0 columns fails, yet its schema detail is still shown.
            if (exception == null && tablesFieldMetadata != null) {
                int ioCount = MetaTableHelper.calculateColumnSize(infoObjectFieldsMetadata);
                if (isInfoObject) {
                    success = (ioCount > 0);
                } else {
                    success = true;
                }
            }
            if (success) {
                // Column 2 is refreshed with the detail's enum type name when one is available.
                Object enumType = BWTableHelper.invokeMethod(tableMeta, "getType");
                if (enumType instanceof Enum) {
                    tableItem.setText(2, ((Enum<?>) enumType).name());
                }
                tableItem.setText(4, schemaDetail);
                tableItem.setText(5, STATUS_CHECK_SUCCESS);
                Color blackColor = getDisplay().getSystemColor(SWT.COLOR_BLACK);
                tableItem.setForeground(blackColor);
                String bwTableName = (String) BWTableHelper.invokeMethod(tableDesc, "getName");
                // Retrieved state is keyed by the result's name, while the column count is keyed
                // by the row's column 0 text.
                retrievedSchemas.put(bwTableName, true);
                tableColumnNums.put(tableItem.getText(0), tablesFieldMetadata.size());
            } else {
                if (isInfoObject) {
                    tableItem.setText(4, schemaDetail);
                }
                tableItem.setText(5, STATUS_FAIL);
                Color redColor = getDisplay().getSystemColor(SWT.COLOR_RED);
                tableItem.setForeground(redColor);
                updateStatus(IStatus.WARNING, STATUS_CONN_FAIL);
            }
            // A success sets the dialog status back to OK, replacing any earlier warning.
            if (success) {
                updateStatus(IStatus.OK, null);
            }
            // Page completion is re-evaluated after every worker, using the same rule as
            // unchecking a row.
            parentWizardPage.setPageComplete(threadExecutor.getQueue().isEmpty() && threadExecutor.getActiveCount() <= 1
                    && getCheckedSchemaStatus());
        }
    }

}

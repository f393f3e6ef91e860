/*
 * Search results fill a checkbox table. Checking a row queues a RetrieveColumnRunnable on a
 * four-thread executor, which fetches the table's field metadata from SAP off the UI thread, adds
 * a MetadataTable to the temporary connection under the form's lock, then updates the row on the
 * UI thread. retrievedSchemas tracks each checked row by name as pending (false) or done (true);
 * the wizard page is complete only when none is pending and no more than one retrieval is active.
 * Unchecking removes the stored table and flags any waiting or running retrieval cancelled;
 * disposing the form flags all of them and stops the pool.
 */
package org.talend.repository.sap.ui.wizards.saptable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.swt.dialogs.ErrorDialogWidthDetailArea;
import org.talend.commons.ui.swt.formtools.Form;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.commons.utils.threading.AbsRetrieveColumnRunnable;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.metadata.managment.ui.utils.OtherConnectionContextUtils;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.util.BWTableHelper;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.repository.sap.ui.wizards.AbstractSAPForm;
import org.talend.sap.exception.SAPException;
import org.talend.sap.model.table.ISAPTable;
import org.talend.sap.model.table.ISAPTableFieldMetadata;
import org.talend.sap.model.table.ISAPTableMetadata;

/**
 * Searches SAP tables by name and description. Checking a found table retrieves its fields in the background and
 * stores it as a table of the temporary connection; unchecking removes it. Columns: 0 name, 1 description, 2 type,
 * then the columns subclasses add, then the retrieved schema detail and the status.
 */
public class SAPTableSelectForm extends AbstractSAPForm {

    /**
     * These texts are looked up once, when the class loads.
     */
    protected static final String SEARCH_GROUP = Messages.getString("SAPTableSelectForm.searchGroup"); //$NON-NLS-1$

    protected static final String BUTTON_SEARCH = Messages.getString("SAPTableSelectForm.search"); //$NON-NLS-1$

    protected static final String BUTTON_SELECT_ALL = Messages.getString("SAPTableSelectForm.selectAll"); //$NON-NLS-1$

    protected static final String BUTTON_SELECT_NONE = Messages.getString("SAPTableSelectForm.selectNone"); //$NON-NLS-1$

    protected static final String SEARCH_TABLES = Messages.getString("SAPTableSelectForm.searching"); //$NON-NLS-1$

    protected static final String PENDING = Messages.getString("SAPTableSelectForm.pending"); //$NON-NLS-1$

    protected static final String STATUS_CHECK_SUCCESS = Messages.getString("SAPTableSelectForm.success"); //$NON-NLS-1$

    protected static final String STATUS_CHECK_FAIL = Messages.getString("SAPTableSelectForm.searchFailure"); //$NON-NLS-1$

    protected static final String STATUS_FAIL = Messages.getString("SAPTableSelectForm.failure"); //$NON-NLS-1$

    protected static final String STATUS_CONN_FAIL = Messages.getString("SAPTableSelectForm.retrieveFailure"); //$NON-NLS-1$

    /** Columns of the plain SAP table search. */
    private static final int SCHEMA_COLUMN = 3;

    /**
     * Index 4 follows name, description, type and the schema column, because a plain SAP table
     * adds no columns of its own.
     */
    private static final int STATUS_COLUMN = 4;

    /**
     * The client connects lazily: searchTables initializes it on the first search.
     */
    protected SAPClientManager clientManager;

    protected SAPTableSelectWizardPage parentWizardPage;

    protected LabelledText nameFilter;

    protected LabelledText descFilter;

    protected Button searchButton;

    protected Button selectAllBtn;

    protected Button selectNoneBtn;

    protected CheckboxTableViewer tableViewer;

    /** Whether the schema of each checked table (by name) is retrieved. */
    protected Map<String, Boolean> retrievedSchemas = new ConcurrentHashMap<String, Boolean>();

    /** The number of fields retrieved, by table name. */
    protected Map<String, Integer> tableColumnNums = new HashMap<String, Integer>();

    /**
     * Each form owns its executor, which is stopped when the form is disposed.
     */
    protected RetrieveColumnExecutor threadExecutor = new RetrieveColumnExecutor();

    protected SAPTableSelectForm(Composite parent, SAPTableSelectWizardPage wizardPage, SAPClientManager clientManager,
            SAPConnection tempConnection) {
        super(parent, tempConnection, SWT.NONE);
        this.parentWizardPage = wizardPage;
        this.clientManager = clientManager;
        // On dispose, the registered retrievals are flagged so they neither store a table nor
        // touch the UI, and shutdownNow drops the queued ones and interrupts the running threads.
        addDisposeListener(e -> {
            threadExecutor.cancelAll();
            threadExecutor.shutdownNow();
        });
        // setupForm is called here rather than by the base constructor, so the fields of this
        // class, such as the executor and the maps, are already initialized when it runs.
        setupForm();
    }

    /** The labels of the connection's tables, which a new table must not take. */
    protected synchronized void initExistingNames() {
        // The list is rebuilt from scratch each time, so the labels of tables removed since are
        // freed; a label held by several tables is listed once.
        existingNames = new ArrayList<String>();
        for (MetadataTable table : MetaTableHelper.getTables(tempConnection)) {
            if (!existingNames.contains(table.getLabel())) {
                existingNames.add(table.getLabel());
            }
        }
    }

    @Override
    protected void addFields() {
        Group group = Form.createGroup(this, 3, SEARCH_GROUP, 80);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameFilter = new LabelledText(group, Messages.getString("SAPTableSelectForm.name"), 2); //$NON-NLS-1$
        // The default filter "*" is used for both name and description.
        nameFilter.setText("*"); //$NON-NLS-1$
        descFilter = new LabelledText(group, Messages.getString("SAPTableSelectForm.description"), 2); //$NON-NLS-1$
        descFilter.setText("*"); //$NON-NLS-1$
        searchButton = new Button(group, SWT.PUSH);
        searchButton.setText(BUTTON_SEARCH);
        GridData searchButtonData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        searchButtonData.horizontalSpan = 3;
        searchButton.setLayoutData(searchButtonData);
        createTable();
        Composite footComposite = new Composite(this, SWT.NONE);
        footComposite.setLayout(new GridLayout(2, true));
        footComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        selectAllBtn = new Button(footComposite, SWT.NONE);
        selectAllBtn.setText(BUTTON_SELECT_ALL);
        selectAllBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        selectNoneBtn = new Button(footComposite, SWT.NONE);
        selectNoneBtn.setText(BUTTON_SELECT_NONE);
        selectNoneBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
    }

    /** The table of found objects, with the columns of {@link #addBWTableColumn(Table)} after the type. */
    protected void createTable() {
        // SWT.MULTI allows several rows to be selected; checking is handled separately by the
        // selection listener.
        tableViewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL);
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 250;
        table.setLayoutData(data);
        addColumn(table, Messages.getString("SAPTableSelectForm.columnName"), 180); //$NON-NLS-1$
        addColumn(table, Messages.getString("SAPTableSelectForm.columnDescription"), 250); //$NON-NLS-1$
        addColumn(table, Messages.getString("SAPTableSelectForm.columnType"), 100); //$NON-NLS-1$
        // Subclass columns go between the type and the schema column, so the schema and status
        // indexes move right by the number of columns they add.
        addBWTableColumn(table);
        addColumn(table, Messages.getString("SAPTableSelectForm.columnSchema"), 90); //$NON-NLS-1$
        addColumn(table, Messages.getString("SAPTableSelectForm.columnStatus"), 90); //$NON-NLS-1$
        // The input is the list of found objects, one element per row.
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewer.setLabelProvider(new TableLabelProvider());
    }

    private static void addColumn(Table table, String title, int width) {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(title);
        column.setWidth(width);
    }

    /** Adds the columns BW objects show after the type; a plain SAP table has none. */
    protected void addBWTableColumn(Table table) {
    }

    @Override
    protected void addFieldsListeners() {
        addTableSelectionListener();
    }

    @Override
    protected void addUtilsButtonListeners() {
        searchButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // runs in the UI thread: the search fills the table as it goes
                    new ProgressMonitorDialog(getShell()).run(false, false, monitor -> searchTables(monitor));
                } catch (InvocationTargetException | InterruptedException ex) {
                    // SAP errors are reported by searchTables itself; other failures of the run
                    // arrive here wrapped.
                    ExceptionHandler.process(ex);
                }
            }
        });
        selectAllBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only rows not yet checked are marked pending and queued; rows already checked
                // keep their current retrieval or result.
                for (TableItem item : tableViewer.getTable().getItems()) {
                    if (!item.getChecked()) {
                        String name = getItemName(item);
                        setItemTextForStatusColumn(item);
                        retrievedSchemas.put(name, false);
                        // The page stays incomplete until the retrievals mark their rows done.
                        parentWizardPage.setPageComplete(false);
                        updateTableItem(item);
                    }
                }
            }
        });
        selectNoneBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : tableViewer.getTable().getItems()) {
                    if (item.getChecked()) {
                        clearTableItem(item);
                        retrievedSchemas.remove(getItemName(item));
                    }
                }
                // Completeness is recomputed from whatever entries remain in retrievedSchemas.
                parentWizardPage.setPageComplete(getCheckedSchemaStatus());
            }
        });
    }

    private String getItemName(TableItem item) {
        // The name is read by reflection, so any row element with a getName method works with this
        // code.
        return (String) BWTableHelper.invokeMethod(item.getData(), "getName"); //$NON-NLS-1$
    }

    protected void setItemTextForStatusColumn(TableItem item) {
        // Overridable, so a form whose status sits at another index can write it there.
        item.setText(STATUS_COLUMN, PENDING);
    }

    /** Searches the SAP tables and checks those the connection already holds. Runs in the UI thread. */
    protected void searchTables(IProgressMonitor monitor) {
        try {
            // The button stays disabled during the search and is re-enabled in finally, even when
            // the search fails.
            searchButton.setEnabled(false);
            monitor.beginTask(SEARCH_TABLES, 100);
            // The remote connection is initialized on the first search only, from a connection
            // built from the temporary one.
            if (clientManager.getSAPRemoteConnection() == null) {
                clientManager.init(OtherConnectionContextUtils.getOriginalValueConnection(tempConnection, null, false));
            }
            monitor.worked(20);
            List<ISAPTable> tables = clientManager.searchTables(nameFilter.getText(), descFilter.getText());
            // Setting the input replaces all rows and drops every check; the stored tables are
            // checked again below.
            tableViewer.setInput(tables);
            monitor.worked(40);
            List<Object> retrieved = new ArrayList<Object>();
            // A found table whose name matches a table already in the connection is checked and
            // counted as retrieved, so its fields are not fetched again.
            for (MetadataTable table : MetaTableHelper.getTables(tempConnection)) {
                for (ISAPTable found : tables) {
                    if (found.getName().equals(table.getName())) {
                        retrieved.add(found);
                        retrievedSchemas.put(found.getName(), true);
                    }
                }
            }
            tableViewer.setCheckedElements(retrieved.toArray());
            monitor.done();
        } catch (SAPException ex) {
            // When the search itself fails, the table keeps its previous rows and the full stack
            // trace is shown.
            new ErrorDialogWidthDetailArea(getShell(), "org.talend.repository.sap", STATUS_CHECK_FAIL, //$NON-NLS-1$
                    ExceptionUtils.getFullStackTrace(ex));
        } finally {
            searchButton.setEnabled(true);
        }
    }

    /** The text of a column of a found object; columns after the description are empty for a plain SAP table. */
    protected String getColumnTextWithType(Object element, int columnIndex) {
        // Only indexes 0 and 1 come from the element; every other column starts empty, and the
        // schema and status texts are written straight onto the items.
        switch (columnIndex) {
        case 0:
            return (String) BWTableHelper.invokeMethod(element, "getName"); //$NON-NLS-1$
        case 1:
            return (String) BWTableHelper.invokeMethod(element, "getDescription"); //$NON-NLS-1$
        default:
            return ""; //$NON-NLS-1$
        }
    }

    /** Checks the item and retrieves its schema in the background (again, if a retrieval of it was cancelled). */
    protected void updateTableItem(final TableItem treeItem) {
        // The check is set here because Select All calls this for unchecked rows; when called from
        // the listener the row is already checked.
        treeItem.setChecked(true);
        // A retrieval still waiting or running for this row is reused: clearing its cancel flag
        // lets it store and show its result instead of queueing a second one.
        if (!threadExecutor.isThreadRunning(treeItem)) {
            threadExecutor.execute(new RetrieveColumnRunnable(treeItem));
        } else {
            threadExecutor.getRunnable(treeItem).setCanceled(false);
        }
    }

    protected void addTableSelectionListener() {
        tableViewer.getTable().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only checkbox toggles matter; a plain row selection is ignored.
                if (e.detail != SWT.CHECK) {
                    return;
                }
                TableItem tableItem = (TableItem) e.item;
                String name = getItemName(tableItem);
                if (tableItem.getChecked()) {
                    // a table retrieved before is dropped: the retrieval stores a fresh one
                    removeTables(name);
                    setItemTextForStatusColumn(tableItem);
                    retrievedSchemas.put(name, false);
                    parentWizardPage.setPageComplete(false);
                    updateTableItem(tableItem);
                } else {
                    clearTableItem(tableItem);
                    retrievedSchemas.remove(name);
                    // Called on the UI thread, so this allows one retrieval to still be active;
                    // the page also needs an empty queue and no checked row pending.
                    parentWizardPage.setPageComplete(threadExecutor.getQueue().isEmpty()
                            && threadExecutor.getActiveCount() <= 1 && getCheckedSchemaStatus());
                }
            }
        });
    }

    /**
     * Synchronized on the form, the lock the retrievals hold while adding tables, so a removal and
     * an addition never interleave.
     */
    private synchronized void removeTables(String name) {
        List<MetadataTable> toRemove = new ArrayList<MetadataTable>();
        for (MetadataTable table : MetaTableHelper.getTables(tempConnection)) {
            // Every stored table with that name is removed; a null name removes none.
            if (name != null && name.equals(table.getName())) {
                toRemove.add(table);
            }
        }
        MetaTableHelper.removeMetadataTables(tempConnection, toRemove);
    }

    /** Unchecks the item, removes its table from the connection and cancels its retrieval. */
    protected synchronized void clearTableItem(TableItem item) {
        item.setChecked(false);
        // Schema and status texts are cleared at the plain-search indexes.
        item.setText(SCHEMA_COLUMN, ""); //$NON-NLS-1$
        item.setText(STATUS_COLUMN, ""); //$NON-NLS-1$
        removeTables(getItemName(item));
        // Cancelling only sets a flag: a running retrieval checks it before storing its table and
        // before updating the row.
        AbsRetrieveColumnRunnable runnable = threadExecutor.getRunnable(item);
        if (runnable != null) {
            runnable.setCanceled(true);
        }
    }

    /** Whether every checked object has its schema retrieved. */
    protected boolean getCheckedSchemaStatus() {
        // Unchecked rows have no entry, so an empty map, as when nothing is checked, counts as
        // complete.
        return !retrievedSchemas.containsValue(Boolean.FALSE);
    }

    @Override
    protected void initialize() {
        // Only the existing names are loaded here; the table fills on search.
        initExistingNames();
    }

    @Override
    protected void adaptFormToReadOnly() {
        searchButton.setEnabled(!isReadOnly());
        tableViewer.getTable().setEnabled(!isReadOnly());
    }

    @Override
    protected boolean checkFieldsValue() {
        // The form has no field to validate; completeness is driven by the retrievals instead.
        updateStatus(IStatus.OK, null);
        return true;
    }

    private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            return getColumnTextWithType(element, columnIndex);
        }
    }

    /**
     * Runs the retrievals of schemas, a few at a time, and knows which item each running or waiting retrieval is for.
     */
    protected static class RetrieveColumnExecutor extends ThreadPoolExecutor {

        private final Map<TableItem, RetrieveColumnRunnable> runnables = new ConcurrentHashMap<TableItem, RetrieveColumnRunnable>();

        RetrieveColumnExecutor() {
            // Four core and four maximum threads with an unbounded queue: at most four retrievals
            // run at once and the rest wait in order. The 30-second keep-alive applies only to
            // threads beyond the core size, so here it never takes effect.
            super(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        public void execute(RetrieveColumnRunnable runnable) {
            // The row is registered before submission, so isThreadRunning is true from the moment
            // it is queued; a newer retrieval for the same row replaces the entry.
            runnables.put(runnable.tableItem, runnable);
            super.execute(runnable);
        }

        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            super.afterExecute(runnable, throwable);
            if (runnable instanceof RetrieveColumnRunnable) {
                // The two-argument remove deletes the entry only if it still maps to this
                // runnable, so a newer retrieval registered for the same row stays.
                runnables.remove(((RetrieveColumnRunnable) runnable).tableItem, runnable);
            }
        }

        /** Whether a retrieval for the item is waiting or running. */
        public boolean isThreadRunning(TableItem item) {
            return runnables.containsKey(item);
        }

        public AbsRetrieveColumnRunnable getRunnable(TableItem item) {
            // Null when no retrieval for the row is waiting or running.
            return runnables.get(item);
        }

        /** Marks every retrieval cancelled (the form is closed). */
        void cancelAll() {
            for (Iterator<RetrieveColumnRunnable> it = runnables.values().iterator(); it.hasNext();) {
                RetrieveColumnRunnable runnable = it.next();
                // Both flags are set: isCancelled also skips the syncExec to the UI thread in
                // run's finally, while setCanceled alone only skips the update inside it.
                runnable.isCancelled = true;
                runnable.setCanceled(true);
            }
        }
    }

    /**
     * Retrieves the fields of one checked SAP table and stores it as a table of the connection.
     */
    protected class RetrieveColumnRunnable extends AbsRetrieveColumnRunnable {

        protected final TableItem tableItem;

        protected final Object tableDesc;

        protected Object tableMeta;

        protected List<? extends ISAPTableFieldMetadata> tablesFieldMetadata;

        protected Exception exception;

        /** Set when the form is closed while the retrieval waits or runs. */
        protected volatile boolean isCancelled;

        public RetrieveColumnRunnable(TableItem tableItem) {
            this.tableItem = tableItem;
            // The row's element is read now, on the UI thread, because run works off the UI thread
            // and must not touch the widget.
            this.tableDesc = tableItem.getData();
        }

        @Override
        public void run() {
            try {
                // A retrieval cancelled while queued returns before contacting SAP; the finally
                // block still runs.
                if (isCanceled() || isCancelled) {
                    return;
                }
                try {
                    ISAPTableMetadata metadata = clientManager.getTableMetadata((ISAPTable) tableDesc);
                    tableMeta = metadata;
                    tablesFieldMetadata = metadata.getFields();
                } catch (Exception e) {
                    // A failed fetch is kept for the UI update, which marks the row failed; no
                    // table is stored because the field list stays null.
                    exception = e;
                    ExceptionHandler.process(e);
                }
                if (isCanceled() || isCancelled) {
                    return;
                }
                // existingNames, passed to the table builder, is reloaded under the form's lock,
                // so it includes the tables other retrievals just added and removeTables cannot
                // run in between.
                synchronized (SAPTableSelectForm.this) {
                    // The cancel flags are tested again because the row may have been unchecked
                    // during the fetch.
                    if (tablesFieldMetadata != null && !isCanceled() && !isCancelled) {
                        initExistingNames();
                        MetadataTable table = MetaTableHelper.setEMFTableFields(tempConnection, null, null, null, null,
                                tableMeta, existingNames, tablesFieldMetadata, null);
                        MetaTableHelper.addMetadataTable(tempConnection, table);
                    }
                }
            } finally {
                if (!isCancelled && !tableItem.isDisposed()) {
                    // syncExec blocks this worker until the row is updated, so the worker still
                    // counts as active during the update and afterExecute unregisters it only
                    // afterwards.
                    Display.getDefault().syncExec(() -> {
                        // A row unchecked while the update waited for the UI thread is left
                        // untouched.
                        if (!isCanceled()) {
                            updateUIInThreadIfThread();
                        }
                    });
                }
            }
        }

        @Override
        public void updateUIInThreadIfThread() {
            // The row can be disposed between the test in run and this call on the UI thread.
            if (tableItem.isDisposed()) {
                return;
            }
            // The name comes from the element captured at construction, the same key the listener
            // marked pending.
            String name = (String) BWTableHelper.invokeMethod(tableDesc, "getName"); //$NON-NLS-1$
            if (exception == null && tablesFieldMetadata != null) {
                tableItem.setText(SCHEMA_COLUMN, String.valueOf(tablesFieldMetadata.size()));
                tableItem.setText(STATUS_COLUMN, STATUS_CHECK_SUCCESS);
                tableItem.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                retrievedSchemas.put(name, true);
                // Field counts are keyed by the row's first-column text, which is that same name.
                tableColumnNums.put(tableItem.getText(0), tablesFieldMetadata.size());
                updateStatus(IStatus.OK, null);
            } else {
                tableItem.setText(STATUS_COLUMN, STATUS_FAIL);
                tableItem.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
                // A failed row stays pending (false) in retrievedSchemas, so the page stays
                // incomplete until the row is unchecked or checked again.
                updateStatus(IStatus.WARNING, STATUS_CONN_FAIL);
            }
            // This worker is itself active while this runs, so at most 1 means no other retrieval
            // is running. With four rows checked, the page completes only when the last of them
            // updates and all of them succeeded.
            parentWizardPage.setPageComplete(threadExecutor.getQueue().isEmpty() && threadExecutor.getActiveCount() <= 1
                    && getCheckedSchemaStatus());
        }
    }
}

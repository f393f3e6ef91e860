/*
 * Builds the test panel for one SAP function: an editable table of input parameters, a row-limit
 * field with a run button, and a tab folder for output parameters. Setting the parameter tree data
 * fills the input table from the input root and builds one output tab per table or structure
 * parameter, plus one tab holding all scalar outputs. Pressing run connects the client manager if
 * it has no remote connection yet, turns the edited test values into an input document, executes
 * the function and loads the returned document into a TestParameter tree. That tree goes back
 * through refreshOutputTables without rebuilding tabs, so each existing tab is matched by name and
 * gets one column per returned value. The existingTabs map, from each tab to its tree viewer, is
 * the state both passes share.
 */
package org.talend.repository.sap.ui.wizards.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.swt.formtools.LabelledText;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.metadata.managment.ui.utils.ConnectionContextHelper;
import org.talend.metadata.managment.ui.wizard.metadata.MetadataContextModeManager;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.util.BapiParameterHelper;
import org.talend.repository.sap.ui.wizards.function.subwidgets.AbsFunctionComposite;
import org.talend.repository.sap.ui.wizards.function.subwidgets.TestParamSetupDialog;
import org.talend.repository.sap.ui.wizards.widgetsmodel.InputParamCellEditorBehavior;
import org.talend.repository.sap.ui.wizards.widgetsmodel.InputParamSetupCellEditor;
import org.talend.repository.sap.ui.wizards.widgetsmodel.ParamLabelProvider;
import org.talend.repository.sap.ui.wizards.widgetsmodel.ParamTableContentProvider;
import org.talend.repository.sap.ui.wizards.widgetsmodel.ParamTreeContentProvider;
import org.talend.repository.sap.ui.wizards.widgetsmodel.TestParameter;

/**
 * The run handler reads its input and output roots from getParamTreeData(), so setParamTreeData is
 * expected to have been called before the user presses run.
 */
public class TestComposite extends AbsFunctionComposite {

    /**
     * Connected lazily on the first run, while its remote connection is still null, and reused by
     * later runs.
     */
    private SAPClientManager clientManager;

    private TableViewer inputParamViewer;

    /**
     * Caps how many value columns each output tab shows; it is read on every refresh and ignored
     * when its text is not an integer. It is not passed to the function call.
     */
    private LabelledText limitRows;

    private Button runBtn;

    /**
     * Editor for the value column only; canModify tells it which parameter is edited before it
     * opens.
     */
    private InputParamSetupCellEditor valueCellEditor;

    /**
     * Holds one tab per output table or structure plus the scalar tab; its tabs and their viewers
     * are tracked in existingTabs.
     */
    private TabFolder outputTabFolder;

    public TestComposite(Composite parent, int style, SAPClientManager clientManager, SAPFunctionUnit functionUnit) {
        super(parent, style);
        this.functionUnit = functionUnit;
        this.clientManager = clientManager;

        // A single column stacks the input label, input table, run row and output area vertically,
        // in the order addFields creates them.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        setLayout(layout);

        addFields();
    }

    private void addFields() {
        Label inputLabel = new Label(this, SWT.NONE);
        inputLabel.setText(Messages.getString("SearchFunction.form.function.test.inputparameter")); //$NON-NLS-1$

        createInputTable();

        // Three columns on one row: the output label, the limit field and the run button.
        Composite testItContaner = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        testItContaner.setLayout(layout);
        testItContaner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label outputLabel = new Label(testItContaner, SWT.NONE);
        outputLabel.setText(Messages.getString("SearchFunction.form.function.test.outputparameter")); //$NON-NLS-1$

        Composite limitConterner = new Composite(testItContaner, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 2;
        limitConterner.setLayout(layout);
        limitConterner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        limitRows = new LabelledText(limitConterner, Messages.getString("SearchFunction.form.function.test.limit"), false); //$NON-NLS-1$

        IPreferenceStore preferenceStore = CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore();
        // Falls back to 50 when the core service has no preference store; otherwise the stored
        // previewLimit is used as it is.
        int previewLimit = 50;
        if(preferenceStore != null) {
            previewLimit = preferenceStore.getInt("previewLimit");
        }
        limitRows.setText(previewLimit + ""); //$NON-NLS-1$
        runBtn = new Button(testItContaner, SWT.NONE);
        runBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        runBtn.setText(Messages.getString("SearchFunction.form.function.test.run")); //$NON-NLS-1$

        // Bordered, margin-free wrapper that lets the tab folder fill the remaining vertical
        // space.
        Composite outputContainer = new Composite(this, SWT.BORDER);
        outputContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        outputContainer.setLayout(layout);

        outputTabFolder = new TabFolder(outputContainer, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.minimumHeight = 100;
        gridData.heightHint = 200;
        outputTabFolder.setLayoutData(gridData);

        runBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // In context mode the connection's values are resolved through a context mode
                    // manager carrying the connection's selected context type.
                    if (clientManager.getSAPRemoteConnection() == null) {
                        SAPConnection connection = functionUnit.getConnection();
                        if (!connection.isContextMode()) {
                            clientManager.init(connection);
                        } else {
                            clientManager.init(connection, getContextModeManager(connection));
                        }
                    }

                    // Built from the test values typed into the input table, which the cell
                    // modifier stores on each SAPFunctionParameter.
                    Document buildInputDocument = BapiParameterHelper.buildTestInputDocument(getParamTreeData().getInputRoot(), functionUnit);
                    if (buildInputDocument == null) {
                        // Thrown so the catch below logs it and shows an error dialog rather than
                        // the click doing nothing.
                        throw new Exception("Input param document build fail!"); //$NON-NLS-1$
                    }
                    Document executeFunction = clientManager.executeFunction(functionUnit.getName(), buildInputDocument);
                    // A null result leaves the output tabs showing whatever they held before.
                    if (executeFunction != null) {
                        // The output root is passed along with the returned document; the result's
                        // children are later matched to the existing tabs by name.
                        TestParameter testResult = BapiParameterHelper.loadFunctionTestResult(executeFunction, getParamTreeData()
                                .getOutputRoot());

                        // false keeps the tabs built from the definition and only updates their
                        // value columns and inputs.
                        refreshOutputTables(testResult, false);
                    }
                } catch (Exception e1) {
                    ExceptionHandler.process(e1);
                    openErrorDialogWithDetail(e1);
                }
            }

        });
    }

    /**
     * Returns null when the connection is null or not in context mode; the run handler calls it
     * only in context mode.
     */
    private IMetadataContextModeManager getContextModeManager(SAPConnection sapConnection) {
        if (sapConnection != null && sapConnection.isContextMode()) {
            MetadataContextModeManager contextModeManager = new MetadataContextModeManager();
            ContextType contextTypeForContextMode = ConnectionContextHelper.getContextTypeForContextMode(sapConnection);
            contextModeManager.setSelectedContextType(contextTypeForContextMode);
            return contextModeManager;
        }
        return null;
    }

    private void createInputTable() {
        // Flat table of the input root's parameters with name, type and an editable value column.
        inputParamViewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        inputParamViewer.getTable().setHeaderVisible(true);
        inputParamViewer.getTable().setLinesVisible(true);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.minimumHeight = 100;
        gridData.heightHint = 200;
        inputParamViewer.getTable().setLayoutData(gridData);

        createTreeColumns(inputParamViewer.getTable(), Messages.getString("SearchFunction.form.function.test.name"), 180); //$NON-NLS-1$
        createTreeColumns(inputParamViewer.getTable(), Messages.getString("SearchFunction.form.function.parameter.type"), 100); //$NON-NLS-1$
        createTreeColumns(inputParamViewer.getTable(), Messages.getString("SearchFunction.form.function.test.value"), 300); //$NON-NLS-1$

        inputParamViewer.setContentProvider(new ParamTableContentProvider());

        inputParamViewer.setLabelProvider(new ParamLabelProvider() {

            @Override
            public String getColumnText(Object element, int columnIndex) {
                if (element instanceof SAPFunctionParameter) {
                    SAPFunctionParameter param = (SAPFunctionParameter) element;
                    switch (columnIndex) {
                    case 0:
                        return param.getName();
                    case 1:
                        return param.getType();
                    case 2:
                        String value = param.getTestValue();
                        return value == null ? "" : value; //$NON-NLS-1$
                    default:
                        return null;
                    }
                }
                return null;
            }

        });

        // These property names link columns to cell editors and to the cell modifier; index 2,
        // "value", is the only one with an editor.
        inputParamViewer.setColumnProperties(new String[] { "name", "type", "value" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The behaviour is created first so the editor can be built around it, then the dialog
        // built around the editor is handed back to the behaviour.
        InputParamCellEditorBehavior behavior = new InputParamCellEditorBehavior();
        valueCellEditor = new InputParamSetupCellEditor(inputParamViewer.getTable(), behavior);

        TestParamSetupDialog cellEditorDialog = new TestParamSetupDialog(inputParamViewer.getTable().getShell(), valueCellEditor);
        behavior.setCellEditorDialog(cellEditorDialog);

        // null editors make the name and type columns read-only.
        inputParamViewer.setCellEditors(new CellEditor[] { null, null, valueCellEditor });

        inputParamViewer.setCellModifier(new ICellModifier() {

            @Override
            public void modify(Object element, String property, Object value) {
                // JFace passes the TableItem here rather than the model element, so the cell text
                // is set directly and the parameter behind it is updated from the item's data.
                // Example: typing 100 sets the cell and the parameter's test value to "100"; a
                // null value becomes "".
                if ("value".equals(property)) { //$NON-NLS-1$
                    if (element instanceof TableItem) {
                        String setValue = value == null ? "" : String.valueOf(value); //$NON-NLS-1$
                        Object data = ((TableItem) element).getData();
                        // Looks the column up by property, which gives 2 for "value".
                        int columnIndex = Arrays.asList(inputParamViewer.getColumnProperties()).indexOf(property);
                        ((TableItem) element).setText(columnIndex, setValue);
                        if (data instanceof SAPFunctionParameter) {
                            ((SAPFunctionParameter) data).setTestValue(setValue);
                        }
                    }
                }
            }

            @Override
            public Object getValue(Object element, String property) {
                // Among the properties name, type and value, only "value" passes this suffix test,
                // so only the value column yields a value.
                if ("value".endsWith(property)) { //$NON-NLS-1$
                    if (element instanceof SAPFunctionParameter) {
                        String value = ((SAPFunctionParameter) element).getTestValue();
                        return value == null ? "" : value; //$NON-NLS-1$
                    }
                }
                return null;
            }

            @Override
            public boolean canModify(Object element, String property) {
                if ("value".endsWith(property)) { //$NON-NLS-1$
                    if (element instanceof SAPFunctionParameter) {
                        // This is where the editor learns which parameter it edits; JFace calls
                        // canModify before activating the editor.
                        valueCellEditor.setInputParam((SAPFunctionParameter) element);
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * With create true, every tab and tree is disposed and rebuilt from outputRoot, one per table
     * or structure child plus SINGLE_PARAM for scalars. With create false, the tabs stay and
     * outputRoot's children only replace the viewers' inputs and value columns, matched by tab
     * text, which is the parameter name.
     */
    private void refreshOutputTables(SAPFunctionParameter outputRoot, boolean create) {
        if (create) {
            Iterator<TabItem> iterator = existingTabs.keySet().iterator();
            while (iterator.hasNext()) {
                TabItem tabItem = iterator.next();
                // The tree is the tab's control, so both are disposed to leave no orphan widget in
                // the folder.
                existingTabs.get(tabItem).getTree().dispose();
                tabItem.dispose();
            }

            outputTabFolder.layout();
            // Cleared so the column loop below never visits disposed tabs.
            existingTabs.clear();
        }

        List<SAPFunctionParameter> complexParams = new ArrayList<SAPFunctionParameter>();
        List<SAPFunctionParameter> singleParams = new ArrayList<SAPFunctionParameter>();

        // Example: children RETURN (structure), ITEMS (table) and COUNT (any other type) give
        // complexParams [RETURN, ITEMS] and singleParams [COUNT]; the type match ignores case.
        for (int i = 0; i < outputRoot.getChildren().size(); i++) {
            SAPFunctionParameter param = (SAPFunctionParameter) outputRoot.getChildren().get(i);
            if ("table".equalsIgnoreCase(param.getType()) //$NON-NLS-1$
                    || "structure".equalsIgnoreCase(param.getType())) { //$NON-NLS-1$
                complexParams.add(param);
            } else {
                singleParams.add(param);
            }
        }

        if (!singleParams.isEmpty()) {
            // The scalars go under one placeholder, inserted at index 0 so the scalar tab is created
            // first. The scalars of a run's result (a tree of its own) move under a TestParameter
            // placeholder, which gets value columns as they do; the function's own parameters are
            // copied, as moving them would take them out of the function.
            SAPFunctionParameter fakeSingleParamParent;
            if (outputRoot instanceof TestParameter) {
                fakeSingleParamParent = new TestParameter("SINGLE_PARAM", null); //$NON-NLS-1$
                fakeSingleParamParent.getChildren().addAll(singleParams);
            } else {
                fakeSingleParamParent = ConnectionFactory.eINSTANCE.createSAPFunctionParameter();
                fakeSingleParamParent.setName("SINGLE_PARAM"); //$NON-NLS-1$
                fakeSingleParamParent.getChildren().addAll(EcoreUtil.copyAll(singleParams));
            }
            complexParams.add(0, fakeSingleParamParent);
        }

        if (create) {
            // Tabs are created in complexParams order, so the SINGLE_PARAM tab comes first
            // whenever there are scalars.
            for (int i = 0; i < complexParams.size(); i++) {
                SAPFunctionParameter complexParam = complexParams.get(i);

                TabItem outTabItem = new TabItem(outputTabFolder, SWT.NONE);
                outTabItem.setText(complexParam.getName());

                TreeViewer viewer = new TreeViewer(outputTabFolder, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
                viewer.getTree().setHeaderVisible(true);
                viewer.getTree().setLinesVisible(true);
                viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

                // The tab's parameter's children are the top rows, so the parameter itself never
                // shows as a row.
                viewer.setContentProvider(new ParamTreeContentProvider() {

                    @Override
                    public Object[] getElements(Object inputElement) {
                        if (inputElement instanceof SAPFunctionParameter) {
                            return ((SAPFunctionParameter) inputElement).getChildren().toArray();
                        }
                        return super.getElements(inputElement);
                    }

                });

                viewer.setLabelProvider(new ParamLabelProvider() {

                    @Override
                    public String getColumnText(Object element, int columnIndex) {
                        // Column 0 is the name; column i from 1 on shows value i-1 of a
                        // TestParameter, so Value1 shows the first value. A row with fewer values
                        // than columns returns null for the rest, leaving those cells blank.
                        switch (columnIndex) {
                        case 0:
                            if (element instanceof SAPFunctionParameter) {
                                return ((SAPFunctionParameter) element).getName();
                            }
                            break;
                        default:
                            break;
                        }
                        if (element instanceof TestParameter) {
                            TestParameter outputTest = (TestParameter) element;
                            if (columnIndex - 1 < outputTest.getValues().size()) {
                                return outputTest.getValues().get(columnIndex - 1);
                            }
                        }
                        return null;
                    }

                });

                // Only the name column exists at first; value columns are added when a run result
                // is shown.
                TreeColumn column = new TreeColumn(viewer.getTree(), SWT.NONE);
                column.setWidth(100);
                column.setText("Column Name"); //$NON-NLS-1$

                outTabItem.setControl(viewer.getTree());
                existingTabs.put(outTabItem, viewer);
            }
        }

        // HashMap order is not tab order, which is harmless since each tab finds its parameter by
        // name.
        Iterator<TabItem> iterator = existingTabs.keySet().iterator();
        while (iterator.hasNext()) {
            TabItem tabItem = iterator.next();
            TreeViewer treeViewer = existingTabs.get(tabItem);
            String pramName = tabItem.getText();
            SAPFunctionParameter parameter = null;
            for (SAPFunctionParameter complexParam : complexParams) {
                // When no parameter in this pass has the tab's name, parameter stays null and the
                // viewer keeps its previous input.
                if (complexParam.getName().equals(pramName)) {
                    parameter = complexParam;
                    break;
                }
            }

            TreeColumn[] columns = treeViewer.getTree().getColumns();
            // Value columns from an earlier result are hidden rather than disposed, by clearing
            // text and setting width 0; only as many as this result needs are shown again below.
            for (int i = 1; i < columns.length; i++) {
                columns[i].setText(""); //$NON-NLS-1$
                columns[i].setWidth(0);
            }

            if (parameter instanceof TestParameter) {
                TestParameter outputTest = (TestParameter) parameter;
                // Example: with the largest values list at 120 and a limit of 50, columns Value1
                // to Value50 are shown; a limit text of "abc" leaves all 120.
                int maxValueSize = getMaxValueSize(outputTest);

                try {
                    int limit = Integer.parseInt(limitRows.getText());
                    maxValueSize = Math.min(maxValueSize, limit);
                } catch (NumberFormatException e2) {
                    // ignore
                }

                // Reuses hidden columns first and adds new ones only beyond the current count, so
                // columns are never removed between runs.
                for (int i = 1; i < maxValueSize + 1; i++) {
                    TreeColumn column = null;
                    if (i < columns.length) {
                        column = columns[i];
                    } else {
                        column = new TreeColumn(treeViewer.getTree(), SWT.NONE);
                    }
                    column.setText("Value" + i); //$NON-NLS-1$
                    column.setWidth(100);
                }
            }

            // Setting the input after the columns are ready lets the label provider fill every
            // visible value column.
            if (parameter != null) {
                treeViewer.setInput(parameter);
            }
        }
    }

    /**
     * Largest values list anywhere in the subtree, found by depth-first recursion; every
     * descendant must be a TestParameter or the cast throws. Example: a table node with no values
     * whose rows hold 3, 5 and 2 values returns 5.
     */
    private int getMaxValueSize(TestParameter testResult) {
        int maxLengh = testResult.getValues().size();
        if (!testResult.getChildren().isEmpty()) {
            for (SAPFunctionParameter childParam : testResult.getChildren()) {
                maxLengh = Math.max(maxLengh, getMaxValueSize((TestParameter) childParam));
            }
            return maxLengh;
        }
        return maxLengh;
    }

    /**
     * Despite its name it adds a plain TableColumn with the given header and pixel width.
     */
    private void createTreeColumns(Table table, String label, int width) {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(label);
        column.setWidth(width);
    }

    /**
     * Its initializer runs before the constructor body, so the map exists by the time
     * setParamTreeData first builds tabs.
     */
    private Map<TabItem, TreeViewer> existingTabs = new HashMap<TabItem, TreeViewer>();

    @Override
    public void setParamTreeData(SAPFunctionParamData paramTreeData) {
        super.setParamTreeData(paramTreeData);
        if (paramTreeData != null) {
            inputParamViewer.setInput(paramTreeData.getInputRoot());
            refreshOutputTables(paramTreeData.getOutputRoot(), true);
        }
    }

    /**
     * Only the input table is disabled, so test values can't be edited; the run button and limit
     * field stay enabled.
     */
    public void adaptToReadOnly(boolean isReadOnly) {
        inputParamViewer.getTable().setEnabled(!isReadOnly);
    }

}

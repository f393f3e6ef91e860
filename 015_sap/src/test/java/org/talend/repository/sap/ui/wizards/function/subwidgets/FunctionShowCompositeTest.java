/*
 * Tests the function detail composite and the BAPI schema composite on a hand-built function unit
 * for BAPI_MATERIAL_GETLIST. Setup builds an input tree with MTART and an output tree holding a
 * scalar MATNR and a table MATNRLIST of MATNR and ERSDA. It also builds matching metadata tables
 * and attaches the unit to a test connection. Tests click Run to check how output values are laid
 * out in per-table tabs, how the row limit applies and how errors are reported. Others click
 * Retrieve Schema to check that columns are derived from the parameters.
 */
package org.talend.repository.sap.ui.wizards.function.subwidgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;

import host.Launcher;

/**
 * The function details (name, purpose, parameters, test run) and its input and output schemas, for the function of
 * the test system that lists the materials of a type.
 */
class FunctionShowCompositeTest {

    private static final ConnectionFactory FACTORY = ConnectionFactory.eINSTANCE;

    private final Shell shell = SAPUi.shell();

    private final SAPClientManager manager = new SAPClientManager();

    private SAPFunctionUnit unit;

    /**
     * The MTART input parameter is kept so a test can set its test value before a run.
     */
    private SAPFunctionParameter type;

    /**
     * A parameter with a parent is appended to that parent's children. Roots are created with a
     * null parent and set on the param data instead.
     */
    private static SAPFunctionParameter param(SAPFunctionParameter parent, String name, String type, String length) {
        SAPFunctionParameter param = FACTORY.createSAPFunctionParameter();
        param.setName(name);
        param.setType(type);
        param.setLength(length);
        if (parent != null) {
            parent.getChildren().add(param);
        }
        return param;
    }

    private static MetadataTable table(String name) {
        MetadataTable table = FACTORY.createMetadataTable();
        table.setName(name);
        table.setLabel(name);
        return table;
    }

    @BeforeEach
    void function() {
        Launcher.start();
        SAPConnection connection = SAPTestSystem.connection();
        unit = FACTORY.createSAPFunctionUnit();
        unit.setName("BAPI_MATERIAL_GETLIST"); //$NON-NLS-1$
        unit.setLabel("BAPI_MATERIAL_GETLIST"); //$NON-NLS-1$
        unit.setComment("List materials of a type"); //$NON-NLS-1$
        SAPFunctionParamData data = FACTORY.createSAPFunctionParamData();
        // The input root is a structure holding MTART (CHAR 4), the material type the run filters
        // on.
        SAPFunctionParameter input = param(null, "INPUT", "structure", null); //$NON-NLS-1$ //$NON-NLS-2$
        type = param(input, "MTART", "CHAR", "4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The output root holds a scalar MATNR beside the table parameter MATNRLIST, whose two
        // fields become the columns of that table.
        SAPFunctionParameter output = param(null, "OUTPUT", "structure", null); //$NON-NLS-1$ //$NON-NLS-2$
        param(output, "MATNR", "CHAR", "18"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        SAPFunctionParameter list = param(output, "MATNRLIST", "table", null); //$NON-NLS-1$ //$NON-NLS-2$
        param(list, "MATNR", "CHAR", "18"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        param(list, "ERSDA", "DATE", "8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        data.setInputRoot(input);
        data.setOutputRoot(output);
        unit.setParamData(data);
        // SINGLE_PARAM collects the scalar outputs, and MATNRLIST matches the table parameter. The
        // input side has only SINGLE_PARAM.
        unit.getTables().add(table("SINGLE_PARAM")); //$NON-NLS-1$
        unit.getTables().add(table("MATNRLIST")); //$NON-NLS-1$
        unit.getInputTables().add(table("SINGLE_PARAM")); //$NON-NLS-1$
        connection.getFuntions().add(unit);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
        // Closed only if a run opened a connection.
        if (manager.getConnection() != null) {
            manager.close();
        }
    }

    /**
     * The output tabs sit in the composite's second TabFolder, and each tab's control is a Tree. A
     * missing tab fails the test.
     */
    private static Tree outputTree(FunctionShowComposite composite, String tab) {
        TabFolder outputs = SAPUi.find(composite, TabFolder.class, 1);
        for (TabItem item : outputs.getItems()) {
            if (tab.equals(item.getText())) {
                return (Tree) item.getControl();
            }
        }
        throw new AssertionError("no tab " + tab); //$NON-NLS-1$
    }

    private static List<String> row(TreeItem item, int columns) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            texts.add(item.getText(i));
        }
        return texts;
    }

    /** The job: the function's details, and a test run that shows its output tables. */
    @Test
    void aTestRunShowsTheOutputOfTheFunction() {
        FunctionShowComposite composite = new FunctionShowComposite(shell, 0, manager, null, unit);
        // The parameter tree is fed in after construction, and the output tabs are read from it
        // afterwards.
        composite.setParamTreeData(unit.getParamData());
        assertEquals("BAPI_MATERIAL_GETLIST", SAPUi.find(composite, Label.class, 1).getText()); //$NON-NLS-1$
        assertEquals("List materials of a type", SAPUi.find(composite, Label.class, 3).getText()); //$NON-NLS-1$
        assertNotNull(outputTree(composite, "SINGLE_PARAM")); //$NON-NLS-1$

        type.setTestValue("FERT"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(composite, "Run")); //$NON-NLS-1$
        Tree list = outputTree(composite, "MATNRLIST"); //$NON-NLS-1$
        // Each field of an output table is one tree row: its name in the first column, then one
        // column per returned row. Two materials give 1 + 2 = 3 columns.
        assertEquals(List.of("MATNR", "M-01", "M-03"), row(list.getItem(0), 3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(List.of("ERSDA", "20240115", "20240310"), row(list.getItem(1), 3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(3, list.getColumnCount());
        // the scalar output has the tab of the single parameters
        assertEquals(List.of("MATNR", "M-01"), row(outputTree(composite, "SINGLE_PARAM").getItem(0), 2)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void theRowLimitHidesTheValuesPastIt() {
        FunctionShowComposite composite = new FunctionShowComposite(shell, 0, manager, null, unit);
        composite.setParamTreeData(unit.getParamData());
        // The composite's first Text is the row limit. With "1", only one value column follows the
        // name, so there are 2 columns.
        SAPUi.find(composite, org.eclipse.swt.widgets.Text.class, 0).setText("1"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(composite, "Run")); //$NON-NLS-1$
        Tree list = outputTree(composite, "MATNRLIST"); //$NON-NLS-1$
        assertEquals(2, list.getColumnCount());
        assertEquals("M-01", list.getItem(0).getText(1)); //$NON-NLS-1$
    }

    @Test
    void aFailedRunShowsTheErrorWithItsDetails() {
        FunctionShowComposite composite = new FunctionShowComposite(shell, 0, manager, null, unit);
        composite.setParamTreeData(unit.getParamData());
        // The password change makes the run fail, and the answered dialog's text must mention the
        // connection failure.
        unit.getConnection().setPassword("wrong"); //$NON-NLS-1$
        StringBuilder error = SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(composite, "Run")); //$NON-NLS-1$
        SAPUi.waitFor(() -> error.length() > 0);
        assertEquals(true, error.toString().contains("Connection failure."), error.toString()); //$NON-NLS-1$
    }

    private static List<String> columns(MetadataTable table) {
        List<String> columns = new ArrayList<>();
        // Each column is rendered as label:type:length, so name, Talend type and length are
        // checked in one comparison.
        table.getColumns().forEach(column -> columns.add(column.getLabel() + ":" + column.getTalendType() + ":" + column.getLength())); //$NON-NLS-1$ //$NON-NLS-2$
        return columns;
    }

    /** The job: the schemas of the function's tables are built from its parameters. */
    @Test
    void theSchemasOfTheOutputTablesComeFromTheParameters() {
        // Passing false shows the output side. A dialog answer is armed before each Retrieve
        // Schema click. With the initial selection, the MATNRLIST table gets MATNR as a string of
        // 18 and ERSDA as a date of 8.
        BapiMetadataComposite output = new BapiMetadataComposite(shell, unit, null, false);
        output.initializeForm();
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(output, "Retrieve Schema")); //$NON-NLS-1$
        assertEquals(List.of("MATNR:id_String:18", "ERSDA:id_Date:8"), columns(unit.getTables().get(1))); //$NON-NLS-1$ //$NON-NLS-2$

        org.eclipse.swt.widgets.Table navigator = SAPUi.find(output, org.eclipse.swt.widgets.Table.class, 0);
        // Selecting the second navigator entry and sending Selection switches the retrieval to
        // SINGLE_PARAM, which receives only the scalar MATNR.
        navigator.setSelection(1);
        navigator.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(output, "Retrieve Schema")); //$NON-NLS-1$
        assertEquals(List.of("MATNR:id_String:18"), columns(unit.getTables().get(0))); //$NON-NLS-1$

        // Passing true shows the input side, so MTART (CHAR 4) becomes a string column of length 4
        // in the input table.
        BapiMetadataComposite input = new BapiMetadataComposite(shell, unit, null, true);
        input.initializeForm();
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(input, "Retrieve Schema")); //$NON-NLS-1$
        assertEquals(List.of("MTART:id_String:4"), columns(unit.getInputTables().get(0))); //$NON-NLS-1$
    }
}

/*
 * Exercises the SAP table form on a connection holding MARA and MAKT, whose metadata a separate
 * client manager loads in open and then closes. The form is opened on the table at index 1 of
 * MetaTableHelper.getTables, which the assertions treat as MARA. Its navigator, field view and
 * preview are checked through the fields the form exposes and through SAPUi lookups. The tests
 * cover the transposed preview, refreshing a table's columns, and removing tables until none is
 * left and the form turns read-only.
 */
package org.talend.repository.sap.ui.wizards.saptable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.sap.model.table.ISAPTableMetadata;

import host.Launcher;

class SAPTableFormTest {

    private final Shell shell = SAPUi.shell();

    private final SAPClientManager manager = new SAPClientManager();

    private final SAPConnection connection = SAPTestSystem.connection();

    private MetadataTable mara;

    private SAPTableForm form;

    @BeforeEach
    void open() throws Exception {
        Launcher.start();
        SAPClientManager loader = new SAPClientManager();
        loader.init(connection);
        // Both tables are added to the connection, and the navigator later lists both.
        for (String name : new String[] { "MARA", "MAKT" }) { //$NON-NLS-1$ //$NON-NLS-2$
            ISAPTableMetadata metadata = loader.getTableMetadataByName(name);
            MetadataTable table = MetaTableHelper.setEMFTableFields(metadata, new ArrayList<>(), metadata.getFields());
            MetaTableHelper.addMetadataTable(connection, table);
        }
        loader.close();
        // Index 1 is the table that the selection assertion expects to be MARA.
        mara = MetaTableHelper.getTables(connection).get(1);
        form = new SAPTableForm(shell, null, manager, connection, mara);
        form.setVisible(true);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
        // The form's manager is closed only if one of its actions opened a connection.
        if (manager.getConnection() != null) {
            manager.close();
        }
    }

    /**
     * The form's second table widget is the field view of the selected table, with one row per
     * column.
     */
    private Table fieldView() {
        return SAPUi.find(form, Table.class, 1);
    }

    /** The job: the retrieved tables in the navigator, the fields of the one selected and a transposed preview. */
    @Test
    void showsTheFieldsAndAPreviewOfTheSelectedTable() {
        assertEquals(2, form.tableNavigator.getItemCount());
        assertEquals("MARA", form.tableNavigator.getSelection()[0].getText()); //$NON-NLS-1$
        // MARA has five columns, so the field view has five rows.
        assertEquals(5, fieldView().getItemCount());

        SAPUi.click(SAPUi.findButton(form, "Refresh preview")); //$NON-NLS-1$
        // The preview is transposed: row 1 holds one field, with its name in cell 0 and its values
        // from three records in cells 1 to 3.
        String[] matnr = { form.preivewTable.getItem(1).getText(0), form.preivewTable.getItem(1).getText(1),
                form.preivewTable.getItem(1).getText(2), form.preivewTable.getItem(1).getText(3) };
        assertArrayEquals(new String[] { "MATNR", "M-01", "M-02", "M-03" }, matnr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Test
    void refreshingATableTakesItsFieldsFromSAPAgain() {
        // Index 4 is removed before index 3 so the second removal still hits the intended column;
        // two of the five columns are gone.
        mara.getColumns().remove(4);
        mara.getColumns().remove(3);
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Refresh table")); //$NON-NLS-1$
        // Refresh brings all five columns back, both in the model and in the field view.
        assertEquals(5, mara.getColumns().size());
        assertEquals(5, fieldView().getItemCount());
    }

    @Test
    void removingTheLastTableLeavesTheFormReadOnly() {
        // MARA is selected, so the first remove drops it and MAKT becomes the selected table.
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Remove")); //$NON-NLS-1$
        assertEquals(1, form.tableNavigator.getItemCount());
        assertEquals("MAKT", form.selectedTable.getLabel()); //$NON-NLS-1$
        assertEquals(1, connection.getTables().size());

        // Row 0, the only row left, selects MAKT for the second remove.
        form.tableNavigator.setSelection(0);
        SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Remove")); //$NON-NLS-1$
        // With no tables left, nothing is selected, the form is read-only and Refresh table is
        // disabled.
        assertNull(form.selectedTable);
        assertTrue(connection.getTables().isEmpty());
        assertTrue(form.isReadOnly());
        assertFalse(SAPUi.findButton(form, "Refresh table").getEnabled()); //$NON-NLS-1$
    }
}

/*
 * Drives the BW object search form: pick an object type in the "search in" combo, search, then
 * check or uncheck rows of the results table. Checking a row retrieves that object's fields in the
 * background, marks the row with a count and a status, and stores the object in the connection;
 * unchecking removes it. The form, its wizard page and the SAPClientManager share one test
 * connection, and the manager is closed after each test only if a search opened it.
 */
package org.talend.repository.sap.ui.wizards.bw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;
import org.talend.repository.sap.ui.wizards.saptable.SAPTableSelectWizardPage;

import host.Launcher;

class SAPBWTableSelectFormTest {

    private final Shell shell = SAPUi.shell();

    private final SAPClientManager manager = new SAPClientManager();

    private final SAPConnection connection = SAPTestSystem.connection();

    /**
     * The page is given the same manager and connection as the form, so completion reflects what
     * the form stores.
     */
    private final SAPTableSelectWizardPage page = new SAPTableSelectWizardPage(manager, connection);

    private SAPBWTableSelectForm form;

    @BeforeEach
    void open() {
        Launcher.start();
        form = new SAPBWTableSelectForm(shell, page, manager, connection);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
        // The manager has a connection only if a search opened one, so close is skipped otherwise.
        if (manager.getConnection() != null) {
            manager.close();
        }
    }

    /**
     * Rows are matched on the text of their first column. A missing row fails the test with the
     * name that was looked for.
     */
    private TableItem row(String name) {
        for (TableItem item : SAPUi.find(form, Table.class, 0).getItems()) {
            if (name.equals(item.getText(0))) {
                return item;
            }
        }
        throw new AssertionError(name + " not found"); //$NON-NLS-1$
    }

    /** Chooses the object type in the "search in" combo (the form's first combo) and searches. */
    private void searchIn(String objectType) {
        Combo searchIn = SAPUi.find(form, Combo.class, 0);
        searchIn.select(searchIn.indexOf(objectType));
        searchIn.notifyListeners(SWT.Modify, new Event());
        SAPUi.click(SAPUi.findButton(form, "Search")); //$NON-NLS-1$
    }

    /** The source system filter: the form's third text, after name and description. */
    private void sourceSystemFilter(String condition) {
        SAPUi.find(form, Text.class, 2).setText(condition);
    }

    private static List<String> innerTypes(List<SAPBWTable> tables) {
        List<String> types = new ArrayList<>();
        for (SAPBWTable table : tables) {
            types.add(table.getInnerIOType() + ":" + table.getColumns().size()); //$NON-NLS-1$
        }
        return types;
    }

    /** The job: search BW objects of a type, check one, and it is stored in the connection with its fields. */
    @Test
    void aCheckedInfoCubeIsStoredInTheConnection() {
        searchIn("InfoCube"); //$NON-NLS-1$
        TableItem cube = row("0SD_C03"); //$NON-NLS-1$
        // The third column holds the cube's type. After the check, the row's status column turns
        // to "Success" once retrieval ends, and the column count ("3") is shown before it.
        assertEquals("STANDARD", cube.getText(2)); //$NON-NLS-1$
        SAPUi.check(cube, true);
        SAPUi.waitFor(() -> "Success".equals(row("0SD_C03").getText(5))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("3", row("0SD_C03").getText(4)); //$NON-NLS-1$ //$NON-NLS-2$
        SAPBWTable stored = connection.getBWInfoCubes().get(0);
        assertEquals("InfoCube", stored.getModelType()); //$NON-NLS-1$
        assertEquals(3, stored.getColumns().size());
        SAPUi.waitFor(page::isPageComplete);

        // Unchecking the row removes the cube from the connection again.
        SAPUi.check(row("0SD_C03"), false); //$NON-NLS-1$
        assertTrue(connection.getBWInfoCubes().isEmpty());
    }

    @Test
    void anInfoObjectIsStoredWithItsInnerTypes() {
        searchIn("InfoObject"); //$NON-NLS-1$
        SAPUi.check(row("0MATERIAL"), true); //$NON-NLS-1$
        SAPUi.waitFor(() -> "Success".equals(row("0MATERIAL").getText(5))); //$NON-NLS-1$ //$NON-NLS-2$
        // For an InfoObject, the count column shows fields per inner type (attributes, hierarchy,
        // texts) instead of a single number. The connection gets one table per inner type.
        assertEquals("A[3] H[0] T[2]", row("0MATERIAL").getText(4)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(List.of("ATTRIBUTE:3", "TEXT:2", "BASIC:1"), innerTypes(connection.getBWInfoObjects())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void aFailedSearchLeavesSearchEnabled() {
        // A wrong password makes the search fail. The error dialog is answered and the test waits
        // for its text before checking the button.
        connection.setPassword("wrong"); //$NON-NLS-1$
        StringBuilder error = SAPUi.answerNextDialog("OK"); //$NON-NLS-1$
        searchIn("InfoCube"); //$NON-NLS-1$
        SAPUi.waitFor(() -> error.length() > 0);
        assertTrue(SAPUi.findButton(form, "Search").isEnabled()); //$NON-NLS-1$
    }

    @Test
    void dataSourcesAreFoundInTheirSourceSystem() {
        // The filter is set before the search, so no DataSource of a BW source system is listed.
        // The ECC filter then finds 2LIS_02_ITM with its source system in the fourth column.
        sourceSystemFilter("BW*"); //$NON-NLS-1$
        searchIn("DataSource"); //$NON-NLS-1$
        assertEquals(0, SAPUi.find(form, Table.class, 0).getItemCount());
        sourceSystemFilter("ECC*"); //$NON-NLS-1$
        SAPUi.click(SAPUi.findButton(form, "Search")); //$NON-NLS-1$
        assertEquals("ECC_100", row("2LIS_02_ITM").getText(3)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

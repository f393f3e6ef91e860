/*
 * Drives the table selection page of the SAP wizard. A name filter and a search fill a checkable
 * list of SAP tables; checking a row retrieves that table into the connection, and unchecking
 * removes it. The first test also stores a connection item in a fresh project under the temporary
 * workspace, then saves the item after retrieval and reads it back. The second test works on a
 * bare connection. Retrieval finishes after the check returns, as the incomplete page right after
 * it shows, so the tests poll with SAPUi.waitFor.
 */
package org.talend.repository.sap.ui.wizards.saptable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;

import host.Launcher;
import host.Workspace;

class SAPTableSelectFormTest {

    @TempDir
    Path workspace;

    private final Shell shell = SAPUi.shell();

    /**
     * Each test's page uses this manager, and dispose closes it if a search or retrieval opened a
     * connection.
     */
    private final SAPClientManager manager = new SAPClientManager();

    @AfterEach
    void dispose() {
        shell.dispose();
        if (manager.getConnection() != null) {
            manager.close();
        }
    }

    /**
     * Looks a row up by the text of its first column; a missing name fails the test with an
     * AssertionError naming it instead of returning null.
     */
    private static TableItem row(SAPTableSelectForm form, String name) {
        for (TableItem item : form.tableViewer.getTable().getItems()) {
            if (name.equals(item.getText(0))) {
                return item;
            }
        }
        throw new AssertionError(name + " not found"); //$NON-NLS-1$
    }

    /** The job: search the SAP tables, check one, and it is retrieved into the connection item with its columns. */
    @Test
    void aCheckedTableIsRetrievedIntoTheConnectionItem() throws Exception {
        // The host is started inside each test because this class has no per-test setup method.
        Launcher.start();
        Workspace.setRoot(workspace.toFile());
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        factory.getRepositoryContext().setUser(null);
        Project project = new Project("SapTables"); //$NON-NLS-1$
        factory.createProject(project);
        factory.getRepositoryContext().setProject(project);
        SAPConnectionItem item = PropertiesFactory.eINSTANCE.createSAPConnectionItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(factory.getNextId());
        property.setLabel("erp"); //$NON-NLS-1$
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        SAPConnection connection = SAPTestSystem.connection();
        item.setConnection(connection);
        // The item is stored before the page works on its connection, so factory.save later
        // updates an item that already exists.
        factory.create(project, item, org.eclipse.core.runtime.Path.EMPTY);

        SAPTableSelectWizardPage page = new SAPTableSelectWizardPage(manager, connection);
        // createControl builds the form on the test shell without any wizard dialog.
        page.createControl(shell);
        SAPTableSelectForm form = page.getForm();
        // MA* matches two tables here, and MARA and MAKT are the rows the other test uses.
        form.nameFilter.setText("MA*"); //$NON-NLS-1$
        SAPUi.click(form.searchButton);
        assertEquals(2, form.tableViewer.getTable().getItemCount());

        SAPUi.check(row(form, "MARA"), true); //$NON-NLS-1$
        // Right after the check the page is still incomplete, because retrieval has not finished.
        assertFalse(page.isPageComplete());
        // Column 4 of the row shows the retrieval status, and column 3 the number of columns
        // retrieved, five for MARA.
        SAPUi.waitFor(() -> "Success".equals(row(form, "MARA").getText(4))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("5", row(form, "MARA").getText(3)); //$NON-NLS-1$ //$NON-NLS-2$
        SAPUi.waitFor(page::isPageComplete);

        // The item is saved, then resources are unloaded and the item is reloaded, so the
        // assertions see the stored table and not the in-memory one.
        factory.save(item);
        factory.unloadResources();
        SAPConnection saved = (SAPConnection) ((SAPConnectionItem) factory.getLastVersion(property.getId()).getProperty().getItem())
                .getConnection();
        MetadataTable mara = saved.getTables().get(0);
        assertEquals("MARA", mara.getLabel()); //$NON-NLS-1$
        assertEquals(5, mara.getColumns().size());
        // MATNR is the second column, at index 1.
        assertEquals("MATNR", mara.getColumns().get(1).getName()); //$NON-NLS-1$
    }

    @Test
    void uncheckingRemovesTheTableAndASearchChecksTheRetrievedOnes() throws Exception {
        Launcher.start();
        SAPConnection connection = SAPTestSystem.connection();
        SAPTableSelectWizardPage page = new SAPTableSelectWizardPage(manager, connection);
        page.createControl(shell);
        SAPTableSelectForm form = page.getForm();
        // This search runs with an empty name filter, and the result contains both MAKT and MARA.
        SAPUi.click(form.searchButton);
        SAPUi.check(row(form, "MAKT"), true); //$NON-NLS-1$
        SAPUi.waitFor(() -> connection.getTables().size() == 1);

        // A second search rebuilds the rows and checks those already in the connection, so MAKT
        // stays checked and MARA does not.
        SAPUi.click(form.searchButton);
        assertTrue(row(form, "MAKT").getChecked()); //$NON-NLS-1$
        assertFalse(row(form, "MARA").getChecked()); //$NON-NLS-1$

        // Unchecking removes the table at once, with no wait, and a page with no tables still
        // counts as complete.
        SAPUi.check(row(form, "MAKT"), false); //$NON-NLS-1$
        assertEquals(0, connection.getTables().size());
        assertTrue(page.isPageComplete());
    }
}

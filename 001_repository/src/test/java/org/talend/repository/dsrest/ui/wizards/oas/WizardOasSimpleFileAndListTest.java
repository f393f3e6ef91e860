/*
 * Drives the REST API metadata creation wizard in a non-blocking WizardDialog that is opened
 * before each test. Each test picks a source on the type choice page (page 0), fills that source's
 * control, presses Next, and reads back the connection and property the wizard built. The API
 * Designer folder is passed in through a system property, and close clears it again; without it
 * the API Designer source shows a configuration error. The column and names helpers read the API
 * Designer table by header text and by column 1.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talend.repository.dsrest.DsRestFixture.button;
import static org.talend.repository.dsrest.DsRestFixture.choose;
import static org.talend.repository.dsrest.DsRestFixture.click;
import static org.talend.repository.dsrest.DsRestFixture.find;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.apidesigner.service.FolderAPIDesignerService;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.model.APIVersion;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

/** The creation wizard of REST API metadata, driven page by page in its dialog. */
class WizardOasSimpleFileAndListTest {


    /**
     * The temporary directory holds the definition files and, in one test, the API Designer
     * folder.
     */
    @TempDir
    Path files;

    private Shell shell;

    private WizardOasSimpleFileAndList wizard;

    private WizardDialog dialog;

    @BeforeEach
    void openCreationWizard() throws Exception {
        DsRestFixture.logon();
        shell = new Shell(Display.getDefault());
        wizard = new WizardOasSimpleFileAndList(null, true, DsRestFixture.rootNode(), new String[0], EWizardMode.CREATION);
        dialog = new WizardDialog(shell, wizard);
        // With blocking off, open returns at once so the test can drive the dialog from the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    @AfterEach
    void close() {
        // Clearing the property keeps one test's API Designer folder from carrying over into
        // another test.
        System.clearProperty(FolderAPIDesignerService.FOLDER_SETTING);
        shell.dispose();
    }

    private WizardPageOasTypeChoice choicePage() {
        return (WizardPageOasTypeChoice) wizard.getPages()[0];
    }

    @Test
    void aDefinitionFileFillsTheNewConnectionAndItsProperties() throws Exception {
        Path file = Files.writeString(files.resolve("pets.yaml"), DsRestFixture.PETS); //$NON-NLS-1$
        choose(button(choicePage().getControl(), Messages.WizardPageOasTypeChoice_Import_from_file));
        // Choosing a source is not enough to finish; a file is still missing.
        assertFalse(wizard.canFinish());
        // Setting the path text checks the file at once, which completes the page.
        find(choicePage().cpoApiFile, Text.class).get(0).setText(file.toString());
        assertTrue(choicePage().isPageComplete());

        click(button(dialog.getShell(), IDialogConstants.NEXT_LABEL));
        assertSame(wizard.getPageOasProperties(), dialog.getCurrentPage());
        // The properties page takes its name from the definition's title.
        assertEquals("Pets", wizard.getPageOasProperties().getNameText().getText()); //$NON-NLS-1$
        assertTrue(wizard.canFinish());

        DataServiceRESTMetadataFileConnection connection = wizard.getConnection();
        // The connection holds the file's exact UTF-8 bytes.
        assertArrayEquals(DsRestFixture.PETS.getBytes(StandardCharsets.UTF_8), connection.getFileContent());
        assertEquals(APIVersion.OAS_3.getApiVersion(), connection.getVersion());
        assertEquals(ESourceType.LOCAL_FILE.getSourceType(), connection.getSourceType());
        // Backslashes in the stored path become forward slashes, so the comparison also holds for
        // Windows paths.
        assertEquals(file.toString().replace('\\', '/'), connection.getDataServicePath());
        assertEquals(1, connection.getTables().size());
        assertEquals("Pets", wizard.getConnectionProperty().getDisplayName()); //$NON-NLS-1$
        assertEquals("Pet store", wizard.getConnectionProperty().getDescription()); //$NON-NLS-1$
    }

    @Test
    void aFileThatIsNoDefinitionKeepsThePageIncomplete() throws Exception {
        // This is valid YAML that is not an API definition, so the page stays incomplete with the
        // invalid file error.
        Path file = Files.writeString(files.resolve("notes.yaml"), "just: [some, notes]\n"); //$NON-NLS-1$ //$NON-NLS-2$
        choose(button(choicePage().getControl(), Messages.WizardPageOasTypeChoice_Import_from_file));
        find(choicePage().cpoApiFile, Text.class).get(0).setText(file.toString());
        assertFalse(choicePage().isPageComplete());
        assertEquals(Messages.WizardError_invalid_oas_file, choicePage().getErrorMessage());
        // A refused file leaves no content on the connection.
        assertEquals(null, wizard.getConnection().getFileContent());
    }

    @Test
    void theApiDesignerListSortsByTheClickedColumnAndItsDefinitionIsDownloaded() throws Exception {
        Path designer = Files.createDirectories(files.resolve("designer")); //$NON-NLS-1$
        String[] names = { "alpha", "beta", "gamma" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        long[] ages = { 3, 1, 2 }; // days before now: beta is the newest, alpha the oldest
        for (int i = 0; i < names.length; i++) {
            Path definition = Files.writeString(designer.resolve(names[i] + ".yaml"), //$NON-NLS-1$
                    DsRestFixture.PETS.replace("title: Pets", "title: " + names[i])); //$NON-NLS-1$ //$NON-NLS-2$
            // One day is 86,400,000 ms. For example, beta with age 1 is dated now minus 86,400,000
            // ms, which makes it the newest of the three.
            Files.setLastModifiedTime(definition, FileTime.fromMillis(System.currentTimeMillis() - ages[i] * 86_400_000L));
        }
        // The setting points at the parent of designer/, and the description checked at the end
        // ends with designer/beta.yaml.
        System.setProperty(FolderAPIDesignerService.FOLDER_SETTING, files.toString());

        choose(button(choicePage().getControl(), Messages.WizardPageOasTypeChoice_Import_from_API_Designer));
        Table table = find(choicePage().getControl(), Table.class).get(0);
        // Before any click, the list is sorted by name, descending.
        assertEquals(List.of("gamma", "beta", "alpha"), names(table)); // by name, descending //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TableColumn lastModified = column(table, Messages.WizardPageOasTypeChoice_Table_column_API_Last_modified);
        // Clicking Last modified sorts newest first: beta (1 day), gamma (2), alpha (3). It also
        // marks that column as the table's sort column.
        lastModified.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("beta", "gamma", "alpha"), names(table)); // newest first //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertSame(lastModified, table.getSortColumn());
        // Clicking Name goes back to the descending name order.
        column(table, Messages.WizardPageOasTypeChoice_Table_column_API_Name).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("gamma", "beta", "alpha"), names(table)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Row 1 is beta. The Selection event carries the item as a real click would, and that
        // completes the page.
        table.setSelection(1);
        Event select = new Event();
        select.item = table.getItem(1);
        table.notifyListeners(SWT.Selection, select);
        assertTrue(choicePage().isPageComplete());
        click(button(dialog.getShell(), IDialogConstants.NEXT_LABEL));
        assertSame(wizard.getPageOasProperties(), dialog.getCurrentPage());
        DataServiceRESTMetadataFileConnection connection = wizard.getConnection();
        assertEquals(ESourceType.API_DESIGNER.getSourceType(), connection.getSourceType());
        // The chosen definition's name becomes the connection identifier, and its file is
        // downloaded as the content.
        assertEquals("beta", connection.getIdentifier()); //$NON-NLS-1$
        assertTrue(new String(connection.getFileContent(), StandardCharsets.UTF_8).contains("title: beta")); //$NON-NLS-1$
        assertEquals("beta", wizard.getPageOasProperties().getNameText().getText()); //$NON-NLS-1$
        assertTrue(wizard.getConnectionProperty().getDescription().endsWith("designer/beta.yaml")); //$NON-NLS-1$
    }

    @Test
    void withoutTheCloudSettingTheApiDesignerSourceShowsTheConfigurationError() {
        choose(button(choicePage().getControl(), Messages.WizardPageOasTypeChoice_Import_from_API_Designer));
        // With no folder setting, the API Designer source shows the configuration error and the
        // page cannot complete.
        assertEquals(Messages.WizardError_cloud_conf_missing, choicePage().getErrorMessage());
        assertFalse(choicePage().isPageComplete());
    }

    private static TableColumn column(Table table, String text) {
        for (TableColumn column : table.getColumns()) {
            if (text.equals(column.getText())) {
                return column;
            }
        }
        // An unknown header text throws, with that text as the message.
        throw new IllegalArgumentException(text);
    }

    private static List<String> names(Table table) {
        List<String> names = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            // Column 1 of the API Designer table holds the definition name.
            names.add(item.getText(1));
        }
        return names;
    }
}

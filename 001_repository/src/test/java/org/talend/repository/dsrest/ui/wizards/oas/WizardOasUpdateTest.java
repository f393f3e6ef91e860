/*
 * Drives the combined file-and-list wizard on a stored definition in two modes. Editing the
 * properties and then cancelling must restore the label, display name and purpose. Updating the
 * API with a different file must replace the connection's content, and the diff service must
 * report the added and removed operations. Before each test a fresh "pets" item is stored and a
 * new shell is made, and that shell is disposed after the test.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.apifirst.core.contract.ApiContractLoader;
import org.talend.apifirst.core.diff.ApiDiffEntry;
import org.talend.apifirst.core.diff.DiffStatus;
import org.talend.apifirst.core.diff.OpenApiDiffService;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

/** The wizard on a stored REST API definition: its properties, then its definition. */
class WizardOasUpdateTest {

    /**
     * JUnit gives each test its own empty directory.
     */
    @TempDir
    Path files;

    private Shell shell;

    private DataServiceRESTMetadataFileConnectionItem item;

    @BeforeEach
    void store() throws Exception {
        DsRestFixture.logon();
        // The item is stored from PETS as a local file under an empty folder path.
        item = DsRestFixture.store("pets", DsRestFixture.PETS, ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY); //$NON-NLS-1$
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * The dialog is opened without blocking, so the caller keeps control and can work the widgets.
     */
    private WizardDialog open(WizardOasSimpleFileAndList wizard) {
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    @Test
    void cancellingThePropertiesPutsTheEditedValuesBack() throws Exception {
        WizardOasSimpleFileAndList wizard = new WizardOasSimpleFileAndList(null, false, DsRestFixture.elementNode(item),
                new String[0], EWizardMode.UPDATE_PROPERTIES);
        WizardDialog dialog = open(wizard);
        // Edits to the name field reach the property's display name straight away, as the
        // assertion two lines down expects.
        wizard.getPageOasProperties().getNameText().setText("renamed"); //$NON-NLS-1$
        wizard.getPageOasProperties().getPurposeText().setText("a purpose"); //$NON-NLS-1$
        assertEquals("renamed", wizard.getConnectionProperty().getDisplayName()); //$NON-NLS-1$
        assertTrue(wizard.canFinish());

        // The Cancel button is clicked through the dialog's shell, so the wizard's cancel handling
        // runs just as it would for a user.
        DsRestFixture.click(DsRestFixture.button(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
        assertEquals("pets", wizard.getConnectionProperty().getLabel()); //$NON-NLS-1$
        assertEquals("pets", wizard.getConnectionProperty().getDisplayName()); //$NON-NLS-1$
        // A null purpose shows that the stored item had none, so the purpose typed earlier was
        // discarded.
        assertEquals(null, wizard.getConnectionProperty().getPurpose());
    }

    @Test
    void aChangedFileReplacesTheDefinitionAndItsOperationChangesAreReported() throws Exception {
        // The item is pointed at a real file so that the type-choice page can show that path
        // (checked below).
        Path stored = Files.writeString(files.resolve("pets.yaml"), DsRestFixture.PETS); //$NON-NLS-1$
        ((DataServiceRESTMetadataFileConnection) item.getConnection()).setDataServicePath(stored.toString());
        // The changed definition drops the addPet POST line and appends a GET /owners operation.
        // If that exact line were not in PETS, replace would change nothing and the REMOVED
        // assertion would fail.
        String changed = DsRestFixture.PETS.replace("    post: {operationId: addPet, responses: {'201': {description: created}}}\n", "") //$NON-NLS-1$ //$NON-NLS-2$
                + "  /owners:\n    get: {operationId: listOwners, responses: {'200': {description: ok}}}\n"; //$NON-NLS-1$
        Path newFile = Files.writeString(files.resolve("pets-v2.yaml"), changed); //$NON-NLS-1$

        WizardOasSimpleFileAndList wizard = new WizardOasSimpleFileAndList(null, false, DsRestFixture.elementNode(item),
                new String[0], EWizardMode.UPDATE_API);
        open(wizard);
        // cpoApiFile is reached directly because the test is in the same package as the page.
        WizardPageOasTypeChoice page = (WizardPageOasTypeChoice) wizard.getPages()[0];
        Text fileField = DsRestFixture.find(page.cpoApiFile, Text.class).get(0);
        assertEquals(stored.toString(), fileField.getText());
        assertTrue(page.isPageComplete());
        // Typing the new path is expected to load that file into the connection, which the diff
        // below reads back.
        fileField.setText(newFile.toString());
        assertTrue(wizard.canFinish());

        ApiContractLoader loader = new ApiContractLoader();
        // The baseline is the original PETS text. The new side is the connection's stored content,
        // decoded as UTF-8.
        List<ApiDiffEntry> diff = new OpenApiDiffService().diff(loader.loadFromString(DsRestFixture.PETS, null).getOpenApi(),
                loader.loadFromString(new String(wizard.getConnection().getFileContent(), StandardCharsets.UTF_8), null)
                        .getOpenApi());
        // The entries are grouped by status into lists of operation keys. A status with no entries
        // gives null from get, so each equality below also requires exactly one entry of that
        // status. The expected pairing is GET /owners under NEW and POST /pets under REMOVED; any
        // other statuses are not checked.
        Map<DiffStatus, List<OperationKey>> byStatus = diff.stream().collect(Collectors.groupingBy(ApiDiffEntry::getStatus,
                Collectors.mapping(ApiDiffEntry::getOperationKey, Collectors.toList())));
        assertEquals(List.of(new OperationKey("/owners", "GET")), byStatus.get(DiffStatus.NEW)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(List.of(new OperationKey("/pets", "POST")), byStatus.get(DiffStatus.REMOVED)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

/*
 * Workbench tests for the create, edit-properties and update-definition actions on REST
 * definitions. They share one project and one started workbench, run an action on a repository
 * node, fill in its wizard through the fixture's widget helpers, then check the stored item and
 * its definition file after logging on again. run arms a whenOpen hook before the action starts,
 * so the steps execute on the display thread while the wizard's own loop is running, and any error
 * thrown there is collected and rethrown after the action returns. The tests share a project, so
 * each one uses its own labels.
 */
package org.talend.repository.dsrest.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talend.repository.dsrest.DsRestFixture.button;
import static org.talend.repository.dsrest.DsRestFixture.choose;
import static org.talend.repository.dsrest.DsRestFixture.click;
import static org.talend.repository.dsrest.DsRestFixture.find;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.apidesigner.service.FolderAPIDesignerService;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.ui.wizards.oas.WizardPageOasProperties;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

import host.Launcher;

/** The three REST API definition actions run from the node menu of the workbench window, their items read back. */
@Tag("workbench")
class OasMetadataWorkbenchTest {

    /**
     * Prefix of the action ids; run appends a short action name to it.
     */
    private static final String ACTIONS = "org.talend.repository.dsrest.actions."; //$NON-NLS-1$

    /**
     * Node path of the REST folder; item nodes are addressed as this label followed by "/" and the
     * item label.
     */
    private static final String ROOT = RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getLabel();

    /** A definition of two operations, as the API Designer serves it. */
    private static final String ORDERS = "openapi: 3.0.1\ninfo: {title: orders, version: '1'}\n" //$NON-NLS-1$
            + "paths:\n  /orders:\n    get: {operationId: listOrders, responses: {'200': {description: ok}}}\n" //$NON-NLS-1$
            + "    post: {operationId: addOrder, responses: {'201': {description: created}}}\n"; //$NON-NLS-1$

    @TempDir
    static Path files;

    /**
     * Kept so readBack can log on again to the same project by label.
     */
    private static Project project;

    @BeforeAll
    static void start() throws Exception {
        // The designer folder is filled before any test runs, so the designer import offers
        // orders.yaml, and the name page proposes "orders" from it.
        Files.writeString(Files.createDirectories(files.resolve("designer")).resolve("orders.yaml"), ORDERS); //$NON-NLS-1$ //$NON-NLS-2$
        // Points FolderAPIDesignerService at the folder written above.
        System.setProperty(FolderAPIDesignerService.FOLDER_SETTING, files.toString());
        project = Launcher.logon(files.resolve("workspace").toFile(), "Rest", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Started after the logon, so it opens on the project just made.
        Launcher.startWorkbench();
    }

    @AfterAll
    static void clear() {
        // Cleared so later test classes do not inherit this class's designer folder.
        System.clearProperty(FolderAPIDesignerService.FOLDER_SETTING);
    }

    @Test
    void creationFromAFileStoresTheItemAndItsDefinition() throws Exception {
        Path file = Files.writeString(files.resolve("pets.yaml"), DsRestFixture.PETS); //$NON-NLS-1$
        run("CreateOasMetadata", ROOT, dialog -> { //$NON-NLS-1$
            // Choosing the file option shows its path field; the first visible, editable Text is
            // taken to be that field.
            choose(button(dialog.getShell(), Messages.WizardPageOasTypeChoice_Import_from_file));
            find(dialog.getShell(), Text.class).stream().filter(t -> t.isVisible() && t.getEditable()).findFirst().get()
                    .setText(file.toString());
            click(button(dialog.getShell(), IDialogConstants.NEXT_LABEL));
            // After Next the current page is the properties page, which properties casts to.
            properties(dialog).getNameText().setText("pets"); //$NON-NLS-1$
            properties(dialog).getPurposeText().setText("the pet store"); //$NON-NLS-1$
            click(button(dialog.getShell(), IDialogConstants.FINISH_LABEL));
        });
        DataServiceRESTMetadataFileConnectionItem item = readBack("pets"); //$NON-NLS-1$
        assertEquals("the pet store", item.getProperty().getPurpose()); //$NON-NLS-1$
        // A definition imported from a file is recorded with the local file source type.
        assertEquals(ESourceType.LOCAL_FILE.getSourceType(), ((DataServiceRESTMetadataFileConnection) item.getConnection()).getSourceType());
        // The project file holds the original text unchanged after a new session.
        assertEquals(DsRestFixture.PETS, definition(item));
    }

    /** A name in use is refused on the name page; the definition chosen in the API Designer is stored under another. */
    @Test
    void creationFromTheApiDesignerRefusesANameInUse() throws Exception {
        // Storing "stock" first puts that name in use before the wizard opens.
        DsRestFixture.store("stock", DsRestFixture.PETS, ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY); //$NON-NLS-1$
        run("CreateOasMetadata", ROOT, dialog -> { //$NON-NLS-1$
            choose(button(dialog.getShell(), Messages.WizardPageOasTypeChoice_Import_from_API_Designer));
            // The first Table in the shell is taken to be the designer's list of definitions.
            Table table = find(dialog.getShell(), Table.class).get(0);
            table.setSelection(0);
            // setSelection fires no event, so a Selection event carrying the row is sent by hand,
            // as a real click would.
            Event select = new Event();
            select.item = table.getItem(0);
            table.notifyListeners(SWT.Selection, select);
            click(button(dialog.getShell(), IDialogConstants.NEXT_LABEL));
            assertEquals("orders", properties(dialog).getNameText().getText()); //$NON-NLS-1$
            properties(dialog).getNameText().setText("stock"); //$NON-NLS-1$
            // Finish must be disabled here because click would fire its listeners anyway.
            assertFalse(button(dialog.getShell(), IDialogConstants.FINISH_LABEL).isEnabled());
            assertNotNull(properties(dialog).getErrorMessage());
            properties(dialog).getNameText().setText("orders"); //$NON-NLS-1$
            click(button(dialog.getShell(), IDialogConstants.FINISH_LABEL));
        });
        DataServiceRESTMetadataFileConnectionItem item = readBack("orders"); //$NON-NLS-1$
        assertEquals(ORDERS, definition(item));
        // Unlike the fixture's label plus "-id", a designer import records the definition's own
        // name as the identifier.
        assertEquals("orders", ((DataServiceRESTMetadataFileConnection) item.getConnection()).getIdentifier()); //$NON-NLS-1$
        // The definition already stored under "stock" is left untouched.
        assertEquals(DsRestFixture.PETS, definition(readBack("stock"))); //$NON-NLS-1$
    }

    @Test
    void editPropertiesSavesTheNewNameAndPurpose() throws Exception {
        DsRestFixture.store("owners", DsRestFixture.PETS, ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY); //$NON-NLS-1$
        run("EditOasProperties", ROOT + "/owners", dialog -> { //$NON-NLS-1$ //$NON-NLS-2$
            properties(dialog).getNameText().setText("people"); //$NON-NLS-1$
            properties(dialog).getPurposeText().setText("who owns the pets"); //$NON-NLS-1$
            click(button(dialog.getShell(), IDialogConstants.FINISH_LABEL));
        });
        DataServiceRESTMetadataFileConnectionItem item = readBack("people"); //$NON-NLS-1$
        assertEquals("who owns the pets", item.getProperty().getPurpose()); //$NON-NLS-1$
        assertEquals(DsRestFixture.PETS, definition(item));
        // No object keeps the old label, so the edit renamed the item rather than adding a copy.
        assertTrue(ProxyRepositoryFactory.getInstance().getAll(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST).stream()
                .noneMatch(o -> "owners".equals(o.getLabel()))); //$NON-NLS-1$
    }

    @Test
    void updateApiDefinitionStoresTheNewFile() throws Exception {
        Path stored = Files.writeString(files.resolve("shop.yaml"), DsRestFixture.PETS); //$NON-NLS-1$
        DataServiceRESTMetadataFileConnectionItem shop = DsRestFixture.store("shop", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY);
        ((DataServiceRESTMetadataFileConnection) shop.getConnection()).setDataServicePath(stored.toString());
        ProxyRepositoryFactory.getInstance().save(shop);
        Path changed = Files.writeString(files.resolve("shop-v2.yaml"), ORDERS); //$NON-NLS-1$
        run("UpdateOasDefinition", ROOT + "/shop", dialog -> { //$NON-NLS-1$ //$NON-NLS-2$
            Text field = find(dialog.getShell(), Text.class).stream().filter(t -> t.isVisible() && t.getEditable()).findFirst().get();
            assertEquals(stored.toString(), field.getText());
            field.setText(changed.toString());
            click(button(dialog.getShell(), IDialogConstants.FINISH_LABEL));
        });
        DataServiceRESTMetadataFileConnectionItem item = readBack("shop"); //$NON-NLS-1$
        assertEquals(ORDERS, definition(item));
        // Both the project file and the stored fileContent bytes must now carry the new
        // definition.
        assertArrayEquals(ORDERS.getBytes(StandardCharsets.UTF_8), ((DataServiceRESTMetadataFileConnection) item.getConnection()).getFileContent());
    }

    private static WizardPageOasProperties properties(WizardDialog dialog) {
        // Throws ClassCastException if the wizard is on any page other than the properties page.
        return (WizardPageOasProperties) dialog.getCurrentPage();
    }

    /** Runs the action on the node as its menu does; the steps answer the wizard once it shows. */
    private static void run(String action, String node, Consumer<WizardDialog> steps) throws Exception {
        // Errors in the steps are thrown inside a timer callback where JUnit cannot see them, so
        // they are collected here.
        List<Throwable> failures = new ArrayList<>();
        assertTrue(Launcher.inWorkbench(() -> {
            // Refreshed first so items stored just before appear in the tree the node path is
            // looked up in.
            RepositoryManagerHelper.findRepositoryView().refresh();
            // Cancel is on every wizard page, so its text identifies the open wizard; the hook is
            // armed before the action because the wizard blocks until closed.
            DsRestFixture.whenOpen(IDialogConstants.CANCEL_LABEL, cancel -> {
                try {
                    // A JFace window stores itself as its shell's data, which gives the
                    // WizardDialog here.
                    steps.accept((WizardDialog) cancel.getShell().getData());
                } catch (Throwable t) {
                    failures.add(t);
                    // Cancelling after a failure closes the wizard so the action can return and
                    // the error be rethrown.
                    click(cancel);
                }
            });
            return host.HostWindow.runAction(ACTIONS + action, node);
        }));
        if (!failures.isEmpty()) {
            // Only the first collected failure is rethrown, wrapped as the cause.
            throw new AssertionError(failures.get(0));
        }
    }

    /** The item of that label, read in a new session of the project. */
    private static DataServiceRESTMetadataFileConnectionItem readBack(String label) throws Exception {
        Launcher.logon(files.resolve("workspace").toFile(), project.getLabel(), "tester@local", false); //$NON-NLS-1$ //$NON-NLS-2$
        // Returns the first object with the label; the tests give each item a distinct label so
        // the match is unique.
        for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance()
                .getAll(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST)) {
            if (label.equals(object.getLabel())) {
                return (DataServiceRESTMetadataFileConnectionItem) object.getProperty().getItem();
            }
        }
        throw new AssertionError("No item " + label); //$NON-NLS-1$
    }

    /** The definition file of the item in the project. */
    private static String definition(DataServiceRESTMetadataFileConnectionItem item) throws Exception {
        IFile file = FileUtils.getProjectFile(item);
        // Depth 0 syncs only this file with the disk, so getContents does not fail on a file the
        // wizard wrote outside the workspace API.
        file.refreshLocal(0, null);
        try (InputStream in = file.getContents()) {
            // Decoded as UTF-8, the encoding the definitions are stored in.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

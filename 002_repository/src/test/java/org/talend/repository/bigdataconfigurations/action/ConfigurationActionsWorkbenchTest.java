/*
 * Drives the create and edit wizards of the configurations through the running workbench as a user
 * would, then reads each stored item back from the project's files to check what was saved.
 * runWizard opens a wizard on the UI thread through an action, a double click or another callable.
 * A timer inside the dialog's own event loop then finds the wizard, lets the test fill its fields
 * and presses Finish. Any failure raised in there is carried back and rethrown. All tests share
 * one project, so each uses its own item labels.
 */
package org.talend.repository.bigdataconfigurations.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.repository.bigdataconfigurations.BigdataFixture;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

import host.HostWindow;
import host.Launcher;

/**
 * The create actions of the Big Data Configurations node, and their edit of a stored item, run from the repository
 * view of the workbench window; the wizard answered as a user would.
 */
@Tag("workbench")
class ConfigurationActionsWorkbenchTest {

    /**
     * Label of the configurations folder in the tree; a node path is this label, a slash and the
     * item label.
     */
    private static final String ROOT = "Big Data Configurations"; //$NON-NLS-1$

    /**
     * Full extension id of the create action, passed to HostWindow.runAction; the same action
     * edits when it is run on an item node.
     */
    private static final String GOOGLE = "org.talend.repository.bigdataconfigurations.actions.CreateGoogleCloudConfiguration"; //$NON-NLS-1$

    private static final String KINESIS = "org.talend.repository.bigdataconfigurations.actions.CreateKinesisConfiguration"; //$NON-NLS-1$

    @BeforeAll
    static void start() throws Exception {
        // Logon runs first so that a project is open when the workbench starts.
        BigdataFixture.logon();
        Launcher.startWorkbench();
    }

    @Test
    void googleCloudIsCreatedWithTheValuesTypedAndEdited() throws Exception {
        runWizard(GOOGLE, ROOT, dialog -> {
            // On the first page, the first text field is the configuration's name.
            texts(dialog).get(0).setText("gcp"); //$NON-NLS-1$
            // On the next page, the first field holds the value stored under GOOGLE_PROJECT_ID, as
            // the assertion below checks.
            press(dialog, "Next >"); //$NON-NLS-1$
            texts(dialog).get(0).setText("analytics"); //$NON-NLS-1$
        });
        assertEquals("analytics", stored("gcp").getAttributes().get("GOOGLE_PROJECT_ID")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The type comes from the action, not from anything typed.
        assertEquals("GOOGLECLOUD", stored("gcp").getType()); //$NON-NLS-1$ //$NON-NLS-2$

        // Run on the item node, the action edits: Next leaves the name unchanged, and the project
        // field is overwritten.
        runWizard(GOOGLE, ROOT + "/gcp", dialog -> { //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            texts(dialog).get(0).setText("reports"); //$NON-NLS-1$
        });
        assertEquals("reports", stored("gcp").getAttributes().get("GOOGLE_PROJECT_ID")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void kinesisIsCreatedWithTheValuesTypedAndEdited() throws Exception {
        runWizard(KINESIS, ROOT, dialog -> {
            texts(dialog).get(0).setText("stream"); //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            List<Text> fields = texts(dialog);
            // Fields are taken by index in find order; index 0 is checked against ACCESS_KEY_ID
            // and index 2 against ENDPOINT_URL below.
            fields.get(0).setText("AKIDLOCAL"); //$NON-NLS-1$
            fields.get(1).setText("s3cret"); //$NON-NLS-1$
            fields.get(2).setText("http://127.0.0.1:4567"); //$NON-NLS-1$
        });
        BigdataConfigurationsConnection connection = stored("stream"); //$NON-NLS-1$
        assertEquals("KINESIS", connection.getType()); //$NON-NLS-1$
        assertEquals("AKIDLOCAL", connection.getAttributes().get("ACCESS_KEY_ID")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("http://127.0.0.1:4567", connection.getAttributes().get("ENDPOINT_URL")); //$NON-NLS-1$ //$NON-NLS-2$

        runWizard(KINESIS, ROOT + "/stream", dialog -> { //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            // Only the endpoint field is changed, and the check reads the item back from its
            // files.
            texts(dialog).get(2).setText("http://127.0.0.1:4568"); //$NON-NLS-1$
        });
        assertEquals("http://127.0.0.1:4568", stored("stream").getAttributes().get("ENDPOINT_URL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void exportAsContextMakesAContextOfTheValuesAndPutsTheConnectionInContextMode() throws Exception {
        BigdataFixture.store("bq", "GOOGLECLOUD", Map.of("GOOGLE_PROJECT_ID", "analytics", "USE_GCP_AUTHENTICATION", "true", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "GCP_AUTHENTICATION_TYPE", "SERVICE_ACCOUNT_P12", "GCP_AUTHENTICATION_PATH", "/keys/bq.p12", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "GCP_SERVICE_ACCOUNT_ID", "etl@analytics")); //$NON-NLS-1$ //$NON-NLS-2$
        runWizard(GOOGLE, ROOT + "/bq", dialog -> { //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            // Exporting runs inside the open wizard and replaces the field text with a context
            // reference before Finish is pressed.
            press(dialog, "Export as context"); //$NON-NLS-1$
            // A variable name is the item label, an underscore and the key in camel case:
            // GOOGLE_PROJECT_ID in bq gives bq_GoogleProjectId.
            assertEquals("context.bq_GoogleProjectId", texts(dialog).get(0).getText()); //$NON-NLS-1$
        });
        BigdataConfigurationsConnection connection = stored("bq"); //$NON-NLS-1$
        assertTrue(connection.isContextMode());
        // Three attributes become context references, while USE_GCP_AUTHENTICATION and
        // GCP_AUTHENTICATION_TYPE keep their literal values.
        assertEquals(Map.of("GOOGLE_PROJECT_ID", "context.bq_GoogleProjectId", "USE_GCP_AUTHENTICATION", "true", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "GCP_AUTHENTICATION_TYPE", "SERVICE_ACCOUNT_P12", "GCP_AUTHENTICATION_PATH", "context.bq_GcpAuthenticationPath", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "GCP_SERVICE_ACCOUNT_ID", "context.bq_GcpServiceAccountId"), connection.getAttributes().map()); //$NON-NLS-1$ //$NON-NLS-2$
        // The connection records the id of the created context item, which is read at its last
        // version.
        ContextItem context = (ContextItem) ProxyRepositoryFactory.getInstance().getLastVersion(connection.getContextId())
                .getProperty().getItem();
        // Only the first context of the item is read, and each parameter name maps to the value it
        // took from the attributes.
        Map<String, String> values = new TreeMap<>();
        for (ContextParameterType param : ((ContextType) context.getContext().get(0)).getContextParameter()) {
            values.put(param.getName(), param.getValue());
        }
        assertEquals(Map.of("bq_GoogleProjectId", "analytics", "bq_GcpAuthenticationPath", "/keys/bq.p12", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "bq_GcpServiceAccountId", "etl@analytics"), values); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void aCreatedConfigurationShowsInTheTreeAtOnceAndADeletedOneLeavesIt() throws Exception {
        runWizard(GOOGLE, ROOT, dialog -> {
            texts(dialog).get(0).setText("shown"); //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            texts(dialog).get(0).setText("analytics"); //$NON-NLS-1$
        });
        // The tree label is the item label and its version, here shown 0.1; the check is polled
        // because the view updates on its own.
        assertTrue(waitForTree(labels -> labels.contains("shown 0.1"))); //$NON-NLS-1$
        // Deleting logically through the factory, not the UI, must still take the node out of the
        // tree.
        ProxyRepositoryFactory.getInstance().deleteObjectLogical(Launcher.findNode(ROOT + "/shown").getObject()); //$NON-NLS-1$
        assertTrue(waitForTree(labels -> !labels.contains("shown 0.1"))); //$NON-NLS-1$
    }

    @Test
    void aDoubleClickOnAConfigurationOpensItsEditWizard() throws Exception {
        BigdataFixture.store("clicked", "KINESIS", Map.of("ENDPOINT_URL", "http://127.0.0.1:4567")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Opened by a double click on the item node instead of an action; the wizard is then
        // answered the same way.
        runWizard(() -> doubleClick(ROOT + "/clicked"), dialog -> { //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            texts(dialog).get(2).setText("http://127.0.0.1:4569"); //$NON-NLS-1$
        });
        assertEquals("http://127.0.0.1:4569", stored("clicked").getAttributes().get("ENDPOINT_URL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void theNameOfAnotherConfigurationIsRefusedItsOwnIsNot() throws Exception {
        BigdataFixture.store("taken", "GOOGLECLOUD", Map.of("GOOGLE_PROJECT_ID", "analytics")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        runWizard(GOOGLE, ROOT, dialog -> {
            // Taken differs from the stored taken only in case and is still refused, so the name
            // check ignores case.
            texts(dialog).get(0).setText("Taken"); //$NON-NLS-1$
            assertEquals("Name is already in use.", dialog.getCurrentPage().getErrorMessage()); //$NON-NLS-1$
            // While the error shows, neither Finish nor Next is enabled.
            assertFalse(button(dialog, "Finish").isEnabled() || button(dialog, "Next >").isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
            // A free name clears the error and lets the wizard go on.
            texts(dialog).get(0).setText("taken_too"); //$NON-NLS-1$
            press(dialog, "Next >"); //$NON-NLS-1$
            texts(dialog).get(0).setText("analytics"); //$NON-NLS-1$
        });
        runWizard(GOOGLE, ROOT + "/taken", dialog -> { //$NON-NLS-1$
            // Editing taken itself does not count its own name as in use.
            assertNull(dialog.getCurrentPage().getErrorMessage());
            assertTrue(button(dialog, "Finish").isEnabled()); //$NON-NLS-1$
        });
    }

    /** Waits until the labels under the Big Data Configurations node of the repository view pass the check. */
    private static boolean waitForTree(java.util.function.Predicate<List<String>> check) throws Exception {
        // Up to 100 tries, 100 ms apart, so the tree gets about ten seconds before the check
        // counts as failed.
        for (int i = 0; i < 100; i++) {
            // Widgets are read on the workbench's UI thread.
            List<String> labels = Launcher.inWorkbench(() -> {
                TreeViewer viewer = (TreeViewer) RepositoryManagerHelper.findRepositoryView().getViewer();
                // Expanding one level makes the child items exist in the Tree so they can be read.
                viewer.expandToLevel(Launcher.findNode(ROOT), 1);
                List<String> shown = new ArrayList<>();
                for (TreeItem root : viewer.getTree().getItems()) {
                    // Only top-level items with the folder's label are searched.
                    if (ROOT.equals(root.getText())) {
                        for (TreeItem item : root.getItems()) {
                            shown.add(item.getText());
                        }
                    }
                }
                return shown;
            });
            if (check.test(labels)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** A double click on the node in the repository view. */
    private static boolean doubleClick(String path) {
        TreeViewer viewer = (TreeViewer) RepositoryManagerHelper.findRepositoryView().getViewer();
        // The node is selected and revealed, so the tree has a selected item to put in the event.
        viewer.setSelection(new StructuredSelection(Launcher.findNode(path)), true);
        Event event = new Event();
        event.item = viewer.getTree().getSelection()[0];
        // SWT.DefaultSelection is the event a double click on a tree item sends.
        viewer.getTree().notifyListeners(SWT.DefaultSelection, event);
        // Returns true to fit runWizard's Callable, which asserts that the opening ran.
        return true;
    }

    /** The configuration read again from the project's files. */
    private static BigdataConfigurationsConnection stored(String label) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // Unloading drops the in-memory objects, so the values below are the ones saved to the
        // files, not the ones the wizard edited in memory.
        factory.unloadResources();
        for (IRepositoryViewObject object : factory.getAll(BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS)) {
            if (label.equals(object.getLabel())) {
                return (BigdataConfigurationsConnection) ((org.talend.core.model.properties.ConnectionItem) object.getProperty()
                        .getItem()).getConnection();
            }
        }
        // A label with no stored item fails the test.
        throw new AssertionError("not stored: " + label); //$NON-NLS-1$
    }

    private static List<Text> texts(WizardDialog dialog) {
        // Only the fields of the current page are returned, in the depth-first order of
        // BigdataFixture.find, so the indexes follow the page layout.
        return BigdataFixture.find((Composite) dialog.getCurrentPage().getControl(), Text.class);
    }

    private static void press(WizardDialog dialog, String text) {
        BigdataFixture.click(button(dialog, text));
    }

    private static Button button(WizardDialog dialog, String text) {
        // The whole shell is searched because Finish and Next sit in the dialog's button bar, and
        // the ampersand mnemonic markers are removed so that &Finish matches Finish.
        return BigdataFixture.find(dialog.getShell(), Button.class).stream()
                .filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().orElseThrow(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Runs the action on the node, as its menu entry does; once the wizard shows, fill types into it and Finish is
     * pressed (the dialog runs its own event loop, so it is answered from there).
     */
    static void runWizard(String action, String node, Consumer<WizardDialog> fill) throws Exception {
        runWizard(() -> HostWindow.runAction(action, node), fill);
    }

    /** Opens the wizard as the step does (it returns whether it ran), then fills and finishes it as above. */
    static void runWizard(Callable<Boolean> open, Consumer<WizardDialog> fill) throws Exception {
        // One-element arrays let the timer's anonymous Runnable write results that the calling
        // code reads afterwards.
        Throwable[] failure = new Throwable[1];
        boolean[] returned = new boolean[1];
        Launcher.inWorkbench(() -> {
            Display display = Display.getCurrent();
            // The opening call below blocks inside the dialog's own event loop, so the wizard is
            // answered from a timer that this loop runs, first after 200 ms.
            display.timerExec(200, new Runnable() {

                @Override
                public void run() {
                    for (Shell shell : display.getShells()) {
                        // A JFace window stores itself as its shell's data, which is how the open
                        // wizard is found among the shells.
                        if (shell.isVisible() && shell.getData() instanceof WizardDialog) {
                            WizardDialog dialog = (WizardDialog) shell.getData();
                            try {
                                fill.accept(dialog);
                                // Finish is pressed only if filling threw nothing.
                                press(dialog, "Finish"); //$NON-NLS-1$
                            } catch (Throwable t) {
                                // Failures are kept rather than thrown, since throwing here would
                                // surface in the event loop instead of the test.
                                failure[0] = t;
                            }
                            // If Finish did not close the dialog, for example after a failed fill
                            // or a refused page, the dialog is closed so the opening call can
                            // return.
                            if (!shell.isDisposed()) {
                                dialog.close();
                            }
                            // One wizard per run: the timer is not scheduled again.
                            return;
                        }
                    }
                    // Polls every 100 ms until a wizard shows, and stops once the opening call has
                    // returned without one.
                    if (!returned[0]) {
                        display.timerExec(100, this);
                    }
                }
            });
            // stored() unloaded the items that the tree shows: they are read again (File > Refresh)
            RepositoryManagerHelper.findRepositoryView().refresh();
            try {
                // The opening must report that it ran.
                assertTrue(open.call());
            } finally {
                // Set in finally so the timer stops polling even if opening throws.
                returned[0] = true;
            }
            return null;
        });
        if (failure[0] != null) {
            // A failure inside the dialog is rethrown on the test thread, wrapped in an
            // AssertionError.
            throw new AssertionError(failure[0]);
        }
    }
}

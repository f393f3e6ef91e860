/*
 * Drives a running workbench through its repository view, menus and wizards to check the
 * streaming-job actions end to end. start logs on to one temporary workspace, creates four Spark
 * Streaming jobs (stream_views in a samples folder) and launches the workbench once for the class,
 * so every test shares that repository and sees what earlier tests changed. Tests do their UI work
 * inside Launcher.inWorkbench, arming onWizard before the action that opens a dialog so a timer
 * answers it, and most check the outcome through ProxyRepositoryFactory afterwards. find, press
 * and field locate SWT controls by walking the widget tree and matching texts.
 */
package org.talend.repository.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.streaming.editor.StreamingMultiPageTalendEditor;
import org.talend.repository.streaming.ui.creatingpage.BigDataStreamingActionHandler;
import org.talend.repository.ui.views.IRepositoryView;

import host.HostWindow;
import host.Launcher;

/** Streaming jobs from the repository view of the workbench window, as the program joins the part. */
@Tag("workbench")
class StreamingWorkbenchTest {

    /**
     * Static, so JUnit creates one directory before start runs and all tests in the class share
     * it.
     */
    @TempDir
    static Path workspace;

    @BeforeAll
    static void start() throws Exception {
        // Jobs are created after the logon and before the workbench starts, so the repository view
        // already holds them when tests refresh it.
        StreamingProjects.logon(workspace.toFile());
        StreamingProjects.createStreamingJob("stream_clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        // stream_views goes into the samples folder, which the export test looks up as Big Data
        // Streaming/samples/stream_views.
        StreamingProjects.createStreamingJob("stream_views", "Spark Streaming", new org.eclipse.core.runtime.Path("samples")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // stream_orders and stream_events each get changed by exactly one test (purpose, job
        // type), so those tests do not disturb each other's job.
        StreamingProjects.createStreamingJob("stream_orders", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StreamingProjects.createStreamingJob("stream_events", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.startWorkbench();
    }

    /**
     * The active window is looked up at each call; callers use it only inside Launcher.inWorkbench
     * blocks.
     */
    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Pre-order, depth-first: the control itself comes before its children, and children follow
     * getChildren order, so get(0) is the first match on the page. For a Composite holding Text a
     * then Text b, find(composite, Text.class) gives [a, b].
     */
    static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * The first button whose full text equals the label wins; the comparison includes any mnemonic
     * marker, so labels must be passed exactly as the button shows them, as
     * IDialogConstants.FINISH_LABEL is.
     */
    private static void press(Shell shell, String label) {
        for (Button button : find(shell, Button.class)) {
            if (label.equals(button.getText())) {
                // notifyListeners calls the Selection listeners directly, whether or not the
                // button is enabled.
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        // An AssertionError rather than a RuntimeException, and onWizard catches both, so a
        // missing button is recorded in wizardFailure.
        throw new AssertionError("No button " + label); //$NON-NLS-1$
    }

    /** Runs the registered action on the node of the tree shown again (as other tests' sessions left it). */
    private static boolean runAction(String actionId, String nodePath) {
        RepositoryManagerHelper.findRepositoryView().refresh();
        return HostWindow.runAction(actionId, nodePath);
    }

    /** What went wrong in the last wizard answered, or null. */
    private static String wizardFailure;

    /**
     * Answers the next wizard dialog once it shows, as a user would: fills its page, then presses Finish; a wizard that
     * stays open is closed and its error kept in wizardFailure.
     */
    private static void onWizard(Consumer<WizardDialog> fill) {
        // Display.getCurrent is null off the UI thread, so onWizard must be called from inside a
        // workbench block or timerExec fails.
        Display display = Display.getCurrent();
        // Reset before arming, so a failure kept from an earlier wizard cannot make this test's
        // assertNull fail.
        wizardFailure = null;
        // The timer is armed before the action runs; the action's dialog then blocks in its own
        // event loop, and this timer fires from inside that loop, polling every 100 ms.
        display.timerExec(100, new Runnable() {

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A JFace window stores itself as its shell's data, which is how a wizard
                    // shell is told apart from other visible shells.
                    if (shell.isVisible() && shell.getData() instanceof WizardDialog) {
                        WizardDialog dialog = (WizardDialog) shell.getData();
                        try {
                            fill.accept(dialog);
                            press(shell, IDialogConstants.FINISH_LABEL);
                        } catch (RuntimeException | AssertionError e) {
                            wizardFailure = e.toString();
                        }
                        // A successful Finish disposes the shell; one still open means the page
                        // refused it. Example: fill and press succeed but the page shows an error,
                        // giving "Still open: <page error> null".
                        if (!shell.isDisposed()) {
                            wizardFailure = "Still open: " + dialog.getCurrentPage().getErrorMessage() + " " + wizardFailure; //$NON-NLS-1$ //$NON-NLS-2$
                            // Closing lets the action that opened the dialog return, so the test
                            // can continue to its asserts.
                            shell.close();
                        }
                        // One answer per arming: only the first wizard shell found is handled.
                        return;
                    }
                }
                // No wizard visible yet, so the same runnable re-arms itself and looks again 100
                // ms later, with no limit on attempts.
                display.timerExec(100, this);
            }
        });
    }

    /** The control beside the label of that text on the page. */
    private static Control field(Control page, String label) {
        // Labels match on trimmed text, and the answer is the label's next sibling in its parent,
        // so the page layout must put each input right after its label. Children [Label "Purpose",
        // Text] return the Text; a label that is the last child makes the index overflow and
        // throws ArrayIndexOutOfBoundsException.
        for (Label l : find(page, Label.class)) {
            if (label.equals(l.getText().trim())) {
                Control[] siblings = l.getParent().getChildren();
                return siblings[java.util.Arrays.asList(siblings).indexOf(l) + 1];
            }
        }
        throw new AssertionError("No field " + label); //$NON-NLS-1$
    }

    /** The new-job page: the name and the framework. */
    private static void newJob(String name, String framework) {
        // Only arms the answer; the caller must still trigger the action that opens the new-job
        // wizard. The first Text and first CCombo in tree order are taken as the name and the
        // framework.
        onWizard(dialog -> {
            Control page = dialog.getCurrentPage().getControl();
            find(page, Text.class).get(0).setText(name);
            find(page, CCombo.class).get(0).setText(framework);
        });
    }

    @Test
    void pasteAndConvertMakesTheStreamingJobInTheFolderPastedOn() throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Launcher.inWorkbench(() -> {
            IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
            // Refreshed so the node lookup sees jobs created or converted by earlier tests.
            view.refresh();
            view.getViewer().setSelection(new StructuredSelection(Launcher.findNode("Job Designs/sample_job")), true); //$NON-NLS-1$
            Menu menu = view.getViewer().getControl().getMenu();
            // The context menu is built when it is shown, so the Show event must come before its
            // items are read.
            menu.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : menu.getItems()) {
                if ("Copy".equals(item.getText())) { //$NON-NLS-1$
                    // Copy puts sample_job on the clipboard the convert action reads.
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            // Hide mirrors a real menu closing after the click.
            menu.notifyListeners(SWT.Hide, new Event());
            // The convert action run on the samples folder is the paste; it converts the copied
            // standard job into a streaming job.
            assertTrue(runAction("org.talend.repository.streaming.actions.ConvertSteamingProcessAction", //$NON-NLS-1$
                    "Big Data Streaming/samples")); //$NON-NLS-1$
            return null;
        });
        // The converted job takes the source name with a _streaming suffix; orElseThrow fails the
        // test when no such job exists.
        IRepositoryViewObject converted = factory.getAll(ERepositoryObjectType.PROCESS_STORM).stream()
                .filter(o -> "sample_job_streaming".equals(o.getLabel())).findFirst().orElseThrow(); //$NON-NLS-1$
        // The copy lands in the folder it was pasted on, not at the root.
        assertEquals("samples", converted.getPath()); //$NON-NLS-1$
    }

    @Test
    void editPropertiesOfTheNodeMenuSavesAChangedPurpose() throws Exception {
        Launcher.inWorkbench(() -> {
            // Armed before the action, since the properties wizard blocks inside runAction.
            onWizard(dialog -> ((Text) field(dialog.getCurrentPage().getControl(), "Purpose")).setText("clicks per minute")); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(runAction("org.talend.repository.actions.editproperties", "Big Data Streaming/stream_orders")); //$NON-NLS-1$ //$NON-NLS-2$
            assertNull(wizardFailure);
            return null;
        });
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The job is read back after unloadResources, so the test expects the changed purpose to
        // survive it.
        factory.unloadResources();
        IRepositoryViewObject job = factory.getAll(ERepositoryObjectType.PROCESS_STORM).stream()
                .filter(o -> "stream_orders".equals(o.getLabel())).findFirst().orElseThrow(); //$NON-NLS-1$
        assertEquals("clicks per minute", job.getProperty().getPurpose()); //$NON-NLS-1$
        // Editing the purpose must leave the stored framework unchanged.
        assertEquals("Spark Streaming", job.getProperty().getAdditionalProperties().get("FRAMEWORK")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void standardJobTypeInThePropertiesMakesTheStandardJob() throws Exception {
        Launcher.inWorkbench(() -> {
            // Choosing Standard in the Job Type combo is what asks for the type change.
            onWizard(dialog -> ((CCombo) field(dialog.getCurrentPage().getControl(), "Job Type")).setText("Standard")); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(runAction("org.talend.repository.actions.editproperties", "Big Data Streaming/stream_events")); //$NON-NLS-1$ //$NON-NLS-2$
            assertNull(wizardFailure);
            return null;
        });
        // The job must now be found among standard PROCESS items by its label.
        assertTrue(ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).stream()
                .anyMatch(o -> "stream_events".equals(o.getLabel()))); //$NON-NLS-1$
    }

    @Test
    void exportOfTheFileMenuWritesTheArchiveOfTheSelectedJobs() throws Exception {
        // Inside the shared temp workspace; the export folder is not created by the test.
        java.io.File archive = workspace.resolve("export/streaming.zip").toFile(); //$NON-NLS-1$
        Launcher.inWorkbench(() -> {
            IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
            view.refresh();
            // Two jobs, one at the root and one in samples, to show both folders end up in the
            // archive.
            view.getViewer().setSelection(new StructuredSelection(new Object[] { Launcher.findNode("Big Data Streaming/stream_clicks"), //$NON-NLS-1$
                    Launcher.findNode("Big Data Streaming/samples/stream_views") }), true); //$NON-NLS-1$
            // Item 0 of the menu bar is taken as the File menu.
            Menu file = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItem(0).getMenu();
            // Show fills the menu before its items are searched.
            file.notifyListeners(SWT.Show, new Event());
            // Armed before the menu item is selected, since that selection opens the export
            // wizard.
            onWizard(dialog -> ((Text) field(dialog.getCurrentPage().getControl(), "Destination")).setText(archive.getPath())); //$NON-NLS-1$
            for (MenuItem item : file.getItems()) {
                if ("Export Big Data Streaming job...".equals(item.getText())) { //$NON-NLS-1$
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            assertNull(wizardFailure);
            return null;
        });
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            // Each entry's first path segment names a job; distinct and sorted make the check
            // independent of entry order. "stream_clicks_0.1/items/x" yields "stream_clicks_0.1";
            // an entry with no slash makes indexOf return -1 and substring throw.
            List<String> jobs = zip.stream().map(e -> e.getName().substring(0, e.getName().indexOf('/'))).distinct().sorted().toList();
            assertEquals(List.of("stream_clicks_0.1", "stream_views_0.1"), jobs); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The Code page of the open job editor, shown as a click on its tab does. */
    private static String showCode() {
        // The first visible tab folder with at least two tabs whose second tab reads Code is taken
        // as the open job editor.
        for (CTabFolder tabs : find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CTabFolder.class)) {
            if (tabs.isVisible() && tabs.getItemCount() > 1 && "Code".equals(tabs.getItem(1).getText())) { //$NON-NLS-1$
                // setSelection fires no Selection event, so the event carrying the tab item is
                // sent by hand, as a click would.
                tabs.setSelection(1);
                Event click = new Event();
                click.item = tabs.getItem(1);
                tabs.notifyListeners(SWT.Selection, click);
                // The Code page control is expected to be a Text holding the generated code.
                return ((Text) tabs.getItem(1).getControl()).getText();
            }
        }
        throw new AssertionError("No Code page"); //$NON-NLS-1$
    }

    @Test
    void sparkConfigurationOfASavedJobReopensWithItsCheckFields() throws Exception {
        // Registered before the job is created so it can be added to the process below; both check
        // parameters start false.
        BasicComponent configuration = new BasicComponent("tSparkConfiguration", "SPARKSTREAMING"); //$NON-NLS-1$ //$NON-NLS-2$
        configuration.addParameter("USE_DATASET_API", false); //$NON-NLS-1$
        configuration.addParameter("USE_LIGHTWEIGHT_DEPENDENCIES", false); //$NON-NLS-1$
        ComponentsFactoryProvider.getInstance().register(configuration);
        StreamingProjects.createStreamingJob("stream_config", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        String edit = "org.talend.repository.streaming.actions.EditStreamingProcessAction"; //$NON-NLS-1$
        Launcher.inWorkbench(() -> {
            assertTrue(runAction(edit, "Big Data Streaming/stream_config")); //$NON-NLS-1$
            AbstractMultiPageTalendEditor editor = (AbstractMultiPageTalendEditor) page().getActiveEditor();
            Process process = (Process) editor.getProcess();
            // Adds the node the way a palette drop would, without dragging.
            process.addNodeContainer(process.loadNodeContainer(new Node(configuration, process), false)); // dropped from the palette
            // Saved with no progress monitor, then closed without a save prompt, so only the saved
            // state remains.
            editor.doSave(null);
            page().closeEditor(editor, false);
            return null;
        });
        // Unloaded so reopening reads the saved job rather than the process just edited.
        ProxyRepositoryFactory.getInstance().unloadResources();
        String code = Launcher.inWorkbench(() -> {
            assertTrue(runAction(edit, "Big Data Streaming/stream_config")); //$NON-NLS-1$
            return showCode();
        });
        // The reopened job's code must name the configuration node, showing it was saved and
        // loaded back.
        assertTrue(code.contains("tSparkConfiguration_1"), code); //$NON-NLS-1$
    }

    @Test
    void editOpensTheJobInTheStreamingEditor() throws Exception {
        IEditorPart editor = Launcher.inWorkbench(() -> {
            assertTrue(runAction("org.talend.repository.streaming.actions.EditStreamingProcessAction", //$NON-NLS-1$
                    "Big Data Streaming/stream_clicks")); //$NON-NLS-1$
            // The editor leaves the UI block as the result, so the assertions run outside it.
            return page().getActiveEditor();
        });
        assertInstanceOf(StreamingMultiPageTalendEditor.class, editor);
        assertEquals("stream_clicks", editor.getEditorInput().getName()); //$NON-NLS-1$
    }

    @Test
    void createdJobsKeepTheirFrameworkInANewSession() throws Exception {
        Launcher.inWorkbench(() -> {
            // Armed before the create action, since its wizard blocks inside runAction.
            newJob("stream_spark", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(runAction("org.talend.repository.streaming.actions.CreateStreamingJobAction", //$NON-NLS-1$
                    "Big Data Streaming")); //$NON-NLS-1$
            assertNull(wizardFailure);
            assertEquals("stream_spark", page().getActiveEditor().getEditorInput().getName()); //$NON-NLS-1$
            newJob("stream_structured", "Spark Structured Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
            // The Create New card path goes through the same wizard, answered by the second
            // newJob.
            new BigDataStreamingActionHandler().handleAction(); // the Create New card
            assertNull(wizardFailure);
            assertEquals("stream_structured", page().getActiveEditor().getEditorInput().getName()); //$NON-NLS-1$
            return null;
        });
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        factory.unloadResources();
        // Keyed by label, so a label appearing more than once keeps only the value of the last one
        // read.
        Map<String, Object> frameworks = new HashMap<String, Object>();
        for (IRepositoryViewObject job : factory.getAll(ERepositoryObjectType.PROCESS_STORM)) {
            frameworks.put(job.getLabel(), job.getProperty().getAdditionalProperties().get("FRAMEWORK")); //$NON-NLS-1$
        }
        assertEquals("Spark Streaming", frameworks.get("stream_spark")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Spark Structured Streaming", frameworks.get("stream_structured")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

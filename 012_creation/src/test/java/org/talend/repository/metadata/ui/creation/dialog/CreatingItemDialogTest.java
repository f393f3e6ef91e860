/*
 * Exercises the Create New card dialog and what lies behind it without starting the Eclipse
 * workbench. The areas covered are the cards gathered by CreatingItemProviderManager, the HTML
 * page that the dialog writes under the workspace with its page data embedded as JSON, card clicks
 * inside the embedded browser, each card's action handler, and the licence dialog of the service.
 * The test thread owns the display: spinUntil runs the event loop, and textOfMessageWhenShown and
 * closeWhenShown queue timers that deal with message shells opened inside nested loops. A single
 * logon in @BeforeAll provides the project shared by all tests.
 */
package org.talend.repository.metadata.ui.creation.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.ICreatingItemService;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.creating.CreatingItemProviderManager;
import org.talend.repository.ui.creating.ICreatingItem;

import host.Launcher;

/** The Create New wizard as the host opens it: its service, the card dialog, the providers and their handlers. */
class CreatingItemDialogTest {

    /**
     * Static, so the single logon and every test use the same workspace.
     */
    @TempDir
    static Path workspace;

    static Display display;

    @BeforeAll
    static void logon() throws Exception {
        // Taking the default display on the test thread makes this thread the one that spinUntil
        // and the timers run on.
        display = Display.getDefault();
        Launcher.logon(workspace.toFile(), "Cards", "tester@local", true);
    }

    private static Collection<ICreatingItem> items() {
        return CreatingItemProviderManager.getInstance().getCreationItems();
    }

    private static ICreatingItem item(String label) {
        // orElseThrow fails the test when no card carries that label.
        return items().stream().filter(i -> label.equals(i.getDisplayBean().getLabel())).findFirst().orElseThrow();
    }

    /**
     * Dispatches events until the condition holds or 20000 ms have passed, sleeping whenever no
     * event is waiting. Apart from the workbench errors named below, an SWTException is rethrown.
     * On timeout the final assertion fails with "timed out".
     */
    private static void spinUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (SWTException e) {
                // the perspective switch needs the Eclipse workbench, which this class does not start
                if (!(e.getCause() instanceof IllegalStateException) || !e.getCause().getMessage().startsWith("Workbench")) {
                    throw e;
                }
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /**
     * Returns the first visible, undisposed shell whose text equals the title exactly, or null.
     */
    private static Shell shellTitled(String title) {
        for (Shell s : display.getShells()) {
            if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
                return s;
            }
        }
        return null;
    }

    @Test
    void managerCollectsTheDataIntegrationAndRouteItemsOfTheRegisteredProviders() {
        List<String> labels = new ArrayList<>();
        items().forEach(i -> labels.add(i.getDisplayBean().getLabel()));
        // Only presence is checked, so other cards may appear as well.
        for (String label : new String[] { "Standard Job", "Joblet", "Microsoft SQL Server", "MySQL", "File Delimited", "File JSON",
                "Route", "Routelet" }) {
            assertTrue(labels.contains(label), label + " in " + labels);
        }
        // These scores fix the order of the recommended group checked in the next test.
        assertEquals(1000, item("Route").getRecommendationScore());
        assertEquals(100, item("Microsoft SQL Server").getRecommendationScore());
    }

    @Test
    void pageHoldsTheRecommendedGroupFirstByScoreAndChoosingStandardJobCreatesAJob() throws Exception {
        // Not blocking on open lets open return at once, so the test drives the event loop itself.
        Probe dialog = new Probe();
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Browser.evaluate returns JavaScript numbers as Double, so the card count is compared
        // with Double.valueOf(3).
        spinUntil(() -> Double.valueOf(3).equals(dialog.browser.evaluate("return document.querySelectorAll('.card').length;")));
        File page = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
                "temp/creating_item_page/creating-page.html");
        String html = Files.readString(page.toPath(), StandardCharsets.UTF_8);
        // 31 is the length of the marker "window.__INITIAL_PAGE_DATA__ = ", so the JSON starts
        // just after it and ends before ";</script>".
        String json = html.substring(html.indexOf("window.__INITIAL_PAGE_DATA__ = ") + 31);
        List<Map<String, Object>> data = CreatingItemConstants.objMapper.readValue(json.substring(0, json.indexOf(";</script>")),
                List.class);
        List<String> groups = new ArrayList<>();
        data.forEach(g -> groups.add((String) g.get("group")));
        assertEquals(List.of("Recommended", "Job", "Route", "Metadata"), groups);
        List<String> recommended = new ArrayList<>();
        ((List<Map<String, Object>>) data.get(0).get("items")).forEach(i -> recommended.add((String) i.get("label")));
        // The recommended cards are ordered by score: Route (1000) first, then the 100-point card,
        // then Standard Job.
        assertEquals(List.of("Route", "Microsoft SQL Server", "Standard Job"), recommended);
        // the Standard Job card shows its own icon, read through its platform: URL
        Object jobIcon = ((List<Map<String, Object>>) data.get(0).get("items")).get(2).get("iconPath");
        assertTrue(((String) jobIcon).startsWith("data:image/png;base64,"), String.valueOf(jobIcon));
        // Create stays disabled until a card is selected.
        assertFalse(dialog.okEnabled());

        // a click on the Standard Job card selects it, a double click creates it
        String card = "document.querySelector('.card[data-label=\"Standard Job\"]')";
        dialog.browser.execute(card + ".click();");
        spinUntil(dialog::okEnabled);
        assertEquals(item("Standard Job").getId(), dialog.getLastSelectedItemId());
        // A bubbling dblclick event confirms the card. The dialog then closes with OK, deletes its
        // page file, and creates a job labelled "NewJob".
        dialog.browser.execute(card + ".dispatchEvent(new MouseEvent('dblclick', {bubbles: true}));");
        // getShell returns null once the dialog has closed.
        spinUntil(() -> dialog.getShell() == null);
        assertEquals(Window.OK, dialog.getReturnCode());
        assertFalse(page.exists());
        List<String> jobs = new ArrayList<>();
        for (IRepositoryViewObject job : ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS)) {
            jobs.add(job.getLabel());
        }
        assertTrue(jobs.contains("NewJob"), jobs.toString());
    }

    /** The texts of the message shell of that title, read and closed once it shows. */
    private static List<String> textOfMessageWhenShown(String title) {
        // The list is filled later by the timer, so callers spin until it is not empty. Only Label
        // controls that are direct children of the shell are read.
        List<String> texts = new ArrayList<>();
        Runnable poll = new Runnable() {

            @Override
            public void run() {
                Shell shell = shellTitled(title);
                if (shell == null) {
                    display.timerExec(100, this);
                    return;
                }
                for (org.eclipse.swt.widgets.Control c : shell.getChildren()) {
                    if (c instanceof org.eclipse.swt.widgets.Label) {
                        texts.add(((org.eclipse.swt.widgets.Label) c).getText());
                    }
                }
                // Closing the message lets its nested loop return, and with it the action that
                // opened the message.
                shell.close();
            }
        };
        display.timerExec(100, poll);
        return texts;
    }

    /** Closes the shell of that title once it shows (its dialog may run a nested event loop); true once closed. */
    private static boolean[] closeWhenShown(String title) {
        // The array is returned so the caller can spin on the flag that the timer sets.
        boolean[] closed = new boolean[1];
        Runnable poll = new Runnable() {

            @Override
            public void run() {
                Shell shell = shellTitled(title);
                if (shell != null) {
                    shell.close();
                    closed[0] = true;
                } else {
                    display.timerExec(100, this);
                }
            }
        };
        display.timerExec(100, poll);
        return closed;
    }

    @Test
    void theStandardJobCardStillCreatesAJobOnceTheProjectIsOpenedAgain() throws Exception {
        // Logs on to the same project again. The labels recorded before the action leave only the
        // newly created job to be inspected.
        Launcher.logon(workspace.toFile(), "Cards", "tester@local", false); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> before = new ArrayList<>();
        ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).forEach(job -> before.add(job.getLabel()));
        CreatingItemProviderManager.getInstance().getActionHandlerById(item("Standard Job").getActionHandlerId()).handleAction(); //$NON-NLS-1$
        ProxyRepositoryFactory.getInstance().unloadResources();
        List<String> authors = new ArrayList<>();
        for (IRepositoryViewObject job : ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS)) {
            if (!before.contains(job.getLabel())) {
                // A missing author is recorded as null, so the assertion shows it instead of
                // throwing.
                authors.add(job.getProperty().getAuthor() == null ? null : job.getProperty().getAuthor().getLogin());
            }
        }
        assertEquals(List.of("tester@local"), authors); //$NON-NLS-1$
    }

    @Test
    void choosingTheJobletCardCreatesAJoblet() throws Exception {
        CreatingItemProviderManager.getInstance().getActionHandlerById(item("Joblet").getActionHandlerId()).handleAction(); //$NON-NLS-1$
        List<String> joblets = new ArrayList<>();
        for (IRepositoryViewObject joblet : ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.JOBLET)) {
            joblets.add(joblet.getLabel());
        }
        assertTrue(joblets.contains("NewJoblet"), joblets.toString()); //$NON-NLS-1$
    }

    @Test
    void choosingAFileMetadataCardRunsTheCreateActionOfItsTypeOnItsFolder() {
        // Queued before the action so the poll is already running when the message opens. The
        // expected text names the type and its folder, "File delimited in File delimited".
        List<String> texts = textOfMessageWhenShown("Create file delimited"); //$NON-NLS-1$
        CreatingItemProviderManager.getInstance().getActionHandlerById(item("File Delimited").getActionHandlerId()).handleAction(); //$NON-NLS-1$
        spinUntil(() -> !texts.isEmpty());
        assertTrue(texts.stream().anyMatch(t -> t.contains("File delimited in File delimited")), texts.toString()); //$NON-NLS-1$
    }

    @Test
    void choosingADatabaseCardRunsTheConnectionActionForItsType() {
        // The expected text of the connection message names the card's database type.
        List<String> texts = textOfMessageWhenShown("Create connection"); //$NON-NLS-1$
        CreatingItemProviderManager.getInstance().getActionHandlerById(item("MySQL").getActionHandlerId()).handleAction(); //$NON-NLS-1$
        spinUntil(() -> !texts.isEmpty());
        assertTrue(texts.stream().anyMatch(t -> t.contains("for MySQL")), texts.toString()); //$NON-NLS-1$
    }

    @Test
    void serviceShowsTheLicenceDialogForDataQuality() {
        ICreatingItemService service = GlobalServiceRegister.getDefault().getService(ICreatingItemService.class);
        assertNotNull(service);
        // The licence dialog takes the product id as its title, so the closer waits for a shell
        // titled "DQ".
        boolean[] licence = closeWhenShown("DQ");
        // For the "DQ" product the wizard is not opened and the call returns CANCEL.
        assertEquals(Window.CANCEL, service.openCreatingItemWizard("DQ", null, new NullProgressMonitor()));
        spinUntil(() -> licence[0]);
    }

    /** The dialog, with its Create button in sight. */
    static class Probe extends CreatingItemDialog {

        /**
         * No parent shell, the data integration category, and a null third argument.
         */
        Probe() {
            super(null, CreatingItemCategory.DATA_INTEGRATION, null);
        }

        /**
         * Reads the enabled state of the Create (OK) button, which the dialog otherwise keeps to
         * itself.
         */
        boolean okEnabled() {
            return getButton(IDialogConstants.OK_ID).isEnabled();
        }
    }
}

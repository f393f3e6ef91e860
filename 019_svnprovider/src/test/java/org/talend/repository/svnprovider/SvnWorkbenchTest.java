/*
 * Runs svn actions that open dialogs, editors or views inside a running workbench window and
 * answers each dialog through its widgets, as a user would. The start method leaves headless mode,
 * logs on to trunk and starts the workbench once for the whole class. The tests run in the order
 * of their @Order values, not their order in the source, and each creates the jobs and branches it
 * acts on. The unit method runs a step as a repository work unit on the UI thread and then waits
 * for all jobs, because the commit that follows a work unit runs as a background job. Each answer
 * call starts a timer that polls the open shells, so it has to be made before the code that opens
 * the dialog blocks in the dialog's modal loop.
 */
package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;
import org.talend.core.ui.services.ISVNUiProviderService;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.actions.SwitchBranchAction;
import org.talend.repository.svnprovider.ui.SvnCommitWizard;
import org.talend.repository.svnprovider.ui.dialog.FolderContentProvider;
import org.tigris.subversion.javahl.DirEntry;

import host.HostWindow;
import host.Launcher;

/** The svn jobs that stop at the workbench, run in the workbench window as the program does. */
@Tag("workbench")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SvnWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        // Headless mode is switched off before the logon, and the workbench is started only after
        // the logon to trunk.
        SvnFixture.headless = false;
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        Launcher.startWorkbench();
    }

    private static void unit(String name, RunnableWithPersistence step) throws Exception {
        RepositoryWorkUnit<Object> unit = new RepositoryWorkUnit<Object>(name) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                step.run();
            }
        };
        Launcher.inWorkbench(() -> {
            // The work unit is executed on the UI thread, where the repository actions also run
            // it.
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(unit);
            return null;
        });
        // in the window, the commit runs in a job of its own
        while (!Job.getJobManager().isIdle()) {
            // Polls every 50 ms until the job manager is idle, so the asserts after the call see
            // the finished commit or update.
            Thread.sleep(50);
        }
        // Rethrows a PersistenceException recorded while the unit ran, so a failed step fails the
        // test instead of being lost inside the job.
        unit.throwPersistenceExceptionIfAny();
    }

    /**
     * Like Runnable but allowed to throw PersistenceException, so the lambdas can call repository
     * methods that declare it.
     */
    private interface RunnableWithPersistence {

        void run() throws PersistenceException;
    }

    /**
     * Once a dialog of that title shows, runs the step on it and presses its button of that label, as a user answers
     * it (a modal dialog runs its own loop); call on the UI thread, before what opens it.
     */
    private static void answer(String title, String button, java.util.function.Consumer<Shell> step) {
        // The timer fires on the UI thread every 200 ms, also while a modal dialog runs its own
        // loop. Each time it looks for a shell that is visible, has exactly that title and holds a
        // button with that label, mnemonic ampersand included, as in "&Yes".
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.timerExec(200, new Runnable() {

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    Button pressed = find(shell, Button.class, button);
                    if (shell.isVisible() && title.equals(shell.getText()) && pressed != null) {
                        step.accept(shell);
                        // A Selection event runs the button's listeners as a click does; the timer
                        // is not rescheduled after a match, so each answer call handles one
                        // dialog.
                        pressed.notifyListeners(org.eclipse.swt.SWT.Selection, null);
                        return;
                    }
                }
                // No matching shell yet, so the same runnable is scheduled again; it keeps polling
                // without limit until the dialog appears.
                display.timerExec(200, this);
            }
        });
    }

    /** The first control of that kind under the control (with that text, when one is given). */
    private static <T extends Control> T find(Control control, Class<T> kind, String text) {
        // Depth first: the control itself is tested before its children, and the children in
        // getChildren order, so the first match in that order wins; null when nothing matches.
        // When a text is given, the control is read as a Button to compare its label.
        if (kind.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
            return kind.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, kind, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the item of that label in the tree of the dialog. */
    private static void select(Shell shell, String label) {
        Tree tree = find(shell, Tree.class, null);
        TreeItem item = find(tree.getItems(), label);
        tree.setSelection(item);
        // Setting a selection from code sends no event in SWT, so Selection is fired by hand to
        // let the dialog react as it would to a click.
        tree.notifyListeners(org.eclipse.swt.SWT.Selection, null);
    }

    private static TreeItem find(TreeItem[] items, String label) {
        for (TreeItem item : items) {
            // Each item is tested, then its descendants, before the next sibling; the label must
            // equal the item text exactly, and the result is null if no item matches.
            TreeItem found = label.equals(item.getText()) ? item : find(item.getItems(), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ProcessItem createJob(String label) throws Exception {
        ProcessItem item = SvnFixture.job(label);
        // Path.EMPTY creates the job directly in the root of its type's folder, and the work unit
        // commits it before cleanup is called on the project node.
        unit("Create " + label, () -> ProxyRepositoryFactory.getInstance().create(item, Path.EMPTY)); //$NON-NLS-1$
        ProjectRepositoryNode.getInstance().cleanup();
        return item;
    }

    @Test
    @Order(1)
    void revertPutsBackTheCommittedFilesOfTheItem() throws Exception {
        createJob("reverted_job"); //$NON-NLS-1$
        // The item and properties files of version 0.1 of the job, in the local working copy of
        // the project.
        File itemFile = new File(SvnFixture.localProject(), "process/reverted_job_0.1.item"); //$NON-NLS-1$
        File propertiesFile = new File(SvnFixture.localProject(), "process/reverted_job_0.1.properties"); //$NON-NLS-1$
        String committed = Files.readString(itemFile.toPath());
        // changed as a save outside of any work unit changes them
        Files.writeString(itemFile.toPath(), "changed, not committed"); //$NON-NLS-1$
        // The properties file gains a trailing newline, so both files of the item differ from the
        // committed revision before the revert.
        Files.writeString(propertiesFile.toPath(), Files.readString(propertiesFile.toPath()) + "\n"); //$NON-NLS-1$
        SvnBaseRepositoryFactory.setForceUpdateStatus(true);
        assertTrue(Launcher.inWorkbench(() -> {
            // The confirmation has an empty title and is answered with Yes; nothing else is set in
            // it.
            answer("", "&Yes", shell -> { //$NON-NLS-1$ //$NON-NLS-2$
            });
            return HostWindow.runAction("org.talend.repository.svnprovider.actions.SvnRevert", "Job Designs/reverted_job"); //$NON-NLS-1$ //$NON-NLS-2$
        }));
        // After the revert the item file holds its committed text again.
        assertEquals(committed, Files.readString(itemFile.toPath()));
    }

    @Test
    @Order(5)
    void theCommitWizardOffersTheChangedItemInItsFolderAndLeavesTheRepositoryViewItsProviders() throws Exception {
        ProcessItem item = SvnFixture.job("wizard_job"); //$NON-NLS-1$
        // Created under the "jobs" folder, which the wizard is expected to show as the job's
        // folder.
        unit("Create wizard_job", () -> ProxyRepositoryFactory.getInstance().create(item, new Path("jobs"))); //$NON-NLS-1$ //$NON-NLS-2$
        ProjectRepositoryNode.getInstance().cleanup();
        // The change set given to the wizard is built by hand: one group whose main status gives
        // the job's local svn path and reports itself as managed.
        FileGroupHolder changes = new FileGroupHolder(""); //$NON-NLS-1$
        CommitFileGroup group = new CommitFileGroup();
        String path = SvnEclipseHandler.getSvnLocalPath(item.getProperty().eResource());
        group.mainCommitStatus = new CommitStatus() {

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public boolean isManaged() {
                return true;
            }
        };
        changes.groups.add(group);
        FileGroupCommitHolder chosen = new FileGroupCommitHolder();
        assertTrue(Launcher.inWorkbench(() -> {
            CommonViewer viewer = (CommonViewer) RepositoryManagerHelper.getRepositoryView().getViewer();
            answer("Commit changes on server", "&Finish", shell -> { //$NON-NLS-1$ //$NON-NLS-2$
                // The job's row is labelled with its name and version; it is checked only if
                // found, and chosen holding the group after Finish shows that the wizard offered
                // it.
                TreeItem shown = find(find(shell, Tree.class, null).getItems(), "wizard_job 0.1"); //$NON-NLS-1$
                if (shown != null) {
                    shown.setChecked(true);
                }
            });
            // open blocks in the dialog's loop until the timer's Finish press closes it.
            new WizardDialog(viewer.getControl().getShell(), new SvnCommitWizard(null, changes, chosen, true, false)).open();
            // the view's content stays bound to the view's own viewer
            return ((NavigatorContentService) viewer.getNavigatorContentService()).getViewer() == viewer;
        }));
        assertTrue(chosen.groups.contains(group));
    }

    @Test
    @Order(9)
    void branchManagementIsOfferedOnTheProjectNodeAndListsTheBranches() throws Exception {
        // Creates branches/dev from trunk on the server, so the branch dialog has a branch to
        // list.
        SvnFixture.branch("trunk", "branches/dev"); //$NON-NLS-1$ //$NON-NLS-2$
        boolean[] listed = new boolean[1];
        assertTrue(Launcher.inWorkbench(() -> {
            // the action asks for the editors to be closed first
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
            // The dialog is cancelled after the check; listed is a one-element array so the lambda
            // can store whether a "dev" item was found anywhere in the dialog's tree.
            answer("Branch management", "Cancel", shell -> listed[0] = find(find(shell, Tree.class, null).getItems(), "dev") != null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Runs the action on the project node, which is labelled "Demo".
            return HostWindow.runAction(SwitchBranchAction.ACTION_ID, "Demo"); //$NON-NLS-1$
        }));
        assertTrue(listed[0]);
    }

    @Test
    @Order(2)
    void historyOpensTheJobAsItWasAtAnOlderRevision() throws Exception {
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = createJob("history_job"); //$NON-NLS-1$
        // The create commits a first revision and this save a second one, whose default context is
        // "Prod".
        unit("Save history_job", () -> { //$NON-NLS-1$
            ProcessItem read = (ProcessItem) proxy.getLastVersion(item.getProperty().getId()).getProperty().getItem();
            read.getProcess().setDefaultContext("Prod"); //$NON-NLS-1$
            proxy.save(read);
        });
        IRepositoryViewObject object = proxy.getLastVersion(item.getProperty().getId());
        String opened = Launcher.inWorkbench(() -> {
            ISVNUiProviderService service = GlobalServiceRegister.getDefault().getService(ISVNUiProviderService.class);
            Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            Table revisions = (Table) ((Composite) service.createProcessSVNHistoryComposite(shell, null, object)).getChildren()[0];
            // a double click on the older of the two revisions
            revisions.setSelection(1);
            // DefaultSelection is the event SWT sends for a double click on a table row; here it
            // opens the chosen revision in an editor.
            revisions.notifyListeners(org.eclipse.swt.SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
            shell.dispose();
            IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            ProcessItem shown = (ProcessItem) ((ProcessEditorInput) editor.getEditorInput()).getItem();
            return editor.getTitle() + " " + shown.getProcess().getDefaultContext();
        });
        // The editor title is the job name followed by ".r" and a revision number, and "null"
        // shows the revision from before the "Prod" save was opened.
        assertTrue(opened.matches("history_job.*\\.r\\d+ null"), opened); //$NON-NLS-1$
    }

    @Test
    @Order(3)
    void copyToABranchHoldingTheJobComparesTheTwo() throws Exception {
        createJob("compared_copy_job"); //$NON-NLS-1$
        // The branch is copied from trunk after the job's create was committed, so the branch
        // already holds the job and the action meets the existing-source dialog.
        SvnFixture.branch("trunk", "branches/compare"); //$NON-NLS-1$ //$NON-NLS-2$
        java.util.List<?> compared = Launcher.inWorkbench(() -> {
            // The answers are queued before runAction, and "Compare job" is picked in the
            // existing-source dialog.
            copyToBranch("compare", "Compare job"); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(HostWindow.runAction("org.talend.repository.svnprovider.actions.CopyToAnotherBranchAction", //$NON-NLS-1$
                    "Job Designs/compared_copy_job")); //$NON-NLS-1$
            return ((CompareResultView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(CompareResultView.ID)).getHeader().getCompared();
        });
        // the view compares the node copied with the job the branch holds
        assertEquals("compared_copy_job_0.1.item", ((DirEntry) compared.get(compared.size() - 1)).getPath()); //$NON-NLS-1$
    }

    @Test
    @Order(4)
    void copyToABranchHoldingTheJobOverwritesIt() throws Exception {
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = createJob("overwritten_job"); //$NON-NLS-1$
        // The branch is copied before the save, so its job lacks "Prod" until the action
        // overwrites it with the saved job.
        SvnFixture.branch("trunk", "branches/overwrite"); //$NON-NLS-1$ //$NON-NLS-2$
        unit("Save overwritten_job", () -> { //$NON-NLS-1$
            ProcessItem read = (ProcessItem) proxy.getLastVersion(item.getProperty().getId()).getProperty().getItem();
            read.getProcess().setDefaultContext("Prod"); //$NON-NLS-1$
            proxy.save(read);
        });
        assertTrue(Launcher.inWorkbench(() -> {
            copyToBranch("overwrite", "Over Write"); //$NON-NLS-1$ //$NON-NLS-2$
            return HostWindow.runAction("org.talend.repository.svnprovider.actions.CopyToAnotherBranchAction", //$NON-NLS-1$
                    "Job Designs/overwritten_job"); //$NON-NLS-1$
        }));
        // A fresh checkout of the branch shows what the copy action committed there.
        File branch = SvnFixture.otherWorkingCopy("branches/overwrite"); //$NON-NLS-1$
        assertTrue(Files.readString(new File(branch, "process/overwritten_job_0.1.item").toPath()).contains("Prod")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Answers the dialogs of Copy to branch: that branch, its job folder, then that choice for the job it holds. */
    private static void copyToBranch(String branch, String choice) {
        // All three timers poll at the same time, each for its own dialog: the branch chooser, a
        // folder dialog with an empty title, where the default folder is selected, and the
        // existing-source dialog, where the radio labelled with the choice is picked.
        answer("Choose branch", "OK", shell -> select(shell, branch)); //$NON-NLS-1$ //$NON-NLS-2$
        answer("", "OK", shell -> select(shell, FolderContentProvider.DEFAULT)); //$NON-NLS-1$ //$NON-NLS-2$
        answer("The source is exist in this branch!", "OK", shell -> { //$NON-NLS-1$ //$NON-NLS-2$
            Button radio = find(shell, Button.class, choice);
            // The radio is selected from code and then sent a Selection event, since setSelection
            // alone notifies no listener.
            radio.setSelection(true);
            radio.notifyListeners(org.eclipse.swt.SWT.Selection, null);
        });
    }

    @Test
    @Order(0)
    void workUnitsCommitAndUpdateInTheWindow() throws Exception {
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("window_job"); //$NON-NLS-1$
        // Each work unit commits as it ends, so the remote listing of trunk holds the item right
        // after the create.
        unit("Create window_job", () -> proxy.create(item, new Path("jobs"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(SvnFixture.remoteFiles("trunk/process/jobs").contains("window_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$
        unit("Save window_job", () -> { //$NON-NLS-1$
            ProcessItem read = (ProcessItem) proxy.getLastVersion(item.getProperty().getId()).getProperty().getItem();
            read.getProcess().setDefaultContext("Prod"); //$NON-NLS-1$
            proxy.save(read);
        });
        // A fresh checkout of trunk shows that the saved "Prod" context reached the server.
        File other = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        assertTrue(Files.readString(new File(other, "process/jobs/window_job_0.1.item").toPath()).contains("Prod")); //$NON-NLS-1$ //$NON-NLS-2$
        // The physical delete is committed too, so the item file disappears from the remote
        // listing.
        unit("Delete window_job", () -> proxy.deleteObjectPhysical(proxy.getLastVersion(item.getProperty().getId()))); //$NON-NLS-1$
        assertFalse(SvnFixture.remoteFiles("trunk/process/jobs").contains("window_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$

        // another working copy changes a file and the project's description
        File latest = SvnFixture.otherWorkingCopy("trunk"); //$NON-NLS-1$
        Files.writeString(new File(latest, "readme.txt").toPath(), "from another working copy"); //$NON-NLS-1$ //$NON-NLS-2$
        SvnFixture.commit(latest, "readme.txt"); //$NON-NLS-1$
        java.nio.file.Path projectFile = new File(latest, "talend.project").toPath(); //$NON-NLS-1$
        // The description is added by text replacement, inserted right after the technicalLabel
        // attribute of the project file.
        Files.writeString(projectFile, Files.readString(projectFile).replace("technicalLabel=\"DEMO\"", //$NON-NLS-1$
                "technicalLabel=\"DEMO\" description=\"described elsewhere\"")); //$NON-NLS-1$
        SvnFixture.commit(latest, "talend.project"); //$NON-NLS-1$
        // An empty work unit is enough for the update: afterwards the local project holds the
        // other copy's readme, and the loaded project carries the new description.
        unit("Nothing", () -> { //$NON-NLS-1$
        });
        assertEquals("from another working copy", Files.readString(new File(SvnFixture.localProject(), "readme.txt").toPath())); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("described elsewhere", proxy.getRepositoryContext().getProject().getEmfProject().getDescription()); //$NON-NLS-1$
    }
}

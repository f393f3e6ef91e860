/*
 * Drives the branch bar, a GitNavigator above the repository view, in a running workbench, and
 * checks both the texts it shows and what its actions do to the local repository and the remote.
 * The tests run in @Order sequence and share state: one workbench, one logged-on project, and the
 * commits, branches and mode each test leaves behind. For example, the Order(6) test logs on to
 * feature_a, made by the Order(3) test, and the Order(7) test switches to standard mode and waits
 * for the workbench to close, so it must run last. Each UI step registers answers for the dialogs
 * it expects inside Launcher.inWorkbench, before the click that opens them. The test then polls
 * with waitFor until the list those answers fill is non-empty.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.ui.navigator.GitNavigator;
import org.talend.repository.ui.views.IRepositoryView;

import host.Launcher;

/**
 * The branch bar over the repository view of a git project in the workbench window, logged on as the program does
 * (local mode, manual commits): it follows the saves and commits, and its actions reach their results.
 */
@Tag("workbench")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GitBranchBarWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        // Everything below needs the workbench, so it is started before logging on with the UI.
        Launcher.startWorkbench();
        GitUiHost.logonWithUi(null);
        // the merge UI is another part's (not in this module)
        GitUiServices.recordMergeUiCalls();
        GitUiServices.showRepositoryViewAgain();
        // The result of the waitFor just below is not checked; the Order(7) test waits for the
        // notice again and asserts on it.
        GitUiHost.settle();
        // the storage-mode notice shows 10 s after the start of the workbench, only while a project in git mode is
        // logged on: it is awaited here, before the steps that log on again (the last step uses it)
        waitFor(() -> notice() != null);
    }

    @Test
    @Order(1)
    void barTurnsToCommitOnSaveToPushOnCommitAndPushes() throws Exception {
        // "Fetch origin" is what the bar shows when there is nothing to commit or push; the
        // assertion message lists every text the bar showed.
        assertTrue(barShows("Fetch origin"), bar().toString()); //$NON-NLS-1$
        // The job is created on the UI thread; a saved but uncommitted change should turn the bar
        // to "Commit...".
        Launcher.inWorkbench(() -> GitUiHost.createJob("bar_job")); //$NON-NLS-1$
        assertTrue(barShows("Commit..."), bar().toString()); //$NON-NLS-1$
        Git git = handler().getGit();
        // Stages everything under the work tree and commits through JGit directly, not through the
        // UI; the bar must notice this on its own and offer "Push".
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.commit().setMessage("bar_job").call(); //$NON-NLS-1$
        assertTrue(barShows("Push"), bar().toString()); //$NON-NLS-1$

        pushFromTheBar();
        // After the push, local HEAD and the remote's master resolve to the same object id.
        assertEquals(handler().getRepository().resolve("HEAD"), remote().resolve("refs/heads/master")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(barShows("Fetch origin"), bar().toString()); //$NON-NLS-1$
    }

    @Test
    @Order(2)
    void rejectedPushIsShownInThePushResult() throws Exception {
        Git git = handler().getGit();
        // A new file under DEMO gives one commit the remote does not have yet.
        Files.writeString(new File(git.getRepository().getWorkTree(), "DEMO/rejected.txt").toPath(), "x"); //$NON-NLS-1$ //$NON-NLS-2$
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.commit().setMessage("to reject").call(); //$NON-NLS-1$
        // A master.lock file in the remote's refs stops git from updating that ref, so the push is
        // rejected; the finally block deletes the file so later pushes go through.
        File lock = new File(GitUiHost.remote(), "refs/heads/master.lock"); //$NON-NLS-1$
        Files.writeString(lock.toPath(), ""); //$NON-NLS-1$
        assertTrue(barShows("Push"), bar().toString()); //$NON-NLS-1$
        try {
            List<String> result = Launcher.inWorkbench(() -> {
                GitUiServices.answer("Close editors", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
                // Only the "Push Results" answer list is kept: the test passes once that dialog
                // has been seen after the rejected push.
                List<String> seen = GitUiServices.answer("Push Results", "&Close"); //$NON-NLS-1$ //$NON-NLS-2$
                clickTopAction();
                return seen;
            });
            assertTrue(waitFor(() -> !result.isEmpty()), result.toString());
        } finally {
            Files.delete(lock.toPath());
        }
    }

    @Test
    @Order(3)
    void newBranchRefusesABadNameAndMakesAGoodOne() throws Exception {
        List<String> refused = Launcher.inWorkbench(() -> {
            // The dialog handler must be registered before the menu entry opens the dialog; it
            // types the name after a 300 ms timer, once the dialog is built.
            newBranchNamed("bad..name"); //$NON-NLS-1$
            // ".." is not allowed in a git ref name, so an Error dialog is expected.
            List<String> seen = GitUiServices.answer("Error", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            runFromBranchMenu("New Branch"); //$NON-NLS-1$
            return seen;
        });
        assertTrue(waitFor(() -> !refused.isEmpty()), refused.toString());
        // The refused name must leave no ref behind.
        assertNull(handler().getRepository().exactRef("refs/heads/bad..name")); //$NON-NLS-1$
        List<String> made = Launcher.inWorkbench(() -> {
            newBranchNamed("feature_a"); //$NON-NLS-1$
            // Cancelling the switch prompt keeps the project on its branch, but the new branch
            // must still exist.
            List<String> seen = GitUiServices.answer("Switch branch", "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$
            runFromBranchMenu("New Branch"); //$NON-NLS-1$
            return seen;
        });
        assertTrue(waitFor(() -> !made.isEmpty()), made.toString());
        assertNotNull(handler().getRepository().exactRef("refs/heads/feature_a")); //$NON-NLS-1$
    }

    @Test
    @Order(4)
    void pullAndMergeTakesTheCommitOfTheServer() throws Exception {
        GitUiHost.settle();
        // A second clone stands in for another studio; the nanoTime suffix gives it a folder of
        // its own on each run.
        File other = new File(GitUiHost.root(), "other-" + System.nanoTime()); //$NON-NLS-1$
        String pushed;
        try (Git git = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(other).call()) {
            Files.writeString(new File(other, "DEMO/other.txt").toPath(), "from another studio"); //$NON-NLS-1$ //$NON-NLS-2$
            git.add().addFilepattern(".").call(); //$NON-NLS-1$
            // The pushed commit's id, kept as a hex string to resolve later in the project's
            // repository.
            pushed = git.commit().setMessage("from another studio").call().name(); //$NON-NLS-1$
            git.push().call();
        }
        pullAndMerge();
        try (org.eclipse.jgit.revwalk.RevWalk walk = new org.eclipse.jgit.revwalk.RevWalk(handler().getRepository())) {
            // isMergedInto holds whether the pull fast-forwarded or made a merge commit, as long
            // as the pushed commit is reachable from HEAD.
            assertTrue(walk.isMergedInto(walk.parseCommit(handler().getRepository().resolve(pushed)),
                    walk.parseCommit(handler().getRepository().resolve("HEAD")))); //$NON-NLS-1$
        }
    }

    @Test
    @Order(5)
    void resetDiscardsTheLocalChanges() throws Exception {
        Launcher.inWorkbench(() -> GitUiHost.createJob("reset_job")); //$NON-NLS-1$
        // Creating a job leaves the work tree dirty, which gives the reset something to discard.
        assertFalse(handler().getGit().status().call().isClean());
        Launcher.inWorkbench(() -> {
            // The "&" marks the button's mnemonic in its SWT label.
            GitUiServices.answer("Reset", "&Yes"); //$NON-NLS-1$ //$NON-NLS-2$
            // The reset action is run directly rather than clicked from the bar.
            IGitUIProviderService.get().createResetAction("Reset", null).run(); //$NON-NLS-1$
            return null;
        });
        assertTrue(handler().getGit().status().call().isClean());
    }

    @Test
    @Order(6)
    void publishPutsTheNewBranchOnTheServer() throws Exception {
        // Logs on again, this time to the branch feature_a made by the Order(3) test.
        GitUiHost.logonWithUi("branches/feature_a"); //$NON-NLS-1$
        Git git = handler().getGit();
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.commit().setMessage("logon on feature_a").call(); //$NON-NLS-1$
        // A branch the remote does not have yet shows "Publish branch" instead of "Push".
        assertTrue(barShows("Publish branch"), bar().toString()); //$NON-NLS-1$
        pushFromTheBar();
        // After publishing, the remote holds refs/heads/feature_a at the local HEAD.
        assertEquals(handler().getRepository().resolve("HEAD"), remote().resolve("refs/heads/feature_a")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    @Order(7)
    void storageModeNoticeLeadsToThePreferencePageWhoseChangeRestarts() throws Exception {
        // the notice shows 10 s after the start of the workbench
        assertTrue(waitFor(() -> notice() != null));
        List<String> prefs = Launcher.inWorkbench(() -> {
            // After a 500 ms timer, the handler picks the standard mode option and presses Apply
            // and Close; the list onShell returns is checked afterwards for that option's text.
            List<String> seen = GitUiServices.onShell("Preferences", dialog -> dialog.getDisplay().timerExec(500, () -> { //$NON-NLS-1$
                GitUiServices.select(dialog, "Use the standard git mode"); //$NON-NLS-1$
                GitUiServices.press(dialog, "Apply and Close"); //$NON-NLS-1$
            }));
            // A Selection event on the link stands in for a click on it.
            notice().notifyListeners(SWT.Selection, new Event());
            return seen;
        });
        assertTrue(prefs.contains("Use the standard git mode"), prefs.toString()); //$NON-NLS-1$
        assertTrue(org.talend.repository.gitprovider.utils.GITUtil.isStandardMode());
        // The mode change restarts the program, so the test polls until the workbench is gone or
        // closing.
        assertTrue(waitFor(() -> !PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing()));
    }

    /** The link of the storage-mode notice, or null while it does not show. */
    private static org.eclipse.swt.widgets.Link notice() {
        // Any exception counts as "not shown", so waitFor keeps polling instead of failing, for
        // example while the workbench is not reachable.
        try {
            return Launcher.inWorkbench(() -> {
                // Every shell of the display is searched, not only the workbench window.
                for (org.eclipse.swt.widgets.Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
                    if (link(shell) != null) {
                        return link(shell);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            return null;
        }
    }

    private static org.eclipse.swt.widgets.Link link(Composite parent) {
        for (Control c : parent.getChildren()) {
            // The notice's link is recognised by its text containing "standard mode".
            if (c instanceof org.eclipse.swt.widgets.Link && ((org.eclipse.swt.widgets.Link) c).getText().contains("standard mode")) { //$NON-NLS-1$
                return (org.eclipse.swt.widgets.Link) c;
            } else if (c instanceof Composite && link((Composite) c) != null) {
                return link((Composite) c);
            }
        }
        return null;
    }

    private static void newBranchNamed(String name) {
        // Only registers the handler; the caller then opens the dialog from the branch menu.
        GitUiServices.onShell("New Branch", dialog -> dialog.getDisplay().timerExec(300, () -> { //$NON-NLS-1$
            GitUiServices.editableText(dialog).setText(name);
            GitUiServices.press(dialog, "OK"); //$NON-NLS-1$
        }));
    }

    private static GitHandler handler() {
        // Looked up on each call rather than cached, so it follows whichever project is current,
        // including after the Order(6) test logs on again.
        return GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
    }

    private static Repository remote() throws Exception {
        try (Git git = Git.open(GitUiHost.remote())) {
            return git.getRepository();
        }
    }

    private static boolean waitFor(Supplier<Boolean> condition) throws Exception {
        // Polls up to 100 times, 200 ms apart, about 20 s in all. If the condition turns true on
        // the third check, the loop exits after about 400 ms. The final call re-checks the
        // condition, so the result reflects the state at the end even when the loop ran out.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(200);
        }
        return condition.get();
    }

    /** Clicks the bar's push action as the user would, answering its dialogs, and waits for the push result. */
    static void pushFromTheBar() throws Exception {
        // The answers are registered before the click, because the click opens those dialogs on
        // the UI thread.
        List<String> done = Launcher.inWorkbench(() -> {
            GitUiServices.answer("Close editors", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            List<String> seen = GitUiServices.answer("Push", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            clickTopAction();
            return seen;
        });
        // Polls from the test thread, outside inWorkbench, so the UI thread stays free to run the
        // push and its dialogs.
        assertTrue(waitFor(() -> !done.isEmpty()), done.toString());
    }

    /** Runs the bar's Pull && Merge of the current branch as the user would, answering its dialogs, and waits for its end. */
    static void pullAndMerge() throws Exception {
        List<String> merged = Launcher.inWorkbench(() -> {
            GitUiServices.answer("Close editors", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            GitUiServices.answer("Select a branch to merge or Update", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            List<String> seen = GitUiServices.answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            new org.talend.repository.gitprovider.ui.action.PullAndMergeAction().run();
            return seen;
        });
        assertTrue(waitFor(() -> !merged.isEmpty()), merged.toString());
        // Then waits until the job manager has no job named "Pull and merge" (find(null) returns
        // every job), so the merge is over before the caller inspects HEAD.
        assertTrue(waitFor(() -> java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null))
                .noneMatch(job -> "Pull and merge".equals(job.getName())))); //$NON-NLS-1$
    }

    /** Waits until the bar's action starts with that text. */
    static boolean barShows(String action) throws Exception {
        return waitFor(() -> {
            try {
                // A prefix match, so an action label with more text after the given words still
                // counts. An exception, such as the view or the bar not being found yet, counts as
                // not shown, so polling goes on.
                return bar().stream().anyMatch(t -> t.startsWith(action));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The texts shown by the bar over the repository view. */
    private static List<String> bar() throws Exception {
        // SWT widgets may only be read on the UI thread, hence inWorkbench.
        return Launcher.inWorkbench(() -> {
            List<String> texts = new ArrayList<>();
            labels(navigator(), texts);
            return texts;
        });
    }

    private static GitNavigator navigator() {
        IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
        // The search starts from the parent of the viewer's control, so it finds the bar beside
        // the tree.
        return find(view.getViewer().getControl().getParent());
    }

    /** Clicks the action of the bar, as a user does. */
    private static void clickTopAction() {
        // Relies on the bar's layout: its third child holds the actions, and their second child
        // reacts to a left-button MouseUp. Reordering the bar's children breaks this.
        Composite actions = (Composite) navigator().getChildren()[2];
        Event up = new Event();
        up.button = 1;
        actions.getChildren()[1].notifyListeners(SWT.MouseUp, up);
    }

    /** Opens the branch menu of the bar and chooses the entry that starts with that text, as a user does. */
    private static void runFromBranchMenu(String text) throws Exception {
        GitNavigator bar = navigator();
        // Likewise relies on the layout: the second child of the bar's first composite is the
        // branch label, which opens the menu on a left-button MouseDown.
        Label branch = (Label) ((Composite) bar.getChildren()[0]).getChildren()[1];
        Event down = new Event();
        down.button = 1;
        branch.notifyListeners(SWT.MouseDown, down);
        // The menu manager is a private field of GitNavigator, read by reflection to reach its
        // Menu.
        java.lang.reflect.Field field = GitNavigator.class.getDeclaredField("menuManager"); //$NON-NLS-1$
        field.setAccessible(true);
        Menu menu = ((MenuManager) field.get(bar)).getMenu();
        // The Show event makes the MenuManager fill in its items; the menu is then hidden again so
        // that no pop-up stays open.
        menu.notifyListeners(SWT.Show, new Event());
        menu.setVisible(false);
        for (MenuItem item : menu.getItems()) {
            // The first entry whose text starts with the given text is chosen.
            if (item.getText().startsWith(text)) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(text + " is not in the branch menu"); //$NON-NLS-1$
    }

    private static GitNavigator find(Composite parent) {
        for (Control c : parent.getChildren()) {
            // Depth-first: the first GitNavigator found in child order is returned, or null if
            // none.
            if (c instanceof GitNavigator) {
                return (GitNavigator) c;
            } else if (c instanceof Composite) {
                GitNavigator found = find((Composite) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void labels(Composite parent, List<String> texts) {
        for (Control c : parent.getChildren()) {
            // Only visible labels with text are collected, so labels hidden in the current state
            // are left out; a Label is not a Composite, so the two branches never overlap.
            if (c instanceof Label && c.isVisible() && !((Label) c).getText().isEmpty()) {
                texts.add(((Label) c).getText());
            } else if (c instanceof Composite) {
                labels((Composite) c, texts);
            }
        }
    }
}

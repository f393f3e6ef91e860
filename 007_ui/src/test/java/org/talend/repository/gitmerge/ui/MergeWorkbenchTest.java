package org.talend.repository.gitmerge.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.SWT;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.ui.views.GitConflictsTreeView;
import org.talend.repository.gitprovider.ui.action.PullAndMergeAction;

import host.Launcher;

/**
 * A pull whose job and text file changed on both sides, in the workbench window: Pull & Merge shows the conflicts in
 * the Git Conflicts view, its menu resolves them, Continue Merge commits the merge.
 */
@Tag("workbench")
public class MergeWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        MergeFixture.startWorkbench();
    }

    @AfterEach
    void abortMerge() throws Exception {
        MergeFixture.abortMerge();
    }

    @Test
    void pullWithConflictsIsResolvedInTheConflictsViewAndCommitted() throws Exception {
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        String theirs = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"remote\""); //$NON-NLS-1$ //$NON-NLS-2$
        Git git = MergeFixture.diverge(
                Map.of(MergeFixture.JOB_PROPERTIES, base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"local\""), //$NON-NLS-1$ //$NON-NLS-2$
                        MergeFixture.README, "local\n"), //$NON-NLS-1$
                Map.of(MergeFixture.JOB_PROPERTIES, theirs, MergeFixture.README, "remote\n")); //$NON-NLS-1$
        pull();
        Tree tree = conflicts("job1 0.1"); //$NON-NLS-1$
        assertNotNull(tree);
        MergeFixture.answer("Conflicts resolved", "No"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> menu(tree, "job1 0.1", "Accept Remote")); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> menu(tree, "readme.txt", "Accept Local")); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Continue Merge", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> tool(view(), "Continue Merge")); //$NON-NLS-1$
        RevCommit head = waitFor(() -> {
            RevCommit commit = new RevWalk(git.getRepository()).parseCommit(git.getRepository().resolve("HEAD")); //$NON-NLS-1$
            return commit.getParentCount() == 2 ? commit : null;
        });
        assertNotNull(head);
        assertEquals(RepositoryState.SAFE, git.getRepository().getRepositoryState());
        assertEquals(theirs, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
        assertEquals("local\n", MergeFixture.read(MergeFixture.README)); //$NON-NLS-1$
    }

    /** Reset in the Git Conflicts view drops the merge: the project is as it was before the pull. */
    @Test
    void resetOfTheConflictsViewPutsTheProjectBack() throws Exception {
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        String local = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"kept\""); //$NON-NLS-1$ //$NON-NLS-2$
        Git git = MergeFixture.diverge(Map.of(MergeFixture.JOB_PROPERTIES, local),
                Map.of(MergeFixture.JOB_PROPERTIES, base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"dropped\""))); //$NON-NLS-1$ //$NON-NLS-2$
        String head = git.getRepository().resolve("HEAD").name(); //$NON-NLS-1$
        pull();
        assertNotNull(conflicts("job1 0.1")); //$NON-NLS-1$
        MergeFixture.answer("Reset", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> tool(view(), "Reset")); //$NON-NLS-1$
        assertNotNull(waitFor(() -> RepositoryState.SAFE.equals(git.getRepository().getRepositoryState()) ? Boolean.TRUE : null));
        assertEquals(head, git.getRepository().resolve("HEAD").name()); //$NON-NLS-1$
        assertEquals(local, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
        // the pull ends there, with no error
        assertNotNull(waitFor(() -> Arrays.stream(Job.getJobManager().find(null))
                .noneMatch(job -> "Pull and merge".equals(job.getName())) ? Boolean.TRUE : null)); //$NON-NLS-1$
        assertNull(Launcher.inWorkbench(() -> MergeFixture.shell("Update failed"))); //$NON-NLS-1$
    }

    /** A pull whose only conflict is the modified date of a job is merged by the resolvers and committed at once. */
    @Test
    void pullWhoseConflictTheResolversSettleIsCommitted() throws Exception {
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        Git git = MergeFixture.handler().getGit();
        // the job as saved once: its modified date among its additional properties
        String dated = base.replaceFirst("/>", //$NON-NLS-1$
                "><additionalProperties key=\"modified_date\" value=\"1\"/></TalendProperties:Property>"); //$NON-NLS-1$
        MergeFixture.diverge(Map.of(MergeFixture.JOB_PROPERTIES, dated), Map.of());
        git.push().call();
        MergeFixture.diverge(Map.of(MergeFixture.JOB_PROPERTIES, dated.replace("value=\"1\"", "value=\"2\"")), //$NON-NLS-1$ //$NON-NLS-2$
                Map.of(MergeFixture.JOB_PROPERTIES, dated.replace("value=\"1\"", "value=\"3\""))); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        pull();
        RevCommit head = waitFor(() -> {
            RevCommit commit = new RevWalk(git.getRepository()).parseCommit(git.getRepository().resolve("HEAD")); //$NON-NLS-1$
            return commit.getParentCount() == 2 ? commit : null;
        });
        assertNotNull(head);
        assertEquals(RepositoryState.SAFE, git.getRepository().getRepositoryState());
    }

    /** Runs Pull & Merge as its button does, answering its questions: the tracked remote branch, the merge message. */
    private static void pull() {
        MergeFixture.answer("Close editors", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Select a branch to merge or Update", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.answer("Resolve Conflicts", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        // the action's dialogs run their own loops: it runs after this step
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> new PullAndMergeAction().run());
    }

    private static GitConflictsTreeView view() {
        return (GitConflictsTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView(GitConflictsTreeView.ID);
    }

    /** The tree of the Git Conflicts view once it shows that item. */
    private static Tree conflicts(String item) throws Exception {
        Tree tree = waitFor(() -> {
            GitConflictsTreeView view = view();
            if (view == null) {
                return null;
            }
            Tree t = tree(view);
            return t != null && find(t.getItems(), item) != null ? t : null;
        });
        if (tree == null) {
            Launcher.inWorkbench(() -> {
                shot("/tmp/wt25run/shot.png");
                return null;
            });
        }
        return tree;
    }

    /** The tree of the view, within the part's control. */
    private static Tree tree(GitConflictsTreeView view) {
        return tree((Composite) view.getSite().getService(MPart.class).getWidget());
    }

    private static Tree tree(Composite parent) {
        for (Control c : parent.getChildren()) {
            Tree t = c instanceof Tree ? (Tree) c : c instanceof Composite ? tree((Composite) c) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Selects the item of that label in the tree and runs the entry of that text of the tree's menu. */
    private static Object menu(Tree tree, String item, String entry) {
        tree.setSelection(find(tree.getItems(), item));
        Menu menu = tree.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem m : menu.getItems()) {
            if (entry.equals(m.getText())) {
                m.notifyListeners(SWT.Selection, new Event());
                return m;
            }
        }
        throw new AssertionError(entry);
    }

    /** Presses the tool bar button of the view's action of that text. */
    private static Object tool(GitConflictsTreeView view, String action) {
        ToolBar bar = ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl();
        for (ToolItem t : bar.getItems()) {
            if (action.equals(((ActionContributionItem) t.getData()).getAction().getText())) {
                t.notifyListeners(SWT.Selection, new Event());
                return t;
            }
        }
        throw new AssertionError(action);
    }

    private static TreeItem find(TreeItem[] items, String label) {
        for (TreeItem i : items) {
            if (i.getText().startsWith(label)) {
                return i;
            }
            TreeItem below = find(i.getItems(), label);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    public static void shot(String file) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        org.eclipse.swt.graphics.Rectangle bounds = display.getBounds();
        org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(display, bounds.width, bounds.height);
        org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(display);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
        loader.data = new org.eclipse.swt.graphics.ImageData[] { image.getImageData() };
        loader.save(file, SWT.IMAGE_PNG);
        image.dispose();
    }

    /** Asks on the UI thread until there is an answer, for at most 60 s. */
    static <T> T waitFor(Callable<T> question) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            T answer = Launcher.inWorkbench(question);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }
}

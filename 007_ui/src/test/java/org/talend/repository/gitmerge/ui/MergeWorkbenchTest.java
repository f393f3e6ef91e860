package org.talend.repository.gitmerge.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.answer;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.waitFor;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.ui.actions.ContinueMergeAction;
import org.talend.repository.gitmerge.ui.actions.ResetAction;
import org.talend.repository.gitmerge.ui.views.GitConflictsTreeView;

import host.Launcher;

/**
 * A pull whose job and text file changed on both sides, in the workbench window: Pull & Merge shows the conflicts in
 * the Git Conflicts view (opened again, it shows them again), its menu resolves them, Continue Merge commits the merge;
 * Reset drops it; a merge the resolvers settle alone is committed at once.
 */
@Tag("workbench")
class MergeWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        MergeFixture.startWorkbench();
    }

    @AfterEach
    void abortMerge() throws Exception {
        // the pull has ended (its merge let go) before the next one starts
        waitFor(MergeWorkbenchTest::pullEnded);
        MergeFixture.abortMerge();
    }

    @Test
    void pullWithConflictsIsResolvedInTheConflictsViewAndCommitted() throws Exception {
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        String theirs = purpose(base, "remote"); //$NON-NLS-1$
        Git git = MergeFixture.diverge(Map.of(MergeFixture.JOB_PROPERTIES, purpose(base, "local"), MergeFixture.README, "local\n"), //$NON-NLS-1$ //$NON-NLS-2$
                Map.of(MergeFixture.JOB_PROPERTIES, theirs, MergeFixture.README, "remote\n")); //$NON-NLS-1$
        WorkbenchSteps.pull();
        Tree tree = conflicts("job1 0.1"); //$NON-NLS-1$
        assertNotNull(tree);
        answer("Conflicts resolved", "No"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> menu(tree, "job1 0.1", "Accept Remote")); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> menu(tree, "readme.txt", "Accept Local")); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Continue Merge", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> WorkbenchSteps.press(WorkbenchSteps.toolBar(view()), ContinueMergeAction.class::isInstance));
        assertNotNull(waitFor(() -> MergeFixture.mergeCommitted()));
        assertEquals(RepositoryState.SAFE, git.getRepository().getRepositoryState());
        assertEquals(theirs, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
        assertEquals("local\n", MergeFixture.read(MergeFixture.README)); //$NON-NLS-1$
    }

    /** The Git Conflicts view closed and opened again from the Views menu during the merge shows that merge's items. */
    @Test
    void conflictsViewOpenedAgainDuringTheMergeShowsItsConflicts() throws Exception {
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        // contents of their own: the other tests' pulls still change them
        MergeFixture.diverge(Map.of(MergeFixture.JOB_PROPERTIES, purpose(base, "ours"), MergeFixture.README, "ours\n"), //$NON-NLS-1$ //$NON-NLS-2$
                Map.of(MergeFixture.JOB_PROPERTIES, purpose(base, "theirs"), MergeFixture.README, "theirs\n")); //$NON-NLS-1$ //$NON-NLS-2$
        WorkbenchSteps.pull();
        Tree first = conflicts("job1 0.1"); //$NON-NLS-1$
        // closed, then Views > Git Conflicts
        Launcher.inWorkbench(() -> {
            view().getSite().getPage().hideView(view());
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(GitConflictsTreeView.ID);
        });
        Tree tree = conflicts("readme.txt"); //$NON-NLS-1$
        assertNotNull(tree);
        assertNotSame(first, tree);
        answer("Conflicts resolved", "No"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> menu(tree, "job1 0.1", "Accept Remote")); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> menu(tree, "readme.txt", "Accept Remote")); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Continue Merge", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> WorkbenchSteps.press(WorkbenchSteps.toolBar(view()), ContinueMergeAction.class::isInstance));
        assertNotNull(waitFor(() -> MergeFixture.mergeCommitted()));
        assertEquals("theirs\n", MergeFixture.read(MergeFixture.README)); //$NON-NLS-1$
    }

    /** Reset in the Git Conflicts view drops the merge: the project is as it was before the pull, the pull ends quietly. */
    @Test
    void resetOfTheConflictsViewPutsTheProjectBack() throws Exception {
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        String local = purpose(base, "kept"); //$NON-NLS-1$
        Git git = MergeFixture.diverge(Map.of(MergeFixture.JOB_PROPERTIES, local),
                Map.of(MergeFixture.JOB_PROPERTIES, purpose(base, "dropped"))); //$NON-NLS-1$
        String head = git.getRepository().resolve("HEAD").name(); //$NON-NLS-1$
        WorkbenchSteps.pull();
        assertNotNull(conflicts("job1 0.1")); //$NON-NLS-1$
        answer("Reset", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> WorkbenchSteps.press(WorkbenchSteps.toolBar(view()), ResetAction.class::isInstance));
        assertNotNull(waitFor(() -> RepositoryState.SAFE.equals(git.getRepository().getRepositoryState()) ? Boolean.TRUE : null));
        assertEquals(head, git.getRepository().resolve("HEAD").name()); //$NON-NLS-1$
        assertEquals(local, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
        assertNotNull(waitFor(MergeWorkbenchTest::pullEnded));
        assertNull(Launcher.inWorkbench(() -> WorkbenchSteps.shell("Update failed"))); //$NON-NLS-1$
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
        answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        WorkbenchSteps.pull();
        assertNotNull(waitFor(() -> MergeFixture.mergeCommitted()));
        assertEquals(RepositoryState.SAFE, git.getRepository().getRepositoryState());
    }

    private static String purpose(String properties, String purpose) {
        return properties.replaceAll("purpose=\"[^\"]*\"", "purpose=\"" + purpose + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** True once no pull runs, else null (for a wait). */
    private static Boolean pullEnded() {
        return Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> "Pull and merge".equals(job.getName())) //$NON-NLS-1$
                ? Boolean.TRUE : null;
    }

    private static GitConflictsTreeView view() {
        return (GitConflictsTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView(GitConflictsTreeView.ID);
    }

    /** The tree of the Git Conflicts view once it shows that item. */
    private static Tree conflicts(String item) throws Exception {
        return waitFor(() -> {
            Tree tree = view() == null ? null : (Tree) WorkbenchSteps.find(WorkbenchSteps.control(view()), Tree.class, c -> true);
            return tree != null && WorkbenchSteps.item(tree.getItems(), item) != null ? tree : null;
        });
    }

    /** Selects the item of that label in the tree and runs the entry of that text of the tree's menu. */
    private static Object menu(Tree tree, String item, String entry) {
        tree.setSelection(WorkbenchSteps.item(tree.getItems(), item));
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
}

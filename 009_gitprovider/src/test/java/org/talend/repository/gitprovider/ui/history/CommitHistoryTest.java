/*
 * Builds the history widgets on a plain shell over a throwaway repository holding two empty
 * commits: an older one with a one-line message and a newer one whose message has a body. A walk
 * from the newer commit fills an SWTCommitList, and that list is the input of CommitGraphTable.
 * FindToolbar and CommitMessageViewer are then checked against the same commits. The shell is
 * disposed in finally, which also disposes every widget created on it.
 */
package org.talend.repository.gitprovider.ui.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.egit.ui.internal.history.TableLoader;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitprovider.core.GitUiHost;

/**
 * The commit table of the histories: the commits of a walk, newest first, with their message and author; the find
 * bar selects the commit whose text matches; the message viewer shows a commit whole and leads to its parent.
 */
public class CommitHistoryTest {

    @Test
    void tableListsTheCommitsAndTheFindBarAndViewerLeadToThem() throws Exception {
        // GitUiHost.root() can be null when no host has been set up, in which case the repository
        // goes under the JVM temp folder.
        File dir = new File(GitUiHost.root() == null ? new File(System.getProperty("java.io.tmpdir")) : GitUiHost.root(), //$NON-NLS-1$
                "history-" + System.nanoTime()); //$NON-NLS-1$
        Shell shell = new Shell();
        try (Git git = Git.init().setDirectory(dir).call()) {
            RevCommit first = git.commit().setAllowEmpty(true).setMessage("Create the customer job").setAuthor("Ada", "ada@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            RevCommit second = git.commit().setAllowEmpty(true).setMessage("Fix the mapping\n\nThe date format was wrong.") //$NON-NLS-1$
                    .setAuthor("Bob", "bob@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$
            List<Integer> asked = new ArrayList<>();
            TableLoader loader = new TableLoader() {

                @Override
                public void loadItem(int item) {
                    asked.add(item);
                }

                @Override
                public void loadCommit(RevCommit commit) {
                }
            };
            CommitGraphTable table = new CommitGraphTable(shell, null, new MenuManager(), loader,
                    new LocalResourceManager(JFaceResources.getResources()), StructuredSelection.EMPTY, List.of());
            // The walk starts at the newer commit, so the list holds both commits, newest first.
            SWTWalk walk = new SWTWalk(git.getRepository());
            walk.setRetainBody(false);
            walk.markStart(walk.parseCommit(second));
            SWTCommitList list = new SWTCommitList();
            list.source(walk);
            // Loads up to 100 commits; here there are two.
            list.fillTo(100);
            SWTCommit[] commits = list.toArray(new SWTCommit[0]);
            table.setInput(null, list, commits, new HistoryPageInput(git.getRepository(), new File[0]), false);

            assertEquals(2, table.getTableView().getTable().getItemCount());
            // Column 1 shows only the first line of a message, and column 2 shows the author. Row
            // 0 is the newer commit and row 1 the older.
            assertEquals("Fix the mapping", table.getTableView().getTable().getItem(0).getText(1)); //$NON-NLS-1$
            assertEquals("Ada", table.getTableView().getTable().getItem(1).getText(2)); //$NON-NLS-1$

            FindToolbar find = new FindToolbar(shell);
            find.setFileRevisions(commits);
            find.setCommitGraphTable(table);
            // Only the older commit's message contains "customer". findNext answers that commit
            // and selects it in the table as well.
            find.getPatternText().setText("customer"); //$NON-NLS-1$
            assertEquals(first, find.findNext());
            assertEquals(first, table.getCommitSelection().getFirstElement());

            CommitMessageViewer viewer = new CommitMessageViewer(shell, null, null);
            viewer.setRepository(git.getRepository());
            // commits[0] is the newer commit, so the viewer shows its body and its author line.
            viewer.setInput(commits[0]);
            String text = viewer.getDocument().get();
            assertTrue(text.contains("The date format was wrong."), text); //$NON-NLS-1$
            assertTrue(text.contains("Author: Bob <bob@company.com>"), text); //$NON-NLS-1$
            List<RevCommit> shown = new ArrayList<>();
            viewer.addCommitNavigationListener(shown::add);
            // A parent line is built as PARENT + the parent's id + " (subject)". Navigating from
            // it passes the older commit to the listener.
            assertTrue(viewer.navigateToParentOfLine(CommitMessageViewer.PARENT + first.name() + " (Create the customer job)")); //$NON-NLS-1$
            assertEquals(first, shown.get(0));
            assertSame(table.getCommits(), commits);
        } finally {
            shell.dispose();
        }
    }
}

/*
 * Tests that files edited straight in the fixture repository's work tree show up as unstaged
 * commit items, and that those items can be committed or taken back from HEAD. Each test writes a
 * file, then changedItems refreshes the index diff cache for that path, refreshes the staging
 * view, flattens the commit manager's unstaged tree into item nodes and keeps the nodes that touch
 * that path. Both tests change the shared fixture repository, so its abort runs after each one.
 */
package org.talend.repository.gitmerge.ui.commit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.egit.core.op.CommitOperation;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.utils.GitOperationUtils;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * The changes of the staging view (the unstaged items of the commit manager): listed, committed, reset.
 */
class StagingTest {

    @AfterEach
    void clean() throws Exception {
        // JUnit runs this even when an assertion fails, so the next test still starts after the
        // fixture's abort.
        MergeFixture.abortMerge();
    }

    /** The unstaged item nodes of the file just changed, as the staging view lists them. */
    private static List<AbstractCommitUIItem> changedItems(String path) throws Exception {
        GitHandler handler = MergeFixture.handler();
        // The file was written straight to disk, so the index diff cache is told about that one
        // path before the view is refreshed.
        handler.getIndexDiffCacheEntry().refreshFiles(List.of(path));
        // the view is refreshed through the merge UI service, as the git engine does after a change
        IGitMergeUIService.get().refreshStagingView();
        List<AbstractCommitUIItem> leaves = new ArrayList<>();
        collect(CommitManager.getInstance().getUnstagingUIItems(), leaves);
        // Files changed earlier stay in the unstaged list, so a node is kept only when one of its
        // conflict files has exactly this repository-relative path.
        leaves.removeIf(item -> item.getConflictUIItem().getConflictItem().getConflictFiles().stream()
                .noneMatch(file -> file.getConflictPath().equals(path)));
        return leaves;
    }

    /**
     * Depth-first walk: an item node is added and still descended into, so item nodes nested below
     * it are collected too; other nodes add only what lies below them.
     */
    private static void collect(Collection<AbstractCommitUIItem> items, List<AbstractCommitUIItem> leaves) {
        for (AbstractCommitUIItem item : items) {
            if (item.isItemNode()) {
                leaves.add(item);
            }
            collect(item.getChildren(), leaves);
        }
    }

    @Test
    void changedJobIsListedAndCommitted() throws Exception {
        GitHandler handler = MergeFixture.handler();
        File properties = new File(handler.getRepository().getWorkTree(), MergeFixture.JOB_PROPERTIES);
        // Rewriting every purpose attribute to a new value makes the properties file differ from
        // HEAD.
        Files.writeString(properties.toPath(),
                Files.readString(properties.toPath()).replaceAll("purpose=\"[^\"]*\"", "purpose=\"staged\"")); //$NON-NLS-1$ //$NON-NLS-2$
        List<AbstractCommitUIItem> items = changedItems(MergeFixture.JOB_PROPERTIES);
        assertEquals(1, items.size());
        AbstractCommitUIItem job = items.get(0);
        assertEquals(AbstractCommitUIItem.State.MODIFIED, job.getState());
        // The view path is project, folder, then the job's label with its version.
        assertEquals("/DEMO/Job Designs/job1 0.1", job.getViewPath()); //$NON-NLS-1$

        CommitOperation commit = new CommitOperation(handler.getRepository(), "Ada <admin@company.com>", //$NON-NLS-1$
                "Ada <admin@company.com>", "job1: staged purpose"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only the job node is staged and nothing is removed from the index; join waits for the
        // scheduled job so its result and the new HEAD can be checked.
        CommitAndPushJob commitJob = new CommitAndPushJob(CommitManager.getInstance(), commit).addToIndex(Set.of(job))
                .removeFromIndex(Set.of()).pushUpstream(null);
        commitJob.schedule();
        commitJob.join();
        assertTrue(commitJob.getResult().isOK(), String.valueOf(commitJob.getResult()));
        try (Git git = new Git(handler.getRepository())) {
            RevCommit head = git.log().setMaxCount(1).call().iterator().next();
            assertEquals("job1: staged purpose", head.getFullMessage()); //$NON-NLS-1$
            assertFalse(git.status().call().getUncommittedChanges().contains(MergeFixture.JOB_PROPERTIES));
        }
    }

    @Test
    void changedFileIsTakenBackFromHead() throws Exception {
        String committed = MergeFixture.read(MergeFixture.README);
        GitHandler handler = MergeFixture.handler();
        Files.writeString(new File(handler.getRepository().getWorkTree(), MergeFixture.README).toPath(), "changed\n"); //$NON-NLS-1$
        List<AbstractConflictItem> items = new ArrayList<>();
        for (AbstractCommitUIItem item : changedItems(MergeFixture.README)) {
            items.add(item.getConflictUIItem().getConflictItem());
        }
        assertEquals(1, items.size());
        // The conflict items behind the nodes, not the UI nodes, are handed to the HEAD
        // replacement.
        GitOperationUtils.replaceWithHead(handler, items);
        assertEquals(committed, MergeFixture.read(MergeFixture.README));
    }
}

package org.talend.repository.gitmerge.ui.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.lib.RepositoryState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.services.AbstractMergeResult.OperationResult;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.services.IMergeStatusListener;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.actions.ResetAction;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * The merge UI service as the git engine reaches it, through the host's service register.
 */
class GitMergeUIServiceTest {

    @AfterEach
    void abortMerge() throws Exception {
        MergeFixture.abortMerge();
    }

    @Test
    void bothVersionsOfAConflictingFileAreWritten() throws Exception {
        GitHandler handler = MergeFixture.handler();
        MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.README, "line 1\nours\nline 3\n", "line 1\ntheirs\nline 3\n"); //$NON-NLS-1$ //$NON-NLS-2$
        IGitMergeUIService service = IGitMergeUIService.get();
        assertInstanceOf(GitMergeUIService.class, service);
        service.applyBothVersionFiles(handler, mergeInfo, new NullProgressMonitor());
        assertEquals("line 1\nours\nline 3\n", MergeFixture.read(MergeFixture.README)); //$NON-NLS-1$
        File theirs = new File(handler.getRepository().getWorkTree(), "DEMO/temp/merge/their/" + MergeFixture.README); //$NON-NLS-1$
        assertEquals("line 1\ntheirs\nline 3\n", Files.readString(theirs.toPath())); //$NON-NLS-1$
        assertFalse(service.isMerging());
    }

    /** The conflicts are resolved in the workbench's views: without a workbench the merge is refused at once. */
    @Test
    void resolvingWithoutAWorkbenchIsRefused() throws Exception {
        GitHandler handler = MergeFixture.handler();
        MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.README, "line 1\nmine\nline 3\n", "line 1\nyours\nline 3\n"); //$NON-NLS-1$ //$NON-NLS-2$
        IGitMergeUIService service = IGitMergeUIService.get();
        assertEquals(OperationResult.OBTAIN_WORKBENCH_WINDOW_FAILED, service.resolveConflicts(handler, mergeInfo).getOperationResult());
        assertFalse(service.isMerging());
    }

    /** A merge refused while another merge holds the lock leaves that merge its lock. */
    @Test
    void refusedMergeLeavesTheRunningMergeItsLock() throws Exception {
        GitMergeUIService service = (GitMergeUIService) IGitMergeUIService.get();
        MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.README, "line 1\nfirst\nline 3\n", "line 1\nsecond\nline 3\n"); //$NON-NLS-1$ //$NON-NLS-2$
        service.onConflictResolveStart();
        try {
            assertEquals(OperationResult.OBTAIN_WORKBENCH_WINDOW_FAILED,
                    service.resolveConflicts(MergeFixture.handler(), mergeInfo).getOperationResult());
            assertTrue(service.isMerging());
        } finally {
            service.onConflictResolved(new GitMergeResult());
        }
        // once that merge has ended, the next one is tried and leaves nothing merging
        assertEquals(OperationResult.OBTAIN_WORKBENCH_WINDOW_FAILED,
                service.resolveConflicts(MergeFixture.handler(), mergeInfo).getOperationResult());
        assertFalse(service.isMerging());
    }

    /**
     * One merge at a time: the service holds its lock from the start of a merge until the merge manager tells it the
     * outcome (here the reset the service runs when a merge fails), and its listeners hear of both.
     */
    @Test
    void mergeHoldsTheLockUntilItsResetIsReported() throws Exception {
        GitMergeUIService service = (GitMergeUIService) IGitMergeUIService.get();
        List<String> heard = new ArrayList<>();
        IMergeStatusListener listener = new IMergeStatusListener() {

            @Override
            public void onMergeStarting() {
                heard.add("starting"); //$NON-NLS-1$
            }

            @Override
            public void onMergeFinished() {
                heard.add("finished"); //$NON-NLS-1$
            }
        };
        service.addMergeStatusListener(listener);
        try {
            String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
            String ours = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"locked ours\""); //$NON-NLS-1$ //$NON-NLS-2$
            MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.JOB_PROPERTIES, ours,
                    base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"locked theirs\"")); //$NON-NLS-1$ //$NON-NLS-2$
            service.onConflictResolveStart();
            assertTrue(service.isMerging());
            assertThrows(Exception.class, service::onConflictResolveStart);
            // the conflict would be shown to the user in the workbench: the merge stops there
            assertThrows(IllegalStateException.class,
                    () -> MergeManager.getInstance().startNewMerge(new NullProgressMonitor(), MergeFixture.handler(), mergeInfo, service));
            ResetAction.reset();
            assertFalse(service.isMerging());
            assertEquals(List.of("starting", "finished"), heard); //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals(RepositoryState.SAFE, MergeFixture.handler().getRepository().getRepositoryState());
            assertEquals(ours, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
        } finally {
            service.removeMergeStatusListener(listener);
        }
    }
}

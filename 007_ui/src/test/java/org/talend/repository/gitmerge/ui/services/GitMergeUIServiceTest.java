package org.talend.repository.gitmerge.ui.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.services.AbstractMergeResult.OperationResult;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.ui.MergeFixture;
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
}

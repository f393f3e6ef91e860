package org.talend.repository.gitmerge.ui.analyser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.managers.MergeManager;

/**
 * The repository preferences of the project conflict on the stored branch: the extractor registered for that file name
 * (a path filter in plugin.xml) takes it, and its analyser clears the branch without asking the user, when the
 * integrity of the merge is checked.
 */
class RepositoryPrefAutoMergeTest {

    private static final String PREFS = "DEMO/.settings/org.talend.repository.prefs"; //$NON-NLS-1$

    @AfterEach
    void abortMerge() throws Exception {
        MergeManager.getInstance().reset(new NullProgressMonitor());
        MergeFixture.abortMerge();
    }

    @Test
    void branchOfTheRepositoryPreferencesIsAutoMerged() throws Exception {
        NullProgressMonitor monitor = new NullProgressMonitor();
        File prefs = new File(MergeFixture.handler().getRepository().getWorkTree(), PREFS);
        String base = prefs.exists() ? MergeFixture.read(PREFS) : ""; //$NON-NLS-1$
        MergeInfo mergeInfo = MergeFixture.conflict(PREFS, base + "repository.project.branch=ours\n", //$NON-NLS-1$
                base + "repository.project.branch=theirs\n"); //$NON-NLS-1$
        MergeManager manager = MergeManager.getInstance();
        MergeFixture.Recorder recorder = new MergeFixture.Recorder();
        // all resolved: the merge goes on to its commit, which asks the workbench for its progress dialog
        assertThrows(IllegalStateException.class,
                () -> manager.startNewMerge(monitor, MergeFixture.handler(), mergeInfo, recorder));
        assertFalse(recorder.filesGenerated);
        AbstractConflictItem item = manager.getConflictItemsManager().getConflictItems(monitor).get(0);
        assertTrue(item.isSystemItem());
        assertEquals(ConflictStatus.MERGED, item.getConflictStatus());
        assertFalse(MergeFixture.read(PREFS).contains("<<<<<<<")); //$NON-NLS-1$

        // the solution runs with the integrity check that goes before the commit of the merge
        manager.getConflictItemsManager().checkIntegrity(monitor);
        String merged = MergeFixture.read(PREFS);
        assertTrue(merged.contains("repository.project.branch=\n"), merged); //$NON-NLS-1$
    }
}

package org.talend.repository.gitmerge.ui.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.lib.RepositoryState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * A real conflict (two clones change the purpose of the same job), resolved through the merge manager.
 */
class MergeManagerTest {

    private final NullProgressMonitor monitor = new NullProgressMonitor();

    @AfterEach
    void abortMerge() throws Exception {
        MergeFixture.abortMerge();
    }

    @Test
    void conflictOfAJobIsBuiltAndTakingTheirVersionResolvesIt() throws Exception {
        GitHandler handler = MergeFixture.handler();
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        String ours = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"ours\""); //$NON-NLS-1$ //$NON-NLS-2$
        String theirs = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"theirs\""); //$NON-NLS-1$ //$NON-NLS-2$
        MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.JOB_PROPERTIES, ours, theirs);
        MergeFixture.Recorder recorder = new MergeFixture.Recorder();
        MergeManager manager = MergeManager.getInstance();
        // the conflict tree is shown in the workbench's view, which this test does not start (MergeWorkbenchTest does)
        assertThrows(IllegalStateException.class, () -> manager.startNewMerge(monitor, handler, mergeInfo, recorder));
        assertTrue(recorder.filesGenerated);
        assertTrue(manager.isMerging());

        List<AbstractConflictItem> items = manager.getConflictItemsManager().getConflictItems(monitor);
        assertEquals(1, items.size());
        TalendConflictItem job = (TalendConflictItem) items.get(0);
        assertEquals(ERepositoryObjectType.PROCESS, job.getRepositoryObjectType());
        assertEquals("ours", job.getSelfVersionItemFromImport().getProperty().getPurpose()); //$NON-NLS-1$
        assertEquals("theirs", job.getOthersVersionItem().getProperty().getPurpose()); //$NON-NLS-1$
        assertEquals(ours, MergeFixture.read(MergeFixture.JOB_PROPERTIES));

        AbstractConflictUIItem project = manager.getConflictUIItems().get(0);
        AbstractConflictUIItem type = project.getChildren().get(0);
        assertEquals("/DEMO/Job Designs/job1 0.1", type.getChildren().get(0).getViewPath()); //$NON-NLS-1$

        job.acceptTheirs(monitor);
        job.addIndex();
        job.markAsResolved(ConflictStatus.KEEP_OTHERS_VERSION);
        assertTrue(manager.isAllConflictResolved());
        assertEquals(theirs, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
        // the check continuing the merge runs before its commit (the commit itself waits on the workbench's dialog)
        manager.getConflictItemsManager().checkIntegrity(monitor);
        assertEquals(theirs, MergeFixture.read(MergeFixture.JOB_PROPERTIES));

        manager.reset(monitor);
        assertEquals(RepositoryState.SAFE, handler.getRepository().getRepositoryState());
        assertEquals(ours, MergeFixture.read(MergeFixture.JOB_PROPERTIES));
    }

    /**
     * A conflict the auto-merge analysers can take (the purpose is a key the setting tells them to ignore) is resolved
     * without the user: the item is a system item, merged, and the merge goes on to its commit at once.
     */
    @Test
    void conflictOfAnIgnoredKeyIsAutoMerged() throws Exception {
        GitHandler handler = MergeFixture.handler();
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.JOB_PROPERTIES,
                base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"auto ours\""), //$NON-NLS-1$ //$NON-NLS-2$
                base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"auto theirs\"")); //$NON-NLS-1$ //$NON-NLS-2$
        String setting = "talend.studio.git.autoMerge.analyse.properties.ignores.modified"; //$NON-NLS-1$
        System.setProperty(setting, "#document.xmi:XMI.TalendProperties:Property.purpose"); //$NON-NLS-1$
        MergeManager manager = MergeManager.getInstance();
        MergeFixture.Recorder recorder = new MergeFixture.Recorder();
        try {
            // the commit of the merge asks the workbench for its progress dialog
            assertThrows(IllegalStateException.class, () -> manager.startNewMerge(monitor, handler, mergeInfo, recorder));
        } finally {
            System.clearProperty(setting);
        }
        assertFalse(recorder.filesGenerated);
        AbstractConflictItem job = manager.getConflictItemsManager().getConflictItems(monitor).get(0);
        assertTrue(job.isSystemItem());
        assertEquals(ConflictStatus.MERGED, job.getConflictStatus());
        manager.reset(monitor);
    }
}

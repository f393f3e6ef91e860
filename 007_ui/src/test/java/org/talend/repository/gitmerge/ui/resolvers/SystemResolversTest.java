package org.talend.repository.gitmerge.ui.resolvers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Repository;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.model.recyclebin.RecycleBin;
import org.talend.model.recyclebin.TalendItem;
import org.talend.model.recyclebin.impl.RecycleBinPackageImpl;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.handler.SystemConflictStrategy;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitmerge.ui.managers.merge.MergeConflictItemsManager;

/**
 * Conflicts of the project's own files, which the system resolvers take without the user: the merge goes on to its
 * commit at once (which asks the workbench for its progress dialog), and the resolvers do their part when the integrity
 * of the merge is checked.
 */
class SystemResolversTest {

    private final NullProgressMonitor monitor = new NullProgressMonitor();

    @AfterEach
    void abortMerge() throws Exception {
        MergeManager.getInstance().reset(monitor);
        MergeFixture.abortMerge();
    }

    /** The conflict of that file, taken by a resolver; the integrity of the merge then checked. */
    private AbstractConflictItem systemConflict(String path, String ours, String theirs, ConflictStatus status) throws Exception {
        MergeManager manager = MergeManager.getInstance();
        MergeFixture.Recorder recorder = new MergeFixture.Recorder();
        assertThrows(IllegalStateException.class,
                () -> manager.startNewMerge(monitor, MergeFixture.handler(), MergeFixture.conflict(path, ours, theirs), recorder));
        assertFalse(recorder.filesGenerated);
        AbstractConflictItem item = manager.getConflictItemsManager().getConflictItems(monitor).get(0);
        assertTrue(item.isSystemItem());
        assertEquals(status, item.getConflictStatus());
        manager.getConflictItemsManager().checkIntegrity(monitor);
        return item;
    }

    @Test
    void dotProjectKeepsOurs() throws Exception {
        String path = "DEMO/.project"; //$NON-NLS-1$
        systemConflict(path, "<projectDescription>ours</projectDescription>\n", //$NON-NLS-1$
                "<projectDescription>theirs</projectDescription>\n", ConflictStatus.KEEP_SELF_VERSION); //$NON-NLS-1$
        assertEquals("<projectDescription>ours</projectDescription>\n", MergeFixture.read(path)); //$NON-NLS-1$
    }

    @Test
    void migrationTasksOfTheirsAreAdded() throws Exception {
        String path = "DEMO/.settings/migration_task.index"; //$NON-NLS-1$
        systemConflict(path, "{\"migrationTask\":[{\"id\":\"ours.task\",\"status\":\"ok\"}]}", //$NON-NLS-1$
                "{\"migrationTask\":[{\"id\":\"their.task\",\"status\":\"ok\"}]}", ConflictStatus.MERGED); //$NON-NLS-1$
        String merged = MergeFixture.read(path);
        assertTrue(merged.contains("their.task") && !merged.contains("<<<<<<<"), merged); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The relations the other side changed are built again from the items as the merge left them. */
    @Test
    void relationsOfTheirsAreBuiltAgainFromTheItems() throws Exception {
        String path = "DEMO/.settings/relationship.index"; //$NON-NLS-1$
        MergeFixture.handler();
        String jobId = ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).stream()
                .filter(o -> "job1".equals(o.getLabel())).findFirst().get().getId(); //$NON-NLS-1$
        String relation = "{\"relations\":[{\"baseItem\":{\"id\":\"%s\",\"type\":\"job\",\"version\":\"0.1\"}," //$NON-NLS-1$
                + "\"relatedItems\":[{\"id\":\"%s\",\"type\":\"routine\",\"version\":\"Latest\"}]}]}"; //$NON-NLS-1$
        systemConflict(path, String.format(relation, "gone", "r1"), String.format(relation, jobId, "r2"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                ConflictStatus.MERGED);
        JSONArray relations = new JSONObject(MergeFixture.read(path)).getJSONArray("relations"); //$NON-NLS-1$
        JSONObject job = null;
        for (int i = 0; i < relations.length(); i++) {
            if (jobId.equals(relations.getJSONObject(i).getJSONObject("baseItem").getString("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
                job = relations.getJSONObject(i);
            }
        }
        // the job uses no routine: the relation to r2 that the other side stored is not kept
        assertEquals(0, job.getJSONArray("relatedItems").length(), relations.toString()); //$NON-NLS-1$
    }

    /** A recycle bin index of these deleted item ids, as the host writes it. */
    private static String recycleBin(String... ids) throws Exception {
        RecycleBin bin = RecycleBinPackageImpl.init().createRecycleBin();
        for (String id : ids) {
            TalendItem item = RecycleBinPackageImpl.init().createTalendItem();
            item.setId(id);
            item.setType(ERepositoryObjectType.PROCESS.getKey());
            bin.getDeletedItems().add(item);
        }
        Resource resource = new XMIResourceImpl(URI.createURI("recycle_bin.index")); //$NON-NLS-1$
        resource.getContents().add(bin);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resource.save(out, null);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The deleted items of both recycle bins are merged; only those deleted in the merged project stay. */
    @Test
    void recycleBinsAreMergedOnTheItemsStillDeleted() throws Exception {
        MergeFixture.handler();
        String deletedId = MergeFixture.deletedJobId;
        String path = "DEMO/recycle_bin.index"; //$NON-NLS-1$
        // each side lists an item that is gone; theirs also the job deleted here
        systemConflict(path, recycleBin("gone"), recycleBin(deletedId, "gone too"), ConflictStatus.MERGED); //$NON-NLS-1$ //$NON-NLS-2$
        RecycleBin merged = RecycleBinManager.getInstance().loadRecycleBin(new Path("/DEMO/recycle_bin.index")); //$NON-NLS-1$
        assertEquals(List.of(deletedId), merged.getDeletedItems().stream().map(TalendItem::getId).toList());
    }

    /** A built-in routine is the host's: their version is taken. */
    @Test
    void builtInRoutineTakesTheirs() throws Exception {
        String path = "DEMO/code/routines/TalendDate_0.1.properties"; //$NON-NLS-1$
        String base = MergeFixture.read(path);
        String theirs = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"theirs\""); //$NON-NLS-1$ //$NON-NLS-2$
        systemConflict(path, base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"ours\""), theirs, //$NON-NLS-1$ //$NON-NLS-2$
                ConflictStatus.KEEP_OTHERS_VERSION);
        assertEquals(theirs, MergeFixture.read(path));
    }

    /** The id of the fixture's job. */
    private static String jobId() throws Exception {
        MergeFixture.handler();
        return ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).stream()
                .filter(o -> "job1".equals(o.getLabel())).findFirst().get().getId(); //$NON-NLS-1$
    }

    /** The user's conflicts of a job and its file of links to repository contexts, each side having added a context. */
    private List<AbstractConflictItem> jobAndLinksConflict(String link) throws Exception {
        String id = jobId();
        String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        String links = "{\"itemId\":\"" + id + "\",\"links\":[{\"contextId\":\"%s\"}]}"; //$NON-NLS-1$ //$NON-NLS-2$
        MergeFixture.Recorder recorder = new MergeFixture.Recorder();
        MergeManager manager = MergeManager.getInstance();
        // the conflict tree is shown in the workbench's view
        assertThrows(IllegalStateException.class, () -> manager.startNewMerge(monitor, MergeFixture.handler(),
                MergeFixture.conflict(
                        Map.of(MergeFixture.JOB_PROPERTIES, base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"linked ours\""), //$NON-NLS-1$ //$NON-NLS-2$
                                link, String.format(links, "ours_context")), //$NON-NLS-1$
                        Map.of(MergeFixture.JOB_PROPERTIES, base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"linked theirs\""), //$NON-NLS-1$ //$NON-NLS-2$
                                link, String.format(links, "their_context"))), //$NON-NLS-1$
                recorder));
        assertTrue(recorder.filesGenerated);
        return manager.getConflictItemsManager().getConflictItems(monitor);
    }

    /**
     * The links of a job that both sides changed are merged at the integrity check, whatever side the user kept: their
     * links, and ours to the contexts theirs lacks.
     */
    @Test
    void contextLinksOfAJobAreMerged() throws Exception {
        String link = "DEMO/.settings/links/" + jobId() + ".link"; //$NON-NLS-1$ //$NON-NLS-2$
        for (AbstractConflictItem item : jobAndLinksConflict(link)) {
            item.acceptOurs(monitor);
            item.markAsResolved(ConflictStatus.KEEP_SELF_VERSION);
        }
        MergeManager.getInstance().getConflictItemsManager().checkIntegrity(monitor);
        JSONArray links = new JSONObject(MergeFixture.read(link)).getJSONArray("links"); //$NON-NLS-1$
        assertEquals("their_context", links.getJSONObject(0).getString("contextId"), links.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("ours_context", links.getJSONObject(1).getString("contextId")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * With the merge staging its own resolutions (the setting a user starts the IDE with), a job the user merged in the
     * compare editor and marked resolved on closing it, which leaves it merged but not staged, is staged at the
     * integrity check. (The context links of jobs are not managed here: their resolver stages every job after the
     * check.)
     */
    @Test
    void jobMergedByTheUserIsStaged() throws Exception {
        MergeManager manager = MergeManager.getInstance();
        MergeConflictItemsManager conflictItemsManager = manager.getConflictItemsManager();
        SystemConflictStrategy strategy = (SystemConflictStrategy) manager.getSystemConflictStrategy();
        String setting = "talend.studio.git.merge.skipInternalCommit"; //$NON-NLS-1$
        System.setProperty(setting, "false"); //$NON-NLS-1$
        strategy.setShouldManageContextLink(false);
        try {
            manager.setConflictItemsManager(new MergeConflictItemsManager(manager));
            String base = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
            MergeInfo mergeInfo = MergeFixture.conflict(MergeFixture.JOB_PROPERTIES,
                    base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"staged ours\""), //$NON-NLS-1$ //$NON-NLS-2$
                    base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"staged theirs\"")); //$NON-NLS-1$ //$NON-NLS-2$
            assertThrows(IllegalStateException.class,
                    () -> manager.startNewMerge(monitor, MergeFixture.handler(), mergeInfo, new MergeFixture.Recorder()));
            AbstractConflictItem job = manager.getConflictItemsManager().getConflictItems(monitor).get(0);
            Repository repository = MergeFixture.handler().getRepository();
            String merged = base.replaceAll("purpose=\"[^\"]*\"", "purpose=\"staged both\""); //$NON-NLS-1$ //$NON-NLS-2$
            Files.writeString(new File(repository.getWorkTree(), MergeFixture.JOB_PROPERTIES).toPath(), merged);
            job.markAsResolved();
            manager.getConflictItemsManager().checkIntegrity(monitor);
            DirCacheEntry staged = repository.readDirCache().getEntry(MergeFixture.JOB_PROPERTIES);
            assertEquals(DirCacheEntry.STAGE_0, staged.getStage());
            assertEquals(merged, new String(repository.open(staged.getObjectId()).getBytes(), StandardCharsets.UTF_8));
        } finally {
            System.clearProperty(setting);
            strategy.setShouldManageContextLink(true);
            manager.reset(monitor);
            manager.setConflictItemsManager(conflictItemsManager);
        }
    }
}

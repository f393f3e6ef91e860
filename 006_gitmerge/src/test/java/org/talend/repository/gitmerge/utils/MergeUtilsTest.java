/*
 * Exercises MergeUtils helpers one at a time: comparing passwords after decryption, renaming JSON
 * keys that are not valid XML names, deciding deletion from conflict type and chosen side, mapping
 * paths to repository object types, matching project technical files, cancel checks, and finding
 * blob ids by stage in a git index. The mocks and small builders at the end supply the conflict
 * infos, items, files and index entries these checks need.
 */
package org.talend.repository.gitmerge.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.node.PropertiesConflictNode;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.utils.security.StudioEncryption;
import org.w3c.dom.Document;

import us.monoid.json.JSONObject;

class MergeUtilsTest {

    @Test
    void passwordsAreComparedDecrypted() throws Exception {
        // Two separately encrypted copies of "secret" must count as equal, while a different
        // secret must not.
        StudioEncryption encryption = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM);
        String secret = encryption.encrypt("secret");
        assertTrue(MergeUtils.isPasswordEquals(info(secret, encryption.encrypt("secret")), encryption));
        assertFalse(MergeUtils.isPasswordEquals(info(secret, encryption.encrypt("other")), encryption));
        // Plain values that are not encrypted give false even though the strings are equal.
        assertFalse(MergeUtils.isPasswordEquals(info("secret", "secret"), encryption));
    }

    @Test
    void jsonKeysThatAreNoXmlNamesAreRenamed() throws Exception {
        Map<String, String> changed = new HashMap<>();
        String xml = (String) MergeUtils.convert2Xml(new JSONObject("{\"a.b\":\"1\",\"content\":\"2\",\"ok\":\"3\"}"), changed);
        // Renamed keys are recorded new name to old name: "a.b" becomes a_46_b and "content"
        // becomes ___content___. The valid key "ok" is left out of the map.
        assertEquals(Map.of("a_46_b", "a.b", "___content___", "content"), changed);
        Document doc = MergeUtils.loadDom(xml);
        assertEquals("1", MergeUtils.getXPathFactory().newXPath().evaluate("/root/a_46_b", doc));
        assertEquals("2", MergeUtils.getXPathFactory().newXPath().evaluate("/root/___content___", doc));
        // Renaming "a.b" would clash with the existing key a_46_b, so conversion fails.
        assertThrows(RuntimeException.class,
                () -> MergeUtils.convert2Xml(new JSONObject("{\"a.b\":\"1\",\"a_46_b\":\"2\"}"), new HashMap<>()));
    }

    @Test
    void deletionFollowsConflictTypeAndChosenSide() throws Exception {
        // The expected results: ADDED_BY_US with theirs kept, DELETED_BY_US, and BOTH_DELETED
        // count as deleted. DELETED_BY_THEM with ours kept, ADDED_BY_THEM with theirs kept, and
        // BOTH_MODIFIED do not.
        assertTrue(MergeUtils.isConflictItemDeleted(item(ConflictType.ADDED_BY_US, ConflictStatus.KEEP_OTHERS_VERSION)));
        assertFalse(MergeUtils.isConflictItemDeleted(item(ConflictType.DELETED_BY_THEM, ConflictStatus.KEEP_SELF_VERSION)));
        assertTrue(MergeUtils.isConflictItemDeleted(item(ConflictType.DELETED_BY_US, ConflictStatus.CONFLICT)));
        assertFalse(MergeUtils.isConflictItemDeleted(item(ConflictType.ADDED_BY_THEM, ConflictStatus.KEEP_OTHERS_VERSION)));
        assertTrue(MergeUtils.isConflictItemDeleted(item(ConflictType.BOTH_DELETED, ConflictStatus.KEEP_SELF_VERSION)));
        assertFalse(MergeUtils.isConflictItemDeleted(item(ConflictType.BOTH_MODIFIED, ConflictStatus.KEEP_OTHERS_VERSION)));
    }

    @Test
    void pathsGiveTheTypeOfTheLongestFolder() {
        // The deepest known folder decides: code/routines/system gives ROUTINES, talend.project
        // gives project settings, and a pom under poms gives a general file.
        assertEquals(ERepositoryObjectType.ROUTINES,
                MergeUtils.getRepositoryObjectType("DEMO/code/routines/system/Util_0.1.item", true));
        assertEquals(ERepositoryObjectType.PROCESS, MergeUtils.getRepositoryObjectType("process/a/job_0.1.item", false));
        assertEquals(ERepositoryObjectType.PROJECT_SETTING, MergeUtils.getRepositoryObjectType("DEMO/talend.project", true));
        assertEquals(ERepositoryObjectType.RELATION_SHIP,
                MergeUtils.getRepositoryObjectType("DEMO/.settings/relationship.index", true));
        assertEquals(ERepositoryObjectType.GENERAL_FILE, MergeUtils.getRepositoryObjectType("DEMO/poms/pom.xml", true));
    }

    @Test
    void technicalFilesOfTheProjectAreRecognised() throws Exception {
        Project project = new Project();
        project.setTechnicalLabel("DEMO");
        AbstractProjectConflictManager manager = mock(AbstractProjectConflictManager.class);
        when(manager.getConflictProject()).thenReturn(project);
        AbstractConflictItem item = item(ConflictType.BOTH_MODIFIED, ConflictStatus.CONFLICT);
        item.setProjectConflictManager(manager);
        item.setRepositoryObjectType(ERepositoryObjectType.GENERAL_FILE);
        // The project label matches regardless of case ("demo" against DEMO). A known file gives
        // its path inside the project, and a file under images gives the folder "images/".
        assertEquals("poms/pom.xml", MergeUtils.matchTechnicalFile(item, file("demo/poms/pom.xml")));
        assertEquals("images/", MergeUtils.matchTechnicalFile(item, file("DEMO/images/logo.png")));
        // An unlisted file, another project's folder, or an item whose type is not GENERAL_FILE
        // all give null.
        assertNull(MergeUtils.matchTechnicalFile(item, file("DEMO/notes.txt")));
        assertNull(MergeUtils.matchTechnicalFile(item, file("OTHER/poms/pom.xml")));
        item.setRepositoryObjectType(ERepositoryObjectType.PROCESS);
        assertNull(MergeUtils.matchTechnicalFile(item, file("DEMO/poms/pom.xml")));
    }

    private static ConflictFile file(String path) {
        ConflictFile file = new ConflictFile();
        file.setConflictPath(path);
        return file;
    }

    @Test
    void cancelledMonitorOrInterruptStopsTheMerge() throws Exception {
        // A monitor that is not cancelled passes without an exception.
        MergeUtils.checkCancel(new NullProgressMonitor());
        NullProgressMonitor monitor = new NullProgressMonitor();
        monitor.setCanceled(true);
        MergeCancelException e = assertThrows(MergeCancelException.class, () -> MergeUtils.checkCancel(monitor));
        assertEquals("The merge has been cancelled by the user", e.getMessage());
        // The thread's interrupt flag alone cancels the merge, even with a null monitor.
        // Thread.interrupted() clears the flag in finally so it does not leak into later tests.
        Thread.currentThread().interrupt();
        try {
            assertThrows(MergeCancelException.class, () -> MergeUtils.checkCancel(null));
        } finally {
            Thread.interrupted();
        }
    }

    @Test
    void blobOfAStageIsFoundInTheIndex() throws Exception {
        // An in-memory index: a.item is at conflict stages 1 to 3 with distinct ids, and b.item is
        // only at stage 0.
        DirCache cache = DirCache.newInCore();
        DirCacheBuilder builder = cache.builder();
        ObjectId[] ids = new ObjectId[4];
        for (int stage = 1; stage <= 3; stage++) {
            ids[stage] = ObjectId.fromString(String.format("%040d", stage));
            builder.add(entry("a.item", stage, ids[stage]));
        }
        builder.add(entry("b.item", 0, ObjectId.zeroId()));
        builder.finish();
        assertEquals(ids[3], MergeUtils.locateBlobObjectId(cache, "a.item", 3));
        assertEquals(ids[2], MergeUtils.locateBlobObjectId(cache, "a.item", 2));
        // Stage -1 is expected to give the stage 1 id.
        assertEquals(ids[1], MergeUtils.locateBlobObjectId(cache, "a.item", -1));
        // b.item has no stage 2 entry and c.item is absent, so both lookups give null.
        assertNull(MergeUtils.locateBlobObjectId(cache, "b.item", 2));
        assertNull(MergeUtils.locateBlobObjectId(cache, "c.item", 0));
    }

    private static DirCacheEntry entry(String path, int stage, ObjectId id) {
        DirCacheEntry entry = new DirCacheEntry(path, stage);
        entry.setFileMode(FileMode.REGULAR_FILE);
        entry.setObjectId(id);
        return entry;
    }

    /**
     * A MODIFIED info whose left and right nodes carry the two given values, as isPasswordEquals
     * reads them.
     */
    private static IConflictInfo info(String left, String right) {
        IConflictInfo info = mock(IConflictInfo.class);
        when(info.getNodeConflictType()).thenReturn(ENodeConflictType.MODIFIED);
        when(info.getLeftNode()).thenReturn(node(left));
        when(info.getRightNode()).thenReturn(node(right));
        return info;
    }

    private static PropertiesConflictNode node(String value) {
        PropertiesConflictNode node = new PropertiesConflictNode();
        node.setValue(value);
        return node;
    }

    /**
     * Partial mock with a real constructor, so the type and status set here are read back by the
     * real getters.
     */
    static AbstractConflictItem item(ConflictType type, ConflictStatus status) {
        AbstractConflictItem item = mock(AbstractConflictItem.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        item.setConflictType(type);
        item.setConflictStatus(status);
        return item;
    }
}

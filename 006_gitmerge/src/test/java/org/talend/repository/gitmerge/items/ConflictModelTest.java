/*
 * Checks conflict-model behaviour on ConflictFile and partially mocked abstract items. The first
 * test maps git stage states and commit file statuses to which sides exist. The second test covers
 * cache versions: updateConflictFileCacheMap takes a snapshot, and the change checks compare the
 * current timestamp or object-id versions against it. The third test shows that comparing needs
 * both a conflict type that allows it and an adviser that agrees.
 */
package org.talend.repository.gitmerge.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.lib.IndexDiff.StageState;
import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.exceptions.NoCommitFileFoundException;
import org.talend.repository.gitmerge.items.cache.FileTimestampCacheVersion;
import org.talend.repository.gitmerge.items.cache.ObjectIdCacheVersion;

class ConflictModelTest {

    @TempDir
    Path dir;

    @Test
    void sidesFollowStageStateAndFileStatus() {
        ConflictFile file = new ConflictFile();
        // Deleted by them: only our side remains.
        file.setConflictingStageState(StageState.DELETED_BY_THEM);
        assertTrue(file.hasSelfVersion());
        assertFalse(file.hasTheirVersion());
        file.setConflictingStageState(StageState.ADDED_BY_THEM);
        assertFalse(file.hasSelfVersion());
        assertTrue(file.hasTheirVersion());
        // The stage state is still ADDED_BY_THEM, yet the sides now follow the commit file status:
        // untracked means ours only, and missing means theirs only.
        file.setCommitFileStatus(CommitFileStatus.UNTRACKED);
        assertTrue(file.hasSelfVersion());
        assertFalse(file.hasTheirVersion());
        file.setCommitFileStatus(CommitFileStatus.MISSING);
        assertFalse(file.hasSelfVersion());
        assertTrue(file.hasTheirVersion());
    }

    @Test
    void cachedVersionsTellWhatChanged() throws Exception {
        File self = Files.writeString(dir.resolve("a.item"), "ours").toFile();
        ConflictFile file = new ConflictFile();
        file.setConflictPath("DEMO/a.item");
        // Ours is cached by the file's timestamp, theirs by a git object id.
        file.setSelfVersion(new FileTimestampCacheVersion(self));
        file.setOthersVersion(new ObjectIdCacheVersion(ObjectId.zeroId()));
        AbstractConflictItem item = mock(AbstractConflictItem.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        item.setConflictFiles(file);
        // Takes the snapshot; right after it, nothing counts as changed.
        item.updateConflictFileCacheMap();
        assertFalse(item.hasConflictFileCacheChanged());

        // An id of 39 zeros followed by 7 differs from the zero id, so only the others side has
        // changed.
        file.setOthersVersion(new ObjectIdCacheVersion(ObjectId.fromString(String.format("%040d", 7))));
        assertTrue(item.isOthersVersionChanged());
        assertFalse(item.isSelfVersionCacheChanged());
        assertTrue(item.hasConflictFileCacheChanged());
        // A fresh snapshot, so the next check compares against the new id.
        item.updateConflictFileCacheMap();

        // Moving the timestamp back 10 000 ms makes a new timestamp version that differs from the
        // snapshot.
        self.setLastModified(self.lastModified() - 10000);
        file.setSelfVersion(new FileTimestampCacheVersion(self));
        assertTrue(item.isSelfVersionCacheChanged(file));

        ConflictFile unknown = new ConflictFile();
        unknown.setConflictPath("DEMO/b.item");
        // A file whose path is not in the item's cache map cannot be compared and throws.
        assertThrows(NoCommitFileFoundException.class, () -> item.existDifferentCacheVersion(unknown));
    }

    @Test
    void onlyAnAdviserLetsAConflictBeCompared() {
        AbstractConflictItemResolveAdviser adviser = mock(AbstractConflictItemResolveAdviser.class);
        // BOTH_MODIFIED with an adviser that answers true allows comparing.
        AbstractConflictUIItem uiItem = uiItem(ConflictType.BOTH_MODIFIED, adviser);
        when(adviser.canCompare(uiItem)).thenReturn(true);
        assertTrue(uiItem.canCompare());

        AbstractConflictUIItem deleted = uiItem(ConflictType.DELETED_BY_US, adviser);
        assertFalse(deleted.canCompare());
        // For DELETED_BY_US the answer is false without asking the adviser. With no adviser at
        // all, even BOTH_ADDED gives false.
        verify(adviser, never()).canCompare(deleted);
        assertFalse(uiItem(ConflictType.BOTH_ADDED, null).canCompare());
    }

    /**
     * Real constructors and methods on both abstract classes, so the item's type and adviser reach
     * canCompare.
     */
    private static AbstractConflictUIItem uiItem(ConflictType type, AbstractConflictItemResolveAdviser adviser) {
        AbstractConflictItem item = mock(AbstractConflictItem.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        item.setConflictFiles(new ConflictFile());
        item.setConflictType(type);
        item.setConflictResolveAdviser(adviser);
        AbstractConflictUIItem uiItem = mock(AbstractConflictUIItem.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        uiItem.setConflictItem(item);
        return uiItem;
    }
}

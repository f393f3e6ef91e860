package org.talend.repository.gitmerge.ui.utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * Git operations on the files of conflict items (an untracked file has no HEAD or index version: it is left to the
 * caller, which deletes it).
 */
public final class GitOperationUtils {

    private GitOperationUtils() {
    }

    /** Takes the HEAD version of the tracked files of the items. */
    public static void replaceWithHead(GitHandler gitHandler, Collection<AbstractConflictItem> items) throws Exception {
        Set<String> paths = getTrackedPaths(items);
        if (!paths.isEmpty()) {
            gitHandler.replaceWithHead(null, paths);
        }
    }

    /** Takes the index version of the tracked files of the items. */
    public static void replaceWithIndex(GitHandler gitHandler, Collection<AbstractConflictItem> items) throws Exception {
        Set<String> paths = getTrackedPaths(items);
        if (!paths.isEmpty()) {
            gitHandler.replaceWithIndex(null, paths);
        }
    }

    private static Set<String> getTrackedPaths(Collection<AbstractConflictItem> items) {
        Set<String> paths = new LinkedHashSet<>();
        for (AbstractConflictItem item : items) {
            for (ConflictFile file : item.getConflictFiles()) {
                addTracked(paths, file);
            }
            for (ConflictFile file : item.getRelatedFiles()) {
                addTracked(paths, file);
            }
        }
        return paths;
    }

    private static void addTracked(Set<String> paths, ConflictFile file) {
        if (file.getCommitFileStatus() != CommitFileStatus.UNTRACKED) {
            paths.add(file.getConflictPath());
        }
    }
}

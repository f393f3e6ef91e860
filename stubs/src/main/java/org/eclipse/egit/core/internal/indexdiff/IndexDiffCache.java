// Stand-in for EGit's index-diff cache: one entry per repository, keyed by its git folder.
package org.eclipse.egit.core.internal.indexdiff;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jgit.lib.Repository;

public class IndexDiffCache {

    public static final IndexDiffCache INSTANCE = new IndexDiffCache();

    private final Map<File, IndexDiffCacheEntry> entries = new ConcurrentHashMap<>();

    public IndexDiffCacheEntry getIndexDiffCacheEntry(Repository repository) {
        if (repository == null) {
            return null;
        }
        // Makes an entry even for a bare repository, where EGit's cache returns null instead.
        return entries.computeIfAbsent(repository.getDirectory(), dir -> new IndexDiffCacheEntry(repository));
    }

    public void remove(File gitDir) {
        IndexDiffCacheEntry entry = entries.remove(gitDir);
        if (entry != null) {
            entry.dispose();
        }
    }
}

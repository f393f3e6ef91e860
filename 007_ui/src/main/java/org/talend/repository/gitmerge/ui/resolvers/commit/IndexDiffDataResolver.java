package org.talend.repository.gitmerge.ui.resolvers.commit;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.talend.repository.gitmerge.enums.CommitFileStatus;

/**
 * Reads the state of each file from an index diff: unstaged (modified, missing, untracked, conflicting) and staged
 * (added, changed, removed) files, and the commit status of each.
 */
public class IndexDiffDataResolver {

    private final IndexDiffData diffData;

    public IndexDiffDataResolver(IndexDiffData diffData) {
        this.diffData = diffData;
    }

    public Set<String> getUnstagingFiles() {
        Set<String> files = new LinkedHashSet<>();
        files.addAll(diffData.getModified());
        files.addAll(diffData.getMissing());
        files.addAll(diffData.getUntracked());
        files.addAll(diffData.getConflicting());
        return files;
    }

    public Set<String> getIndexFiles() {
        Set<String> files = new LinkedHashSet<>();
        files.addAll(diffData.getAdded());
        files.addAll(diffData.getChanged());
        files.addAll(diffData.getRemoved());
        return files;
    }

    /**
     * The commit status of each file. With the uncommitted state, a file changed in the work tree that is also staged
     * says so (MODIFIED_AND_CHANGED, MODIFIED_AND_ADDED, MISSING_AND_CHANGED); without it, each file has the status
     * of its own side.
     */
    public Map<String, CommitFileStatus> buildCommitFileStatus(boolean withUncommited) {
        Map<String, CommitFileStatus> statusMap = new LinkedHashMap<>();
        if (!withUncommited) {
            diffData.getAdded().forEach(f -> statusMap.put(f, CommitFileStatus.ADDED));
            diffData.getChanged().forEach(f -> statusMap.put(f, CommitFileStatus.CHANGED));
            diffData.getRemoved().forEach(f -> statusMap.put(f, CommitFileStatus.REMOVED));
            return statusMap;
        }
        for (String file : diffData.getModified()) {
            if (diffData.getAdded().contains(file)) {
                statusMap.put(file, CommitFileStatus.MODIFIED_AND_ADDED);
            } else if (diffData.getChanged().contains(file)) {
                statusMap.put(file, CommitFileStatus.MODIFIED_AND_CHANGED);
            } else {
                statusMap.put(file, CommitFileStatus.MODIFIED);
            }
        }
        for (String file : diffData.getMissing()) {
            statusMap.put(file, diffData.getChanged().contains(file) || diffData.getAdded().contains(file)
                    ? CommitFileStatus.MISSING_AND_CHANGED : CommitFileStatus.MISSING);
        }
        diffData.getUntracked().forEach(f -> statusMap.put(f, CommitFileStatus.UNTRACKED));
        diffData.getConflicting().forEach(f -> statusMap.put(f, CommitFileStatus.CONFLICTING));
        return statusMap;
    }

    public boolean hasConflict() {
        return !diffData.getConflicting().isEmpty();
    }
}

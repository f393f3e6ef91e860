/*
 * Adapts an EGit IndexDiffData snapshot to the CommitManager commit-info contract by delegating
 * every query to one IndexDiffDataResolver, built once in the constructor.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.resolvers.commit.IndexDiffDataResolver;

public class IndexDiffDataCommitInfo extends CommitManager.AbstractCommitInfo {

    private IndexDiffDataResolver resolver;

    public IndexDiffDataCommitInfo(IndexDiffData diffData) {
        this.resolver = new IndexDiffDataResolver(diffData);
    }

    @Override
    public List<String> getUnstagingFiles() {
        // Wraps the resolver's collection in a new ArrayList, so callers can add to or remove from
        // the returned list without touching the resolver's own collection.
        return new ArrayList<String>(resolver.getUnstagingFiles());
    }

    @Override
    public List<String> getIndexFiles() {
        return new ArrayList<String>(resolver.getIndexFiles());
    }

    @Override
    public Map<String, CommitFileStatus> buildFileStatusMap(boolean withUncommited) {
        // Passes the map straight through. The flag decides whether uncommitted files are included
        // in the status map.
        return resolver.buildCommitFileStatus(withUncommited);
    }

    @Override
    public boolean hasConflict() {
        return resolver.hasConflict();
    }

}

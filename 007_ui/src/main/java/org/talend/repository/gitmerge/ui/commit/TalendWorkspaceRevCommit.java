/*
 * Treats the working tree as a commit-like source. getObjectMap maps each requested path to a
 * workspace object id that reads the file straight from disk. Paths are not checked for existence,
 * so every requested path gets an entry.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitprovider.core.GitHandler;

public class TalendWorkspaceRevCommit implements ITalendRevCommit {

    private GitHandler gitHandler;

    public TalendWorkspaceRevCommit(GitHandler gitHandler) {
        this.gitHandler = gitHandler;
    }

    @Override
    public Repository getRepository() throws Exception {
        return getGitHandler().getRepository();
    }

    @Override
    public Map<String, ITalendObjectId> getObjectMap(IProgressMonitor progressMonitor, Collection<String> conflictFiles)
            throws CommitException {
        try {
            Map<String, ITalendObjectId> objectIdMap = new HashMap<>();
            // A null collection is not guarded; the NullPointerException is wrapped in a
            // CommitException. An empty collection yields an empty map.
            Iterator<String> iter = conflictFiles.iterator();
            while (iter.hasNext()) {
                String next = iter.next();
                // Each entry resolves the repository root in its constructor, so one failing
                // lookup aborts the whole map with a CommitException.
                objectIdMap.put(next, new TalendWorkspaceObjectId(this, getGitHandler(), next));
            }
            return objectIdMap;
        } catch (CommitException ce) {
            throw ce;
        } catch (Exception ex) {
            throw new CommitException(ex);
        }
    }

    private GitHandler getGitHandler() {
        return gitHandler;
    }

}

/*
 * Treats the Git index as a commit-like source. getObjectMap pairs each requested path with an
 * EGit index file revision, wrapped so that later content and cache-version lookups go through
 * this object and its GitHandler's repository.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.internal.storage.GitFileRevision;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitprovider.core.GitHandler;

public class TalendIndexRevCommit implements ITalendRevCommit {

    private GitHandler gitHandler;

    public TalendIndexRevCommit(GitHandler gitHandler) {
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
            Map<String, ITalendObjectId> objectMap = new HashMap<>();
            // A null collection is not guarded here, unlike in the tree-backed commit; the
            // resulting NullPointerException is wrapped in a CommitException. An empty collection
            // yields an empty map.
            Iterator<String> iterator = conflictFiles.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                // The repository is fetched for each path. Entries are created without first
                // checking that the path exists in the index.
                GitFileRevision inIndex = GitFileRevision.inIndex(getRepository(), path);
                TalendIndexFileRevisionObjectId talendFileRev = new TalendIndexFileRevisionObjectId(this, inIndex);
                objectMap.put(path, talendFileRev);
            }
            return objectMap;
        } catch (CommitException ce) {
            throw ce;
        } catch (Exception ex) {
            throw new CommitException(ex);
        }
    }

    public GitHandler getGitHandler() {
        return gitHandler;
    }

}

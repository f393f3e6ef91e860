/*
 * Manual commit strategy: it never opens the commit wizard, always shows the log tab and always
 * reports manual commit. Before a direct commit it records the HEAD object id of each file, so
 * hasRemoteVersion answers from HEAD as it was before that commit instead of from index status.
 */
package org.talend.repository.gitprovider.core;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.talend.repository.gitprovider.commits.GitCommitStatus;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;

public class GitCommitManualStrategy extends GitCommitUnlockedItemsStrategy {
    
    /**
     * Filled only by commitDirrectly; hasRemoteVersion reads it, so it must be called after a
     * direct commit.
     */
    private Map<String, ObjectId> headObjectIdMap;

    public GitCommitManualStrategy(GitRepositoryFactory repositoryFactory, IProject eclipseProject) {
        super(repositoryFactory, eclipseProject);
    }

    @Override
    protected boolean useSelection() {
        return false;
    }

    @Override
    public boolean isNeedCommitWizard() {
        return false;
    }

    @Override
    public boolean useManualCommit() {
        return true;
    }

    @Override
    public RevCommit commitDirrectly(GitHandler gh, String commitMessage, Collection<String> filesToCommit,
            IProgressMonitor monitor) throws Exception {
        // Taken before the commit, so the map reflects HEAD before the new commit is created.
        headObjectIdMap = gh.getHeadObjectId(monitor, filesToCommit);
        return super.commitDirrectly(gh, commitMessage, filesToCommit, monitor);
    }

    @Override
    protected boolean hasRemoteVersion(CommitFileGroup cfg) throws Exception {
        GitCommitStatus commitStatus = (GitCommitStatus) cfg.mainCommitStatus;
        // A file with no entry, such as one first added in this commit, has no remote version.
        ObjectId objectId = headObjectIdMap.get(commitStatus.getPath());

        // the file has a remote version if it existed in HEAD before the commit
        if (objectId != null) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean showLogtab() {
        return true;
    }

    @Override
    public boolean hasModifiedFiles(GitHandler gh) throws Exception {
        // Uses the handler's own check instead of the last status used by the base class.
        return gh.haveModifiedFiles();
    }

}

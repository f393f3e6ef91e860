/*
 * Collects a Git working copy's pending changes and groups them for commit. computeFileGroups
 * reads the handler's last status and keeps each path from GITUtil.getUnstangingFiles that is not
 * in the ignore list. Each kept path is wrapped in a GitCommitStatus in the holder's remaining
 * list, and the holder is passed to the inherited grouping. The properties and png overrides
 * always group from that remaining list, and deleted-properties grouping is a no-op.
 * getInputStream falls back to the file in the work tree.
 */
package org.talend.repository.gitprovider.commits;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Status;
import org.talend.commons.exception.PersistenceException;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.commits.CommitHelper;
import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;

public class GitCommitHelper extends CommitHelper {

    /**
     * Source of both the status snapshot and the work tree directory; it is set once, in the
     * constructor.
     */
    private GitHandler gitHandler;

    public GitCommitHelper(IProject eclipseProject, GitHandler gitHandler) {
        super(eclipseProject);
        this.gitHandler = gitHandler;
    }

    @Override
    protected InputStream getInputStream(CommitStatus status) throws Exception {
        // The inherited stream takes precedence. The work-tree file is opened only when that
        // stream is null, and the result stays null if that file does not exist either. The stream
        // is not closed here, so the caller must close it.
        InputStream inputStream = super.getInputStream(status);
        if (inputStream == null) {
            // fall back to the file in the work tree
            File workTree = gitHandler.getRepository().getWorkTree();
            File propFile = new File(workTree, status.getPath());
            if (propFile.exists()) {
                inputStream = new FileInputStream(propFile);
            }
        }
        return inputStream;
    }

    public FileGroupHolder computeFileGroups(Collection<String> ignoreList) throws PersistenceException {
        String basePath = getLocalPath(eclipseProject);
        FileGroupHolder fileGroupHolder = new FileGroupHolder(basePath);
        try {
            org.eclipse.jgit.api.Status status = gitHandler.lastStatus();
            final Collection<String> unstangingFiles = GITUtil.getUnstangingFiles(status);
            for (String path : unstangingFiles) {
                boolean ignore = false;
                // A null ignore list ignores nothing. Matching uses exact string equality on the
                // status path.
                if (ignoreList != null) {
                    ignore = ignoreList.contains(path);
                }
                if (!ignore) {
                    fileGroupHolder.remainingStatusList.add(new GitCommitStatus(status, path));
                }
            }
            return computeFileGroups(fileGroupHolder);
        } catch (Exception e) {
            throw new PersistenceException(e);
        }

    }

    protected boolean isInPomFolder(IFolder pomFolder, CommitStatus statusWrapper) {
        // For a pom folder with full path /p/poms/jobs this gives "p/poms/jobs/". A status path
        // "p/poms/jobs/a/pom.xml" matches, while the trailing slash keeps "p/poms/jobs2/pom.xml"
        // from matching.
        String itemPomFolderPath = pomFolder.getFullPath().makeRelativeTo(new Path("/")).toPortableString() + "/";
        String path = statusWrapper.getPath();
        return path.startsWith(itemPomFolderPath);
    }

    @Override
    protected void computePropertiesFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        super.computePropertiesFileGroup(fileGroupHolder, fileGroupHolder.remainingStatusList);
    }

    /**
     * Deleted properties files get no group of their own from this class.
     */
    protected void computeDeletedPropertiesFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        // do nothing

    }

    @Override
    protected void computePngFileGroup(FileGroupHolder fileGroupHolder, Collection<CommitStatus> todoCollection) {
        super.computePngFileGroup(fileGroupHolder, fileGroupHolder.remainingStatusList);
    }

    public GitHandler getGitHandler() {
        return this.gitHandler;
    }

}

/*
 * Turns an Eclipse resource into a path relative to the Git work area, for history lookups. The
 * work area is the base repository path, with a worktree base path appended outside standard mode.
 * Callers set the repository, the base path and the worktree base path through the setters before
 * use. getWorkTree and getWorkTreePath need the repository to be set first.
 */
package org.talend.repository.gitprovider.ui.history;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitprovider.utils.GITUtil;

public class GitRepositoryMappingHistoryHelper {

    private Repository db;

    private String worktreeBasePath;

    private IPath baseRepositoryPath;

    protected Repository getRepository() {
        return this.db;
    }

    public synchronized void setRepository(final Repository r) {
        this.db = r;
    }

    protected String getWorktreeBasePath() {
        return this.worktreeBasePath;
    }

    public void setWorktreeBasePath(String worktreeBasePath) {
        this.worktreeBasePath = worktreeBasePath;
    }

    public File getWorkTree() {
        return getRepository().getWorkTree();
    }

    public IPath getWorkTreePath() {
        return new Path(getWorkTree().getAbsolutePath());
    }

    public void setBaseRepositoryPath(IPath baseRepoPath) {
        this.baseRepositoryPath = baseRepoPath;
    }

    public IPath getBaseRepositoryPath() {
        return this.baseRepositoryPath;
    }

    /**
     * Returns null when the resource has no local file system location.
     */
    public String getRepoRelativePath(IResource rsrc) {
        IPath location = rsrc.getLocation();
        if (location == null)
            return null;

        IPath currentBranchWorkPath = getBaseRepositoryPath();
        // Example: location /ws/repo/wt/p/a.item, base /ws/repo and worktree base wt give p/a.item
        // outside standard mode, and wt/p/a.item in standard mode.
        if (!GITUtil.isStandardMode()) {
            currentBranchWorkPath = currentBranchWorkPath.append(getWorktreeBasePath());
        }
        return location.makeRelativeTo(currentBranchWorkPath).toString();
    }

}

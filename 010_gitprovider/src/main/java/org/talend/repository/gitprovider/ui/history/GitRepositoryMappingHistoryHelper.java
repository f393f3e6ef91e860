/*
 * Holds a JGit repository, a base repository path and a worktree subpath, and turns Eclipse
 * workspace resources into paths relative to the base path joined with that subpath. The worktree
 * getters read from the stored repository, so setRepository must be called before them.
 * getRepoRelativePath needs both setBaseRepositoryPath and setWorktreeBasePath to have been
 * called.
 */
package org.talend.repository.gitprovider.ui.history;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.lib.Repository;

public class GitRepositoryMappingHistoryHelper {

    private Repository db;

    private String worktreeBasePath;

    private IPath baseRepositoryPath;

    protected Repository getRepository() {
        return db;
    }

    public synchronized void setRepository(Repository r) {
        this.db = r;
    }

    protected String getWorktreeBasePath() {
        return this.worktreeBasePath;
    }

    public void setWorktreeBasePath(String worktreeBasePath) {
        this.worktreeBasePath = worktreeBasePath;
    }

    /**
     * Comes from the repository set through setRepository, not from the base path fields.
     */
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
        return baseRepositoryPath;
    }

    /**
     * Returns null when the resource has no local file location. For example, location
     * /base/wt/a/b.item with base /base and worktree subpath wt gives "a/b.item".
     */
    public String getRepoRelativePath(IResource rsrc) {
        IPath location = rsrc.getLocation();
        if (location == null) {
            return null;
        }
        // path of the resource relative to the worktree of the current branch
        IPath currentBranchWorkPath = getBaseRepositoryPath().append(getWorktreeBasePath());
        return location.makeRelativeTo(currentBranchWorkPath).toString();
    }

}

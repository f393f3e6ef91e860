/*
 * Git handler for a repository whose single working tree holds the project directly. Its
 * standard-mode check returns true, every worktree path is the repository path, and parent-config
 * syncing and per-branch file cleanup do nothing. It keeps a per-branch mode map, filled by the
 * constructor and setMode and read by getMode, which looks the mode up under the branch
 * ProjectManager reports for the project. Opening runs prepareOpen, which hard-resets or commits
 * pending changes depending on the branch, the worktree state, headless runs and local mode.
 * Branch checkouts refresh the project reference settings, and the logon branch list is reconciled
 * against the repository's local branches.
 */
package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.json.JSONException;

public class DefaultGitHandler extends GitHandler {

    /**
     * Mode per branch name, written by setMode(String,int), where -1 means keep the existing mode,
     * or NORMAL_MODE for a branch not seen yet.
     */
    private Map<String, Integer> modes = new HashMap<>();

    private Project currentProject = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultGitHandler.class);

    /**
     * The project must be set before setMode, because setMode compares its technical label with
     * the open project's.
     */
    DefaultGitHandler(int mode, String branchName, GitInfoResolver gitSettings, CredentialsProvider credentialsProvider)
            throws Exception {
        super(mode, branchName, gitSettings, credentialsProvider);
        LOGGER.info("DefaultGitHandler, mode: " + mode + ", branch: " + branchName);
        currentProject = new Project(gitSettings.getProject());
        setMode(branchName, mode);
    }

    @Override
    public String getProjectPath(Project project, String branch) throws Exception {
        return GITUtil.getProjectPath(project, branch, isStandardMode());
    }

    @Override
    public String getRepositoryPathFromLocation(String location) throws JSONException, URISyntaxException {
        return GITUtil.getRepositoryPathFromLocationDefault(location);
    }

    @Override
    public Repository getRepository(String gitDir, String branch) throws Exception {
        // Accepts either a .git directory or its work tree: a path not ending in .git gets .git
        // appended, e.g. /repo becomes /repo/.git.
        Path p = Paths.get(gitDir);
        if (!gitDir.endsWith(".git")) { //$NON-NLS-1$
            p = Paths.get(gitDir, ".git"); //$NON-NLS-1$
        }
        Repository repository = new FileRepositoryBuilder().setGitDir(p.toFile()).readEnvironment().findGitDir().build();
        return repository;
    }

    @Override
    public Git buildGit(String gitPath, String branchName) throws Exception {
        Repository repo = getRepository(gitPath, branchName);
        Git git = Git.wrap(repo);
        return git;
    }

    @Override
    public List<String> getRemoteBranchs() throws Exception {
        // Only normal mode fetches from the remote before listing; other modes skip the fetch.
        if (getMode() == RemoteHandler.NORMAL_MODE) {
            super.fetch(null);
        }
        return super.getRemoteBranchs();
    }

    @Override
    protected void updateParentGitConfigs() {
        // do not need to update parent git directory
    }

    @Override
    protected void syncGitConfigurations(File fromDir, File toDir) {
        // do nothing
    }

    @Override
    public String getBranchProjectLocation(String gitRepoLocation, String branchName, Project project) {
        // The project folder sits directly under the repository location whatever the branch; e.g.
        // /repo with label P gives /repo/P.
        return gitRepoLocation + "/" + project.getTechnicalLabel(); //$NON-NLS-1$
    }

    @Override
    public boolean isWorktreeEmpty() throws Exception {
        File worktree = git.getRepository().getWorkTree();
        if (worktree.exists()) {
            // Counts top-level entries of the work tree other than .git, and the path check also
            // excludes entries inside a .git folder; a missing work tree, or one holding only
            // .git, is reported empty.
            File[] files = worktree.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    if (!pathname.getName().equals(".git")
                            && !pathname.getAbsolutePath().contains(File.separator + ".git" + File.separator)) { //$NON-NLS-1$
                        return true;
                    }
                    return false;
                }
            });
            if (files != null && files.length > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public GitHandler open() throws Exception {

        // When already open, the handler only re-points the project reference settings at the
        // current branch's project path, and only if that branch exists locally; errors are
        // handled and the same handler is returned without re-opening.
        if (this.isOpened()) {
            // set the current "gitSettings" info into project reference.
            if (getLocalBranchs().contains(getCurrentBranchName())) {
                try {
                    GITUtil.updateProjectReferenceSettings(this, getCurrentProject(), getProjectPath(getCurrentProject(), null));
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            return this;
        }
        return super.open();
    }

    @Override
    protected void prepareOpen() throws Exception {
        // Cases in order: an empty work tree or a tag checkout is hard-reset; a branch missing
        // locally is hard-reset, taking the standard-mode branch since isStandardMode returns
        // true; headless runs discard changes by hard reset; local mode keeps them; otherwise
        // uncommitted files must be committed through the UI service, or opening fails.
        String currentCleanBranchName = ProjectManager.getCleanBranchName(getCurrentBranchName());
        if (isWorktreeEmpty() || StringUtils.startsWith(currentCleanBranchName, "tags/")) { //$NON-NLS-1$
            LOGGER.info("worktree empty or checkout tags, branch: " + currentCleanBranchName); //$NON-NLS-1$
            git.reset().setMode(ResetCommand.ResetType.HARD).call();
        } else if (!getLocalBranchs().contains(currentCleanBranchName)) {
            CommonExceptionHandler.warn(Messages.getString("GitHandler.open.branchNotFound", currentCleanBranchName));
            String refBranch = null;
            String remoteBranch = getRemoteBranch();
            if (getRemoteBranchs().contains(remoteBranch)) {
                refBranch = remoteBranch;
            }
            if (isStandardMode()) {
                git.reset().setMode(ResetCommand.ResetType.HARD).call();
            } else {
                git.reset().setMode(ResetCommand.ResetType.HARD).setRef(refBranch).call();
            }

        } else if (CommonsPlugin.isHeadless()) {
            git.reset().setMode(ResetCommand.ResetType.HARD).call();
        } else if (getMode() == RemoteHandler.LOCAL_MODE) {
            // nothing to commit in local mode
        } else if (gitUIContentService.checkAndCommit(this, Messages.getString("GitHandler.hasUncommittedFiles.autoCommitComment")) == false) {
            // commit cancelled or failed
            throw new Exception(Messages.getString("GitHandler.hasUncommittedFiles.commitFailed"));
        }
    }

    @Override
    public void checkoutBranchStandalone(String checkoutFolder, String branch) throws Exception {
        File checkoutDir = new File(checkoutFolder);
        if (!checkoutDir.exists()) {
            checkoutDir.mkdirs();
        }
        // Seeds the checkout folder with a copy of the current project's .git directory, so it
        // starts with the same objects, refs and config without a clone.
        String serverUrl = getGitServerUrlClean(ProjectManager.getInstance().getCurrentProject().getEmfProject());
        String currentRepoDir = getRepositoryPathFromLocation(serverUrl);
        FileUtils.copyDirectory(new File(currentRepoDir, ".git"), new File(checkoutDir, ".git"));
        String refsRemoteBranch = null;
        // Maps the name to a ref and strips the prefix from branch: branches/x and plain x become
        // refs/remotes/origin/x, and tags/v becomes refs/tags/v.
        if (branch.startsWith("branches/")) {
            branch = branch.substring("branches/".length());
            refsRemoteBranch = "refs/remotes/origin/" + branch;
        } else if (branch.startsWith("tags/")) {
            branch = branch.substring("tags/".length());
            refsRemoteBranch = "refs/tags/" + branch;
        } else {
            refsRemoteBranch = "refs/remotes/origin/" + branch;
        }
        Git branchGit = null;
        try {
            branchGit = buildGit(checkoutDir.getPath(), branch);
            // Fetches only when the copied repository lacks the ref, then hard-resets the work
            // tree to it.
            if (branchGit.getRepository().getRefDatabase().exactRef(refsRemoteBranch) == null) {
                fetch(branchGit, null);
            }
            branchGit.reset().setMode(ResetCommand.ResetType.HARD).setRef(refsRemoteBranch).call();
        } catch (Exception e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            ExceptionHandler.process(e);
            return;
        } finally {
            // The repository and the Git wrapper are both closed, whether or not the reset
            // succeeded.
            if (branchGit != null) {
                branchGit.getRepository().close();
                branchGit.close();
            }
        }

    }

    @Override
    public boolean checkModifiedFiles() {
        return true;
    }

    @Override
    public boolean isStandardMode() {
        return true;
    }

    @Override
    public Project getCurrentProject() {
        return currentProject;
    }

    @Override
    public String getCurrentBranchName() {
        // Before opening, the branch comes from ProjectManager for this project, falling back to
        // the field when that is empty; once open it is the repository's checked-out branch, or
        // null when git is unset or reading fails.
        if (!this.isOpened()) {
            String branch = ProjectManager.getInstance().getMainProjectBranch(getCurrentProject());
            if (StringUtils.isEmpty(branch)) {
                return currentBranchName;
            }
            return branch;
        }
        try {
            if (git == null) {
                return null;
            }
            return git.getRepository().getBranch();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    @Override
    protected void checkoutBranch(Git iGit, String newBranch) throws Exception {
        super.checkoutBranch(iGit, newBranch);
        try {
            // A failed settings refresh is handled here, so the checkout itself still completes.
            GITUtil.updateProjectReferenceSettings(this, getCurrentProject(), getProjectPath(getCurrentProject(), newBranch));
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
    
    
    @Override
    protected void cleanFilesForBranch(String branch) {
        //do nothing
    }

    @Override
    protected void checkAndSetWorkTree(String newBranch) throws Exception {
        // With one shared work tree there is nothing to set; only the parent's initGit is run
        // again for the new branch.
        super.initGit(newBranch);
    }

    @Override
    protected String getTestingBranchesRepositoryId() {
        // id built from the hash of the server URL
        return String.valueOf(Math.abs(getGitServerUrlClean().hashCode())) + "/" + this.isStandardMode(); //$NON-NLS-1$
    }

    @Override
    public List<String> getLocalBranchesLogoned(Project project) throws PersistenceException, JSONException {
        // Logon branches that are not among git's local branches are deleted from the preferences,
        // and the list is read again if any were; then every local branch not yet listed is
        // appended. If git is null or listing fails, the stored list is returned unchanged.
        List<String> list = super.getLocalBranchesLogoned(project);
        Set<String> localBranches = null;
        try {
            if (git != null) {
                localBranches = getLocalBranchs();
            }
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        boolean changed = false;
        if (localBranches != null) {
            for (String lb : list) {
                if (!localBranches.contains(lb)) {
                    LOGGER.warn("logoned branch: " + lb + " is not preset in git local branches, removed");
                    deleteBranchFromPrefs(project, lb);
                    changed = true;
                }
            }
        }

        List<String> logonBranches = changed ? super.getLocalBranchesLogoned(project) : list;
        if (localBranches != null && !localBranches.isEmpty()) {
            for (String localBranch : localBranches) {
                if (!logonBranches.contains(localBranch)) {
                    logonBranches.add(localBranch);
                }
            }
            LOGGER.info("added local branches: " + logonBranches.toString() + " to logon branches");
        }

        return logonBranches;
    }

    @Override
    public void setMode(int mode) {
        this.setMode(currentBranchName, mode);
    }

    public void setMode(String branch, int mode) {
        // Example: setMode("dev", -1) on a new branch stores NORMAL_MODE, a second setMode("dev",
        // -1) keeps it, and setMode("dev", LOCAL_MODE) then replaces it.
        if (modes.containsKey(branch)) {
            // only update when a mode is given
            if (mode != -1) {
                modes.put(branch, mode);
            }
        } else {
            if (mode == -1) {
                mode = RemoteHandler.NORMAL_MODE;
            }
            modes.put(branch, mode);
        }
        // currentBranchName moves only when this handler's project is not the project currently
        // open in ProjectManager.
        if (!StringUtils.equals(getCurrentProject().getTechnicalLabel(), ProjectManager.getInstance().getCurrentProject()
                .getTechnicalLabel())) {
            currentBranchName = branch;
        }
    }

    @Override
    public int getMode() {
        // With no entry for ProjectManager's branch, a single stored mode is used as is; otherwise
        // the parent's mode is returned, with a stack-traced log line in debug or dev mode.
        String branch = ProjectManager.getInstance().getMainProjectBranch(getCurrentProject());
        if (!modes.containsKey(branch)) {
            if (!modes.isEmpty() && modes.size() == 1) {
                // if not match, use the only one
                return modes.values().iterator().next();
            }
            if (CommonsPlugin.isDebugMode() || CommonsPlugin.isDevMode()) {
                Exception e = new Exception("getMode");
                LOGGER.info("not found mode for project: " + getCurrentProject().getTechnicalLabel() + " branch: " + branch
                        + ", super mode: " + super.getMode(), e);
            }
            return super.getMode();
        }
        return modes.get(branch);
    }

    /**
     * Stashes modified files, then checks out the given branch.
     */
    public void checkout(String newBranch) throws Exception {
        // Modified files are stashed under the repository's stash key, replacing an older stash
        // with that key; the parent checkoutBranch is called directly, so this class's override
        // and its reference settings refresh are bypassed.
        if (haveModifiedFiles()) {
            String stashKey = getStashKey(getRepository());
            if (stashExists(stashKey)) {
                stashDelete(stashKey);
            }
            stashCreate(stashKey);
            LOGGER.info("checkout stashKey: " + stashKey);
        }
        super.checkoutBranch(git, newBranch);
    }

    @Override
    public IPath getWorktreePath(String branchName) throws Exception {
        // Every branch resolves to the repository path, since there is one work tree.
        return new org.eclipse.core.runtime.Path(getRepositoryPath());
    }

    @Override
    public void setGitInfo(GitInfoResolver gitInfo) {
        super.setGitInfo(gitInfo);
        // Rebuilds currentProject so that getMode, setMode and path lookups use the new resolver's
        // project.
        this.currentProject = new Project(gitInfo.getProject());
    }
}

package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.exceptions.MergeResetException;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * Git-backed RemoteHandler. It lists branches and tags from the local ref database and updates by
 * fetching and then merging the tracked "origin/..." branch. Conflicts are resolved through a UI
 * prompt, or automatically when headless.
 */
public class GitHandler extends RemoteHandler {

    protected Git git;

    private File baseGitRepositoryPath;

    /**
     * Set only when a pull ends with line conflicts. While true, needUpdate reports no update, and
     * merge clears it, drops the stored result and calls reset() before merging again.
     */
    public volatile boolean hasUnmergedPath = false;

    private Status lastStatus;

    @Override
    public Repository getRepository(String gitDir, String branch) throws Exception {

        // Configurations of the open repository are synced with the base repository path, but only
        // once both are known.
        if (git != null && baseGitRepositoryPath != null) {
            syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
        }

        return buildRepository(gitDir, branch);
    }

    @Override
    public String[] list(String switchUrl) {
        // nothing in git case
        return null;
    }

    /**
     * Acts only on an unsuccessful pull that reports conflicts; any other failure passes through
     * without action. In headless mode no prompt is possible, so each conflicting path is
     * overwritten from the first merged commit and the result is committed. JGit lists the
     * pre-merge HEAD first, so the local side wins.
     */
    private void pullResult(PullResult result) throws Exception {
        if (!result.isSuccessful()) {
            if (result.getMergeResult().getConflicts() != null && !result.getMergeResult().getConflicts().isEmpty()) {
                RevWalk revWalk = null;
                try {
                    if (CommonsPlugin.isHeadless()) {
                        ObjectId oId = result.getMergeResult().getMergedCommits()[0];
                        revWalk = new RevWalk(git.getRepository());
                        RevCommit commit = revWalk.parseCommit(git.getRepository().resolve(oId.name()));
                        mergeCommit(commit, result.getMergeResult().getConflicts().keySet(), true);
                    } else {
                        // UI mode needs the merge UI service. Without it the pull fails instead of
                        // leaving the conflicts unhandled.
                        if (!GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
                            throw new Exception(Messages.getString("GitHandler.exception.notFountIGitMergeUIService"));//$NON-NLS-1$
                        }
                        resolveConflicts(result);
                    }
                } finally {
                    if (revWalk != null) {
                        revWalk.close();
                    }
                }
            }
        }
    }

    /**
     * 
     * Caller should run this operation in the UI thread.
     */
    public void resolveConflicts(PullResult result) throws Exception {
        // show merged dialog and merge the conflicts, this will add them and commit them into git repository
        hasUnmergedPath = false;
        // Clears any result kept from an earlier line-conflict pull before the dialog runs.
        setResult(null);
        IGitMergeUIService gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                .getService(IGitMergeUIService.class);

        AbstractMergeResult mergeResult = gitMergeUIService.resolveConflicts(this,
                new MergeInfo(result.getMergeResult(), this.getCurrentBranchName(), this.getRemoteBranch(), true));

        switch (mergeResult.getOperationResult()) {
        case CONFLICT_RESOLVED_AND_COMMITTED:
            // everything succeed, do nothing, follow on flows should commit if needed
            break;
        case CANCELLED_BY_USER:
            throw new MergeCancelException(Messages.getString("GitHandler.exception.pull.userCancelled"));//$NON-NLS-1$
        case RESET_BY_USER:
            throw new MergeResetException(Messages.getString("GitHandler.exception.pull.userCancelled"));//$NON-NLS-1$
        // An existing MergeException is rethrown as is; anything else is wrapped.
        case FAILED:
            Throwable e = mergeResult.getException();
            if (e instanceof MergeException) {
                throw (MergeException) e;
            } else {
                throw new MergeException(e);
            }
        // Line conflicts are not fatal. Both versions are written into the files, the handler
        // stays in the unmerged state and this result is kept, so needUpdate skips updates until
        // the next merge clears the state.
        case CONFLICT_LINES:
            gitMergeUIService.applyBothVersionFiles(this, new MergeInfo(result.getMergeResult(),
                    this.getCurrentBranchName(), this.getRemoteBranch(), true), null);
            this.hasUnmergedPath = true;
            setResult(result);
            return;
        case CONFLICT_UNKNOW_ERROR:
        default:
            throw new MergeException();
        }
    }

    @Override
    public PullResult update(Project project, IProgressMonitor pm) throws Exception {
        String branch = getCurrentBranch(project);
        return update(project, branch, pm);
    }

    /**
     * Returns null when needUpdate finds nothing to do.
     */
    @Deprecated
    public PullResult update(Project project, String branch, IProgressMonitor pm) throws Exception {

        if (!needUpdate()) {
            return null;
        }

        /*
         * if deal with origin/* origin == remote repo, there can see what's happened in the remote repo. If deal with
         * branch_name, branch_name == local repo, just can see what's happened in the local, not the remote repo.
         */
        FetchResult fetchResult = fetch(pm);
        MergeResult mergeResult = merge(getRemoteBranch(), pm);
        // The remote name reported is always "origin".
        return new PullResult(fetchResult, "origin", mergeResult);
    }

    public boolean needUpdate() throws Exception {
        
        // Pending line conflicts and offline mode suppress updates before any branch lookup is
        // made.
        if (hasUnmergedPath) {
            return false;
        }        
        
        if (getMode() == RemoteHandler.OFFLINE_MODE) {
            return false;
        }

        // currentBranch is null mean it has no branch in local.
        // can not get the related remoteBranch, will throw exception,
        // return true force to clone branches
        if (getCurrentBranchName() == null) {
            return true;
        }
        // A tag is a fixed point, so there is nothing to update.
        if (getCurrentBranchName().startsWith("tags/")) { //$NON-NLS-1$
            return false;
        }

        // Reached only with a non-null branch name, which getRemoteBranch requires.
        String remoteBranch = getRemoteBranch();

        // getRemoteBranchs also lists tags, but tag names were already excluded above.
        if (!getRemoteBranchs().contains(remoteBranch)) {
            throw new Exception(Messages.getString("GitHandler.Exception.updateBranch.cannotFindBranch", remoteBranch)); //$NON-NLS-1$
        }
        return true;
    }

    public FetchResult fetch(IProgressMonitor pm) throws Exception {
        FetchResult fetchResult = fetch(git, pm);
        return fetchResult;
    }

    /**
     * Caller should run this operation in an background thread, and merge needs to switch to UI thread to handle prompt
     * UIs.
     */
    public MergeResult merge(String branch, IProgressMonitor pm) throws Exception {
        
        // Leftover line-conflict state from an earlier pull is discarded, and reset() runs before
        // this merge starts.
        if (hasUnmergedPath) {
            hasUnmergedPath = false;
            setResult(null);
            reset();
        }
        
        String stashName = null;
        try {
            if (pm != null) {
                pm.beginTask(Messages.getString("GitHandler.merge", branch, getGitServerUrlFormatted()), -1); //$NON-NLS-1$
            }
    
            BranchTrackingStatus trackingStatus = null;
            // Shortcut for the tracked remote branch. If the local branch is not behind it, no
            // merge runs and a synthetic ALREADY_UP_TO_DATE result pointing at HEAD is returned;
            // the finally block still runs. Any error here is logged and the full merge proceeds.
            // When the branch is behind, trackingStatus stays set and is read again when deciding
            // on the commit message.
            try {
                if (StringUtils.equals(branch, this.getRemoteBranch())) {
                    Repository repository = getRepository();
                    trackingStatus = BranchTrackingStatus.of(repository, repository.getBranch());
                    if (trackingStatus != null && trackingStatus.getBehindCount() <= 0) {
                        if (CommonsPlugin.isDebugMode()) {
                            ExceptionHandler.log("GitHandler: " + branch + " is already up to date, won't merge origin.");
                        }
                        ObjectId headId = repository.resolve(Constants.HEAD);
                        RevCommit headRevCommit = repository.parseCommit(headId);
                        return new MergeResult(headRevCommit, headRevCommit, new ObjectId[] { null, headRevCommit },
                                MergeResult.MergeStatus.ALREADY_UP_TO_DATE, MergeStrategy.RECURSIVE, null, null);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
            
            // Captured before merging so checkDeletedFolders can diff the old tree against the new
            // one.
            ObjectId oldHeadTree = git.getRepository().resolve("HEAD^{tree}"); // before merging
    
            if (!isStandardMode()) {
    
                Status status = lastStatus();
                if (!status.isClean()) {
                    // Dirty changes are stashed only outside standard mode. The timestamp keeps
                    // the name unique per attempt, e.g. "Merge_origin/dev_<millis>".
                    stashName = "Merge_" + branch + "_" + System.currentTimeMillis();
                    stashCreate(stashName);
                }
    
            }
    
            updateUserEmail();
            String remoteBranch = branch;
            MergeCommand mergeCmd = git.merge().include(git.getRepository().findRef(remoteBranch));
    
            if (pm != null) {
                EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(pm);
                mergeCmd = mergeCmd.setProgressMonitor(gitPm);
            }
    
            // ask for the merge commit message unless the tracked remote branch can simply be fast-forwarded
            if (!StringUtils.equals(branch, this.getRemoteBranch()) || trackingStatus == null
                    || trackingStatus.getAheadCount() > 0) {
                GitCommitAbstractStrategy commitStrategy = getGitRepositoryFactory().getCommitStratey();
                if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
                    commitStrategy.setDefaultComment(Messages.getString("GitHandler.commitMessage.merge", remoteBranch));//$NON-NLS-1$
                    commitStrategy.launchCommitWizard(this, null);
                    String commitMsg = commitStrategy.getCommitMessage();
                    mergeCmd.setMessage(commitMsg);
                }
            }
            
            MergeResult mergeResult = null;            
            try {
                mergeResult = mergeCmd.call();
                
            } catch (CheckoutConflictException e) {
                
                // Headless runs cannot ask the user to commit, so the checkout conflict
                // propagates. In the UI the exception is also rethrown when the user does not
                // commit.
                if (CommonsPlugin.isHeadless()) {
                    throw e;
                }
                
                boolean success = getGitUIContentService().checkAndCommit(this, null, true);
                if (!success) {
                    throw e;
                }
                // Try again to see if user commit the changes which in conflict with incoming changes.
                mergeResult = mergeCmd.call();
            }
                   
            // There are many reasons which can fail merge operation with dirty changes
            if (!mergeResult.getMergeStatus().isSuccessful() 
                    && mergeResult.getFailingPaths() != null 
                    && !mergeResult.getFailingPaths().isEmpty()) {
            
                // Only failures caused by uncommitted local changes lead to a commit prompt; other
                // failing paths go on to pullResult unchanged. The message looks like
                // "FAILED\nDIRTY_WORKTREE:a/b.item".
                Map<String, ResolveMerger.MergeFailureReason> dirtyFailPath = new HashMap<>();
                mergeResult.getFailingPaths().forEach((key, value) -> {
                    if (ResolveMerger.MergeFailureReason.DIRTY_WORKTREE.equals(value)
                            || ResolveMerger.MergeFailureReason.DIRTY_INDEX.equals(value)) {
                        dirtyFailPath.put(key, value);
                    }
                });

                if (!dirtyFailPath.isEmpty()) {
                    StringBuffer messageBuffer = new StringBuffer().
                            append(MergeResult.MergeStatus.FAILED.toString());
                    dirtyFailPath.forEach((key, value) -> {
                        messageBuffer.append("\n").append(value.toString()).append(":").append(key);
                    });
                    if (CommonsPlugin.isHeadless()) {
                        throw new Exception(messageBuffer.toString());
                    }
                    boolean success = getGitUIContentService().checkAndCommit(this, null);
                    if (!success) {
                        throw new Exception(messageBuffer.toString());
                    }
                    // Try again to see if user commit the changes.
                    mergeResult = mergeCmd.call();
                }
            
            }
            
            // mergeResult.getConflicts() != null it will handle delete/modify case finely
            PullResult pullResult = new PullResult(null, "origin", mergeResult);
            // Conflict handling runs first, so any commit it makes is part of the tree that
            // checkDeletedFolders compares.
            pullResult(pullResult);
            checkDeletedFolders(oldHeadTree);
            return mergeResult;
        } finally {
            // Runs on every exit, including the up-to-date shortcut and exceptions. It clears the
            // monitor label, reapplies the stash only if it still exists, and propagates the git
            // configurations.
            if (pm != null) {
                pm.beginTask("", -1); //$NON-NLS-1$
            }
            if (stashName != null && stashExists(stashName)) {
                stashApply(stashName);
            }
            
            updateParentGitConfigs(); // make sure we have the right configurations in all modules
        }
    }

    /**
     * current branch/tag name: branches/master got the remote branch (before a branch was selected: origin/<branch
     * name>)
     */
    public String getRemoteBranch() {
        String remoteBranch = getCurrentBranchName();
        if (remoteBranch.startsWith("branches/")) { //$NON-NLS-1$
            remoteBranch = remoteBranch.substring("branches/".length()); //$NON-NLS-1$
        }
        remoteBranch = "origin/" + remoteBranch;//$NON-NLS-1$
        return remoteBranch;
    }

    /**
     * The Eclipse folder will not be removed if there are ".gitkeep" files deleted. But there is a rule that ".gitkeep"
     * files can only be committed when there are other resource in the folder, so don't restore the deleted folder to
     * prevent creating a empty folder in local.
     * 
     * The folder will be deleted if there are no resources under it.
     */
    private void checkDeletedFolders(ObjectId oldHeadTree) throws Exception {
        ObjectId newHeadTree = git.getRepository().resolve("HEAD^{tree}"); // after merging
        // If the tree did not change, no .gitkeep can have been deleted.
        if (oldHeadTree.equals(newHeadTree)) {
            return;
        }

        ObjectReader reader = git.getRepository().newObjectReader();
        CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
        oldTreeIter.reset(reader, oldHeadTree);
        CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
        newTreeIter.reset(reader, newHeadTree);
        List<DiffEntry> diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();

        List<String> deleteGitKeepFiles = new ArrayList<>();
        for (DiffEntry entry : diffs) {
            if (entry.getChangeType() == DiffEntry.ChangeType.DELETE) {
                String oldPath = entry.getOldPath();
                if (oldPath.endsWith(".gitkeep")) { //$NON-NLS-1$
                    deleteGitKeepFiles.add(oldPath);
                }
            }
        }

        if (!deleteGitKeepFiles.isEmpty()) {
            // Sorted so the files are handled in path order.
            Collections.sort(deleteGitKeepFiles);
            for (String file : deleteGitKeepFiles) {
                try {
                    IPath filePath = new Path(file).removeLastSegments(1);
                    // Example: "proj/.gitkeep" leaves the single segment "proj", which is taken as
                    // a workspace project name and deleted. "proj/a/.gitkeep" leaves "proj/a",
                    // which is handled as a folder.
                    if (filePath.segmentCount() == 1) {
                        ResourcesPlugin.getWorkspace().getRoot().getProject(filePath.toString())
                                .delete(true, new NullProgressMonitor());
                    } else {
                        IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(filePath);
                        removeEmptyFolderInLocal(folder);
                    }
                } catch (Exception e) {
                    // A failure on one path is logged and the remaining paths are still processed.
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Only in local, don't sync with remote repository.
     * 
     * Remove a project or a folder if it's empty in local
     */
    private void removeEmptyFolderInLocal(IContainer current) {
        if (current == null) {
            return;
        }

        // delete folder which has only in local file system; projects are left alone
        if (current.getProject() != current) {

            IPath loc = current.getLocation();
            if (loc != null) {
                File file = loc.toFile();
                if (file.exists() && file.isDirectory()) {
                    String[] list = file.list();
                    // list is null when the directory cannot be read; nothing is deleted in that
                    // case.
                    if (list != null && list.length == 0) {
                        file.delete();
                    }
                }

                IContainer parent = current.getParent();
                removeEmptyFolderInLocal(parent);
            }
        }
    }

    /**
     * For each path, the work-tree file is overwritten with its content from commit's tree. With
     * createCommit, each path is staged and a single commit follows without an explicit message.
     */
    public void mergeCommit(RevCommit commit, Set<String> conflicts, boolean createCommit) throws Exception {
        for (String path : conflicts) {
            TreeWalk treeWalk = TreeWalk.forPath(git.getRepository(), path, commit.getTree());
            ObjectId blodId = treeWalk.getObjectId(0);
            treeWalk.close();
            writeFileContent(path, blodId);
            if (createCommit) {
                git.add().addFilepattern(path).call();
            }
        }
        if (createCommit) {
            git.commit().call();
        }
    }

    private void writeFileContent(String path, ObjectId blodId) throws MissingObjectException, IncorrectObjectTypeException,
            IOException, CoreException {
        writeFileContent(path, blodId, null);
    }

    /**
     * A null modificationStamp keeps the time set by the copy. A zero or negative value is logged
     * as a warning and not applied.
     */
    private void writeFileContent(String path, ObjectId blodId, Long modificationStamp)
            throws MissingObjectException, IncorrectObjectTypeException, IOException, CoreException {
        ObjectLoader objectLoader = git.getRepository().open(blodId, Constants.OBJ_BLOB);
        InputStream inputStream = objectLoader.openStream();
        File f = new File(git.getRepository().getWorkTree(), path);
        File parentFile = f.getParentFile();
        // Missing parent directories are created so paths new to the work tree can be written.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        FilesUtils.copyFile(inputStream, f);
        inputStream.close();
        if (modificationStamp != null) {
            if (modificationStamp <= 0) {
                ExceptionHandler.process(new Exception("timestamp is not correct for path: " + path), Priority.WARN);
            } else {
                f.setLastModified(modificationStamp);
            }
        }
    }

    @Override
    public void delete(String path) {
    }

    @Override
    public void copy(String path, String branchesPath, int index) {
    }

    @Override
    public void move(String source, String target) {
    }

    /**
     * Returns short names, e.g. "refs/heads/feature/x" becomes "feature/x"; the set has no defined
     * order.
     */
    @Override
    public Set<String> getLocalBranchs() throws IOException {
        Repository repo = git.getRepository();
        Map<String, Ref> localBranches = repo.getRefDatabase().getRefs("refs/heads/"); //$NON-NLS-1$
        Set<String> set = new HashSet<String>();
        Collection<Ref> collection = localBranches.values();
        for (Ref ref : collection) {
            set.add(ref.getName().substring("refs/heads/".length())); //$NON-NLS-1$
        }
        return set;
    }

    /**
     * "origin/main" comes first, then "origin/master", whatever order the refs arrive in. Other
     * remote branches follow in map order, and tags come last with their "tags/" prefix kept, e.g.
     * "refs/tags/v1" becomes "tags/v1".
     */
    @Override
    public List<String> getRemoteBranchs() throws Exception {
        Repository repo = git.getRepository();
        Map<String, Ref> remoteBranches = repo.getRefDatabase().getRefs("refs/remotes/"); //$NON-NLS-1$
        Map<String, Ref> tags = repo.getRefDatabase().getRefs("refs/tags/"); //$NON-NLS-1$
        List<String> list = new ArrayList<String>();
        for (Ref ref : remoteBranches.values()) {
            String refName = ref.getName();
            if (refName.startsWith("refs/remotes/")) { //$NON-NLS-1$
                refName = refName.substring("refs/remotes/".length()); //$NON-NLS-1$
                // Inserting at 0 also pushes an earlier "origin/master" behind it.
                if (refName.equals("origin/main")) {//$NON-NLS-1$
                    list.add(0, refName);
                } else if (refName.equals("origin/master")) {//$NON-NLS-1$
                    // 1 because should be after origin/main
                    if (list.contains("origin/main")) {
                        list.add(1, refName);
                    } else {
                        list.add(0, refName);
                    }
                } else {
                    list.add(refName);
                }
            }
        }
        for (Ref ref : tags.values()) {
            list.add(ref.getName().substring("refs/".length())); //$NON-NLS-1$
        }
        return list;
    }

    /**
     * Uses the same ordering as getRemoteBranchs but leaves out tags.
     */
    public List<String> getRemoteBranchsWithoutTags() throws Exception {
        Repository repo = git.getRepository();
        Map<String, Ref> remoteBranches = repo.getRefDatabase().getRefs("refs/remotes/"); //$NON-NLS-1$
        repo.getRefDatabase().getRefs("refs/tags/"); //$NON-NLS-1$
        List<String> list = new ArrayList<String>();
        for (Ref ref : remoteBranches.values()) {
            String refName = ref.getName();
            if (!refName.startsWith("refs/remotes/")) { //$NON-NLS-1$
                continue;
            }
            String name = refName.substring("refs/remotes/".length()); //$NON-NLS-1$

            if ("origin/main".equals(name)) {//$NON-NLS-1$
                list.add(0, name);
            } else if ("origin/master".equals(name)) {//$NON-NLS-1$
                // 1 because should be after origin/main
                if (list.contains("origin/main")) {
                    list.add(1, name);
                } else {
                    list.add(0, name);
                }
            } else {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Returns a mixed list. Bare "main" and "master" strings come first, with main ahead of
     * master. Next is the "branches" entry, holding "branches/<name>" for every other origin
     * branch, and last the "tags" entry, holding "tags/<name>". Only refs under origin are
     * included.
     */
    public List<Object> getBranchsfromRepository(Project project) throws Exception {
        project.getEmfProject().getUrl();

        Repository repo = getRepository(getRepositoryPathFromUrl(project.getEmfProject()) + File.separator + ".git",
                GITUtil.getCurrentBranch(project));
        // Tags are read before updateDeleteRefs and again after it, so the returned tags reflect
        // whatever it changed.
        Map<String, Ref> tagsOld = repo.getRefDatabase().getRefs("refs/tags/"); //$NON-NLS-1$
        updateDeleteRefs(project, tagsOld);
        Map<String, Ref> branches = repo.getRefDatabase().getRefs("refs/remotes/"); //$NON-NLS-1$
        Map<String, Ref> tagsNew = repo.getRefDatabase().getRefs("refs/tags/"); //$NON-NLS-1$

        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<Object> list = new ArrayList<Object>();
        List<String> branchNames = new ArrayList<String>();
        List<String> tagNames = new ArrayList<String>();
        String branchPrefix = "refs/remotes/origin/"; //$NON-NLS-1$
        for (Ref ref : branches.values()) {
            String refName = ref.getName();
            if (!refName.contains(branchPrefix)) {
                continue;
            }
            String branchName = refName.substring(branchPrefix.length());
            if ("main".equals(branchName)) { //$NON-NLS-1$
                list.add(0, branchName);
            } else if ("master".equals(branchName)) { //$NON-NLS-1$
                int index = 0;
                // 1 because should be after origin/main
                if (list.contains("main")) {
                    index = 1;
                }
                list.add(index, branchName);
            } else {
                branchNames.add("branches/" + branchName); //$NON-NLS-1$
            }
        }

        for (Ref ref : tagsNew.values()) {
            String refName = ref.getName();
            if (!refName.contains("refs/tags/")) { //$NON-NLS-1$
                continue;
            }
            tagNames.add("tags/" + refName.substring("refs/tags/".length())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        map.put("branches", branchNames); //$NON-NLS-1$
        map.put("tags", tagNames); //$NON-NLS-1$

        // Two passes fix the order as branches then tags, because HashMap iteration order is not
        // defined.
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            if (entry.getKey().equals("branches")) { //$NON-NLS-1$
                list.add(entry);
            }
        }

        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            if (entry.getKey().equals("tags")) { //$NON-NLS-1$
                list.add(entry);
            }
        }
        return list;
    }
}

package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.egit.core.internal.signing.GpgSetup;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.DeleteTagCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.TagCommand;
import org.eclipse.jgit.api.errors.CannotDeleteCurrentBranchException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.api.errors.NotMergedException;
import org.eclipse.jgit.api.errors.RefAlreadyExistsException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.GpgConfig;
import org.eclipse.jgit.lib.GpgObjectSigner;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.jgit.util.FS;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.core.CorePlugin;
import org.talend.core.model.general.Project;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.json.JSONException;

public class GitHandler extends RemoteHandler {

    /**
     * JGit reads transport timeouts in seconds, so this is 10000 s, about 2.8 hours. The field is
     * static and not final, so a change applies to every handler.
     */
    public static int TIMEOUT = 10000;

    protected CredentialsProvider credentialProvider;

    protected Git git;

    private File baseGitRepositoryPath;

    protected IGITUIContentService gitUIContentService;

    // set once a push has succeeded with the current credentials
    public boolean passwordValidOnce = false;

    // only print the thread dumps for debugging.
    private boolean printDeleteTagStacktrace = Boolean.getBoolean("talend.studio.git.deleteTag.printStacktrace"); //$NON-NLS-1$

    /**
     * Throwables are rethrown unchanged after the optional thread dumps. The config sync only runs
     * when the delete succeeded.
     */
    private void deleteLocalTags(Map<String, Ref> tags) throws GitAPIException {
        List<String> list = new ArrayList<String>();
        for (Ref tag : tags.values()) {
            list.add(tag.getName());
        }
        String beforeExecutingThreadDump = null;
        try {
            DeleteTagCommand deleteTagCmd = git.tagDelete()
                    .setTags(list.toArray(new String[] {}));
            // The dumps are taken only when the system property
            // talend.studio.git.deleteTag.printStacktrace is "true".
            if (printDeleteTagStacktrace) {
                beforeExecutingThreadDump = CorePlugin.threadDump("Before executing deleting tags"); //$NON-NLS-1$
            }
            deleteTagCmd.call();
        } catch (Throwable e) {
            if (printDeleteTagStacktrace) {
                String afterExecutedThreadDump = CorePlugin.threadDump("During executing deleting tags"); //$NON-NLS-1$
                ExceptionHandler.log(beforeExecutingThreadDump);
                ExceptionHandler.log(afterExecutedThreadDump);
            }
            throw e;
        }
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);
    }

    public Iterable<PushResult> pushBranch(Project project, String target, final IProgressMonitor monitor)
            throws Exception {

        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        try {
            Iterable<PushResult> pushResults = null;
            // Clears the JVM-wide default authenticator so that only the credentials set on the
            // command are used. The setting is global, so other threads see no authenticator until
            // the finally block restores it, even when the push fails.
            Authenticator.setDefault(null);
            PushCommand pushCmd = git.push();
            String refTarget = target;
            // A tag with the same short name would make the bare name ambiguous, so the branch is
            // pushed under its full refs/heads/ name instead.
            if (getLocalTags().containsKey(target)) {
                refTarget = "refs/heads/" + target; //$NON-NLS-1$
            }
            BranchConfig branchConfig = new BranchConfig(getRepository().getConfig(), refTarget);
            String trackingBranch = branchConfig.getTrackingBranch();
            if (monitor != null) {
                EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(monitor);
                pushCmd = pushCmd.setProgressMonitor(gitPm);
            }
            if (trackingBranch != null) {
                // Assumes the upstream lives under the remote named origin, e.g.
                // "refs/remotes/origin/dev" becomes "dev" and the refspec is "dev:dev".
                trackingBranch = trackingBranch.substring("refs/remotes/origin/".length()); //$NON-NLS-1$
                RefSpec refSpec = new RefSpec(refTarget + ":" + trackingBranch); //$NON-NLS-1$
                pushCmd.setRefSpecs(refSpec);
                setCredential(pushCmd);
                pushCmd.setTimeout(TIMEOUT);
                pushResults = pushCmd.call();
            } else {
                RefSpec refSpec = new RefSpec(refTarget + ":" + refTarget); //$NON-NLS-1$
                pushCmd.setRefSpecs(refSpec);
                setCredential(pushCmd);
                pushCmd.setTimeout(TIMEOUT);
                pushResults = pushCmd.call();
                // After the first push of a branch with no upstream, the local branch is recreated
                // with force at the pushed remote ref and made to track it, so the next push takes
                // the tracking path above. Here refTarget equals target because no tag of that
                // name exists.
                if (!getLocalTags().containsKey(target)) {
                    /*
                     * re-set tracking branch
                     */
                    git.branchCreate().setName(refTarget).setStartPoint("refs/remotes/origin/" + target) //$NON-NLS-1$
                            .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK).setForce(true)
                            .call();
                }
            }
            return pushResults;
        } finally {
            // Runs on success and on failure, so the authenticator cleared above is always put
            // back.
            Authenticator.setDefault(defaultAuth);
        }
    }

    public Git getGit() {
        return git;
    }

    public String getRepositoryPath() throws Exception {
        return getStoreLocation();
    }

    /**
     * Returns false when the current branch has no upstream. Only unpushed local commits count;
     * being behind the remote is ignored.
     */
    public boolean havePendingCommits() throws Exception {
        BranchTrackingStatus trackingStatus = BranchTrackingStatus.of(git.getRepository(), git.getRepository()
                .getBranch());
        if (trackingStatus == null) {
            return false;
        }
        if (trackingStatus.getAheadCount() > 0) {
            return true;
        }

        return false;
    }

    public ObjectId getFileObjectForSepcifiedCommit(String filePath, RevCommit revCommit) throws Exception {
        TreeWalk treeWalk = null;
        try {
            final Repository repository = git.getRepository();
            final RevTree revTree = revCommit.getTree();
            treeWalk = TreeWalk.forPath(repository, filePath, revTree);
            // forPath gives null when the path is not in the tree, so a missing file yields null
            // rather than an exception.
            if (treeWalk == null) {
                return null;
            }
            return treeWalk.getObjectId(0);
        } finally {
            if (treeWalk != null) {
                treeWalk.close();
            }
        }

    }

    /**
     * The revision must resolve to a commit, because parseCommit rejects trees, blobs and unknown
     * ids.
     */
    public ObjectId getFileObjectForSpecifiedRevision(String filePath, String revision) throws Exception {
        RevWalk revWalk = null;
        try {
            Repository repository = git.getRepository();
            ObjectId revObjectId = repository.resolve(revision);
            revWalk = new RevWalk(repository);
            final RevCommit revCommit = revWalk.parseCommit(revObjectId);

            ObjectId fileObject = getFileObjectForSepcifiedCommit(filePath, revCommit);

            return fileObject;
        } finally {
            if (revWalk != null) {
                revWalk.close();
            }
        }
    }

    /**
     * Loads the whole object into memory. For large blobs the stream variant below avoids that.
     */
    public byte[] getContentBytesForObjectId(ObjectId blobId) throws Exception {
        final Repository repository = git.getRepository();
        ObjectLoader objLoader = repository.open(blobId);

        return objLoader.getBytes();
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public ObjectStream getContentStreamForObjectId(ObjectId blobId) throws Exception {
        final Repository repository = git.getRepository();
        ObjectLoader objLoader = repository.open(blobId);

        return objLoader.openStream();
    }

    /**
     * blobId is parsed as a commit, not a blob. Streams in the returned map are open and owned by
     * the caller. Requested paths that are absent or fail to open are simply missing from the map.
     */
    public Map<String, ObjectStream> getContentStreamsFor(IProgressMonitor monitor, ObjectId blobId,
            List<String> filePaths) throws Exception {
        Map<String, ObjectStream> streamsMap = new HashMap<String, ObjectStream>();
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        RevWalk revWalk = null;
        TreeWalk treeWalk = null;
        try {
            Repository repository = getRepository();
            revWalk = new RevWalk(repository);

            final RevCommit revCommit = revWalk.parseCommit(blobId);

            treeWalk = new TreeWalk(repository);
            treeWalk.addTree(revCommit.getTree());

            TreeFilter treeFilter = null;
            // OrTreeFilter needs at least two filters, so a single path must use PathFilter
            // directly. An empty list still reaches OrTreeFilter and fails there.
            if (filePaths.size() != 1) {
                Collection<TreeFilter> treeFilters = new ArrayList<TreeFilter>(filePaths.size());
                for (String filePath : filePaths) {
                    treeFilters.add(PathFilter.create(filePath));
                }
                treeFilter = OrTreeFilter.create(treeFilters);
            } else { // only one, don't need to create OrTreeFilter, faster.
                treeFilter = PathFilter.create(filePaths.get(0));
            }
            treeWalk.setFilter(treeFilter);
            treeWalk.setRecursive(true);
            while (treeWalk.next()) {
                // monitor is never null here because it was replaced by a NullProgressMonitor
                // above. Cancelling drops any streams already opened in the map.
                if (monitor != null && monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                try {
                    String pathString = treeWalk.getPathString();
                    // PathFilter also matches everything below a directory of that name, so only
                    // exact paths are kept.
                    if (!filePaths.contains(pathString)) { // double check to make sure.
                        continue;
                    }
                    ObjectId objectId = treeWalk.getObjectId(0);
                    if (objectId != null && !ObjectId.zeroId().equals(objectId)) {
                        ObjectLoader objLoader = repository.open(objectId);
                        if (objLoader != null) {
                            ObjectStream stream = objLoader.openStream();
                            if (stream != null) {
                                streamsMap.put(pathString, stream);
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore and try continue.
                    ExceptionHandler.process(e);
                }
            }
            return streamsMap;
        } finally {
            if (revWalk != null) {
                revWalk.close();
            }
            if (treeWalk != null) {
                treeWalk.close();
            }
        }
    }

    @Deprecated
    public void createNewBranch(String sourceName, String targetName) throws RefAlreadyExistsException,
            RefNotFoundException, InvalidRefNameException, GitAPIException, PersistenceException, RevisionSyntaxException,
            AmbiguousObjectException, IncorrectObjectTypeException, IOException {
        createNewBranch(sourceName, targetName, true);
    }

    public void createNewBranch(String sourceName, String targetName, boolean track) throws RefAlreadyExistsException,
            RefNotFoundException, InvalidRefNameException, GitAPIException, PersistenceException, RevisionSyntaxException,
            AmbiguousObjectException, IncorrectObjectTypeException, IOException {

        // The name is checked against local branches only. A duplicate shows an error box and then
        // aborts with PersistenceException.
        Set<String> set = getLocalBranchs();

        if (set.contains(targetName)) {
            gitUIContentService.throwErrorMessageBox(Messages.getString("GitHandler.Branch_Name_Existed")); //$NON-NLS-1$
            throw new PersistenceException(Messages.getString("GitHandler.Exception.NewBranch_Failed")); //$NON-NLS-1$
        }

        if (track) {
            if (sourceName != null) {
                git.branchCreate().setName(targetName).setStartPoint(sourceName).call();
            } else {
                git.branchCreate().setName(targetName).call();
            }
        } else {
            if (sourceName != null) {
                git.branchCreate().setName(targetName).setStartPoint(sourceName)
                        .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.NOTRACK).call();
            } else {
                git.branchCreate().setName(targetName).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.NOTRACK)
                        .call();
            }
        }
        // remember the object id of the new branch
        AnyObjectId id = git.getRepository().resolve("refs/heads/" + targetName); //$NON-NLS-1$
        saveNewCreateBranchObjectId(getCurrentProject(), targetName, id);
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);
    }

    /**
     * Unlike the overload above, there is no duplicate check and no error box here. JGit itself
     * rejects an existing name.
     */
    public void createNewBranch(RevCommit sourceCommit, String targetName, boolean track) throws Exception {
        CreateBranchCommand cmd = git.branchCreate().setName(targetName).setStartPoint(sourceCommit);
        if (!track) {
            cmd.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.NOTRACK);
        }
        cmd.call();
        // remember the object id of the new branch
        AnyObjectId id = git.getRepository().resolve("refs/heads/" + targetName); //$NON-NLS-1$
        saveNewCreateBranchObjectId(getCurrentProject(), targetName, id);
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);
    }

    protected Project getCurrentProject() {
        return ProjectManager.getInstance().getCurrentProject();
    }

    public void createNewTag(String sourceName, String targetName, boolean forceUpdate,
            final IProgressMonitor monitor) throws Exception {
        // no tag message mean to be lightweight so not create tag object.
        createNewTag(sourceName, targetName, null, forceUpdate, monitor);
    }

    public void createNewTag(String sourceName, String targetName, String tagMessage, boolean forceUpdate,
            final IProgressMonitor monitor) throws Exception {
        Map<String, Ref> localTagMap = getLocalTags();

        // With forceUpdate the duplicate check is skipped, and both the local and the remote tag
        // are overwritten.
        if (!forceUpdate && localTagMap.keySet().contains(targetName)) {
            gitUIContentService.throwErrorMessageBox(Messages.getString("GitHandler.Tag_Name_Existed")); //$NON-NLS-1$
            throw new PersistenceException(Messages.getString("GitHandler.Exception.NewTag_Failed")); //$NON-NLS-1$
        }
        // findRef gives null for an unknown name. getRevision then returns null instead of
        // throwing.
        Ref ref = git.getRepository().findRef(sourceName);

        TagCommand tagCommand = git.tag();

        // sign the tag if we have config tag.gpgsign = true and also user.signingkey
        tagCommand.setCredentialsProvider(getCredentialProvider());
        GpgConfig cfg = new GpgConfig(git.getRepository().getConfig());
        // Signing happens only when tag.gpgsign is set. If no signing key is configured, the tag
        // is created unsigned and a warning is logged.
        if (cfg.isSignAllTags()) {
            if (StringUtils.isEmpty(cfg.getSigningKey())) {
                tagCommand.setSigned(false);
                CommonExceptionHandler.warn("tag.gpgsign is true while no user.signingkey found! Skip signing tag");
            } else {
                tagCommand.setGpgConfig(cfg);
                tagCommand.setSigned(cfg.isSignAllTags());
                // The cast goes through Object because the declared return type is not
                // GpgObjectSigner. A signer of another type fails here at runtime.
                tagCommand.setGpgSigner((GpgObjectSigner) (Object) GpgSetup.getDefault());
            }
        }

        tagCommand.setName(targetName);
        tagCommand.setObjectId(getRevision(git, ref));
        tagCommand.setForceUpdate(forceUpdate);
        // A null or empty message leaves a lightweight tag, so no tag object is written.
        if (!StringUtils.isEmpty(tagMessage)) {
            tagCommand.setAnnotated(true);
            tagCommand.setMessage(tagMessage);
        }

        tagCommand.call();

        // The local tag and the synced config are kept even if the push below fails or is
        // rejected.
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);

        Iterable<PushResult> pushResults = pushTag(git, targetName, true, forceUpdate, monitor);
        Iterator<PushResult> pushResultsIter = pushResults.iterator();
        String message = null;
        // Only the last rejected status is kept. Any rejection turns into an IOException, while
        // the tag already exists locally.
        while (pushResultsIter.hasNext()) {
            final PushResult pushResult = pushResultsIter.next();
            if (pushResult == null) {
                continue;
            }
            Collection<RemoteRefUpdate> remoteUpdates = pushResult.getRemoteUpdates();
            for (RemoteRefUpdate remoteUpdate : remoteUpdates) {
                if (remoteUpdate == null) {
                    continue;
                }
                final RemoteRefUpdate.Status status = remoteUpdate.getStatus();
                switch (status) {
                case REJECTED_NONFASTFORWARD:
                case REJECTED_REMOTE_CHANGED:
                    message = status.toString();
                    continue;
                case REJECTED_OTHER_REASON:
                    message = status.toString();
                    continue;
                default:
                    break;
                }
            }
        }
        if (message != null && message.length() > 0) {
            throw new IOException(message);
        }
    }

    /**
     * isNewTag false pushes an empty source, which deletes refName on the remote. The only caller
     * here passes true.
     */
    private Iterable<PushResult> pushTag(Git git, String refName, boolean isNewTag, boolean forceUpdate,
            final IProgressMonitor monitor) throws GitAPIException, JSONException {

        Iterable<PushResult> pushResults = null;

        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        try {
            if (monitor != null) {
                monitor.beginTask(Messages.getString("GitHandler.pushDirrectly", getGitServerUrlFormatted()), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            }
            Authenticator.setDefault(null);
            PushCommand pushCmd = git.push();
            if (monitor != null) {
                EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(monitor);
                pushCmd = pushCmd.setProgressMonitor(gitPm);
            }

            RefSpec refSpec = null;
            if (isNewTag) {
                refSpec = new RefSpec(refName + ":" + refName); //$NON-NLS-1$
            } else {
                // empty source: delete the remote ref
                refSpec = new RefSpec().setSource(null).setDestination(refName);
            }
            pushCmd.setForce(forceUpdate);
            pushCmd.setRefSpecs(refSpec);
            setCredential(pushCmd);
            pushCmd.setTimeout(TIMEOUT);

            // In the UI a failed push is logged and retried once, and an error from the retry
            // propagates. Headless mode rethrows the first error at once.
            try {
                pushResults = pushCmd.call();
                passwordValidOnce = true;
            } catch (Exception e) {
                if (CommonsPlugin.isHeadless()) {
                    throw e;
                }
                ExceptionHandler.process(e);
                // remove password when wrong password is provided.
                if (!passwordValidOnce) {
                    credentialProvider.reset(null);
                }
                pushResults = pushCmd.call();
            }
        } finally {
            Authenticator.setDefault(defaultAuth);
            if (monitor != null) {
                // Resets the task and subtask labels so the monitor no longer shows the push
                // message.
                monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                monitor.subTask(""); //$NON-NLS-1$
            }
        }
        return pushResults;
    }

    /**
     * Any failure, including a null ref, returns null. The walk is closed on both paths.
     */
    private RevObject getRevision(Git git, Ref ref) {
        RevWalk revWalk = new RevWalk(git.getRepository());
        RevObject tag = null;
        try {
            tag = revWalk.parseAny(ref.getObjectId());
        } catch (Exception e) {
            // ignore
            revWalk.close();
            return null;
        }

        revWalk.close();
        return tag;
    }

    public void deleteBranch(final String branch) throws NotMergedException, CannotDeleteCurrentBranchException,
            GitAPIException, PersistenceException {
        // Force deletes even unmerged branches. The order is: remove the stored creation id, sync
        // the config, then remove the branch folders.
        git.branchDelete().setBranchNames(branch).setForce(true).call();
        // sync the delete of the branch
        Project project = getCurrentProject();
        saveNewCreateBranchObjectId(project, branch, null);
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);
        cleanFilesForBranch(branch);
    }

    /**
     * This method clean the files for git repositories under the workspace and also git directory for the specified
     * branch.
     */
    protected void cleanFilesForBranch(String branch) {
        String formatedBranchName = ProjectManager.getInstance().getFormatedBranchName(branch);
        try {
            // 1) clean the files under the workspace for this branch
            String branchWorkTreePath = getRepositoryPath() + "/" + formatedBranchName; //$NON-NLS-1$
            File branchWorkTreeFolder = new File(branchWorkTreePath);
            if (branchWorkTreeFolder.exists()) {
                FilesUtils.emptyFolder(branchWorkTreeFolder);
                branchWorkTreeFolder.delete();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // Each cleanup step has its own try, so a failure in the work tree step does not skip the
        // git folder step. Errors are logged, never thrown.
        try {
            // 2) clean the files under the git repositories and for the specified branch
            File baseRepDir = RepositoryCache.FileKey.lenient(new File(getRepositoryPath()), FS.DETECTED)
                    .getFile();
            File gitRepDirForBranch = new File(getTalendGitRepFolderForBranch(baseRepDir.getCanonicalPath(),
                    formatedBranchName));
            if (gitRepDirForBranch.exists()) {
                FilesUtils.emptyFolder(gitRepDirForBranch);
                gitRepDirForBranch.delete();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

    }

    public AnyObjectId getNewCreateBranchObjectId(Project project, String branchName) throws PersistenceException {
        String projectLocation = getProjectLocation(project);
        String projectTechLabel = project.getTechnicalLabel();
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        String newCreatedBranchObjectId = prefManipulator.getNewCreateBranchObjectId(projectLocation, projectTechLabel,
                branchName);
        // A null or empty preference means no id was recorded. A malformed value makes fromString
        // throw, because it needs exactly 40 hex digits.
        if (newCreatedBranchObjectId != null && !"".equals(newCreatedBranchObjectId)) { //$NON-NLS-1$
            return ObjectId.fromString(newCreatedBranchObjectId);
        }
        return null;
    }
}

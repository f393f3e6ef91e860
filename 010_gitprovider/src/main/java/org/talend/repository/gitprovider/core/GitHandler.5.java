package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RemoteSetUrlCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.TagOpt;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.SystemReader;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.core.CorePlugin;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.json.JSONException;

public class GitHandler extends RemoteHandler {

    public static int TIMEOUT = 10 * 1000; // 10s

    /**
     * The git instance
     */
    protected Git git;

    /**
     * GIT UI content service
     */
    protected IGITUIContentService gitUIContentService;

    protected CredentialsProvider credentialProvider;

    private GitInfoResolver gitInfo;

    private File baseGitRepositoryPath;

    /**
     * Volatile because it is read by updateDeleteRefs, which may run on a different thread from
     * the one that sets it.
     */
    public volatile boolean hasUnmergedPath = false;

    public boolean passwordValidOnce = false;

    private boolean isOpened = false;

    /**
     * Read once per handler from a system property; it enables thread dumps around the tag fetch.
     */
    private boolean printDeleteTagStacktrace = Boolean.getBoolean("talend.studio.git.deleteTag.printStacktrace"); //$NON-NLS-1$

    protected FetchResult fetch(Git iGit, IProgressMonitor pm) throws Exception {
        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        try {
            if (pm != null) {
                pm.beginTask(Messages.getString("GitHandler.fetch", getGitServerUrlFormatted()), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            }
            // reset authenticator during the remote call
            Authenticator.setDefault(null);

            FetchCommand fetchCmd = iGit.fetch().setTimeout(TIMEOUT).setTagOpt(TagOpt.FETCH_TAGS)
                    .setRemoveDeletedRefs(true).setRemote("origin"); //$NON-NLS-1$

            if (pm != null) {
                EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(pm);
                fetchCmd = fetchCmd.setProgressMonitor(gitPm);
            }
            setCredential(fetchCmd);

            FetchResult fetchResult = null;
            try {
                fetchResult = fetchCmd.call();
                passwordValidOnce = true;
            } catch (TransportException ex) {
                if (CommonsPlugin.isHeadless()) {
                    throw ex;
                } else {
                    ExceptionHandler.process(ex);
                }
                // Credentials are cleared only if no remote call has ever succeeded with this
                // handler, so a passing network error does not discard a password that once
                // worked.
                if (!passwordValidOnce) { // no valid password used yet
                    credentialProvider.reset(null);
                }

                fetchResult = fetchCmd.call();
            }
            // The sync runs on a new thread, so fetch returns before the parent git configuration
            // is up to date.
            updateParentGitConfigs();
            return fetchResult;
        } finally {
            Authenticator.setDefault(defaultAuth);
            if (pm != null) {
                // Clears the task and subtask labels so the monitor does not keep showing the
                // fetch text after it ends.
                pm.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                pm.subTask(""); //$NON-NLS-1$
            }
        }
    }

    protected void updateParentGitConfigs() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
            }

        }, "Synchronise git configuration").start(); //$NON-NLS-1$
    }

    public void stashDelete(String stashMessage) throws GitAPIException {
        int index = getStashIndex(stashMessage);
        // getStashIndex gives a negative index when no stash has this message, so dropping a
        // missing stash does nothing.
        if (index >= 0) {
            git.stashDrop().setStashRef(index).call();
        }
    }

    public boolean stashExists(String stashMessage) throws Exception {
        int index = getStashIndex(stashMessage);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    @Deprecated
    private void checkout(String branch) throws Exception {
        CheckoutCommand coCmd = git.checkout();
        // Example: "tags/v1" checks out refs/tags/v1, fetching first only if that tag is not known
        // locally.
        if (branch.startsWith("tags/")) {//$NON-NLS-1$
            String tag = branch.substring("tags/".length());//$NON-NLS-1$
            if (git.getRepository().getAllRefs().get("refs/tags/" + tag) == null) { //$NON-NLS-1$
                fetch(git, null);
            }
            if (branch.equals(git.getRepository().getBranch())) {
                return;
            }
            File file = git.getRepository().getWorkTree();
            // A hard reset before checkout throws away uncommitted edits; the stash for this
            // repository is reapplied afterwards.
            if (file.list().length == 0 || !status().isClean()) {
                git.reset().setMode(ResetType.HARD).call();
            }
            coCmd.setName("refs/tags/" + tag).call(); //$NON-NLS-1$
            // stash
            String stashKey = getStashKey(git.getRepository());
            if (stashExists(stashKey)) {
                stashApply(stashKey);
            }
        } else {
            String newBranch = branch;
            // Example: "branches/dev" gives local branch "dev" tracking "origin/dev".
            if (branch.startsWith("branches/")) {//$NON-NLS-1$
                newBranch = branch.substring("branches/".length());//$NON-NLS-1$
            }
            String remoteBranch = "origin/" + newBranch; //$NON-NLS-1$

            // A missing local branch is created from the remote only in normal mode, after a
            // fetch.
            if (git.getRepository().getAllRefs().get("refs/heads/" + newBranch) == null //$NON-NLS-1$
                    && getMode() == RemoteHandler.NORMAL_MODE) {
                fetch(git, null);
                createNewBranch(remoteBranch, newBranch);
            }
            File file = git.getRepository().getWorkTree();
            boolean resetDone = false;
            if (file.list().length == 0) {
                resetDone = true;
                git.reset().setMode(ResetType.HARD).call();
            }
            if (!newBranch.equals(git.getRepository().getBranch())) {
                if (!resetDone && !status().isClean()) {
                    git.reset().setMode(ResetType.HARD).call();
                }

                if (getMode() == RemoteHandler.NORMAL_MODE) {
                    coCmd.setName(newBranch).setStartPoint(remoteBranch).call(); // checkout
                } else {
                    coCmd.setName(newBranch).setForceRefUpdate(true).call(); // checkout
                }
            }

            // stash
            String stashKey = getStashKey(git.getRepository());
            if (stashExists(stashKey)) {
                stashApply(stashKey);
            }
        }
    }

    /**
     * Null until the git instance is initialised.
     */
    public Repository getRepository() throws JSONException, URISyntaxException, IOException {
        Repository existingRepo = null;
        if (git != null) {
            existingRepo = git.getRepository();
        }
        return existingRepo;
    }

    @Deprecated
    public Repository getRepository(Project project) throws Exception {
        Repository existingRepo = null;
        String repositoryPath = getRepositoryPathFromUrl(project.getEmfProject());
        File repository = new File(repositoryPath + File.separator + ".git");//$NON-NLS-1$
        if (repository.exists()) {
            existingRepo = getRepository(repository.getCanonicalPath(), GITUtil.getCurrentBranch(project));
        }
        return existingRepo;
    }

    /**
     * Idempotent once opened. isOpened is set only at the very end, so a failure at any step
     * leaves the handler closed and a later call starts over.
     */
    public GitHandler open() throws Exception {
        if (isOpened) {
            return this;
        }
        if (this.getCurrentBranchName() == null || this.getCurrentBranchName().trim().isEmpty()) {
            throw new Exception(Messages.getString("GitHandler.Exception.open.branchNameEmpty")); //$NON-NLS-1$
        }
        File repo = getBaseRepositoryPath();
        if (!repo.exists()) {
            throw new Exception(Messages.getString("GitHandler.Exception.open.repositoryNotExist")); //$NON-NLS-1$
        }
        if (git == null) {
            initGitHandler(getCurrentBranchName());
        }

        // add the default .gitignore file on the project
        prepareIgnoreFile();

        // make sure that before try to check out the branch, that it is in a good state
        this.prepareOpen();

        // make sure the remote URL matches the configured server
        adjustRemoteUrl();

        // The clone is made with no checkout, so right after cloning the work tree is empty and
        // the hard reset below fills it from the checked-out branch.
        checkoutBranch(git, getCurrentBranchName()); // checkout
        if (isWorktreeEmpty()) {
            git.reset().setMode(ResetType.HARD).call();
        }

        // In read-only mode saved stashes are left alone, so local changes are never reapplied
        // there.
        if (getMode() != RemoteHandler.READONLY_MODE) {
            String stashName = getStashKey(git.getRepository());
            if (stashExists(stashName)) {
                stashApply(stashName);
            }
        }
        // Unlike fetch, this sync runs on the calling thread, so open returns with the
        // configurations already synchronised.
        syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
        isOpened = true;
        return this;
    }

    private void prepareIgnoreFile() throws IOException {
        final Project currentProject = getCurrentProject();
        IProject eclipseProject = GITUtil.getEclipseProject(currentProject);
        if (eclipseProject == null || !eclipseProject.exists()) {
            return;
        }
        try {
            eclipseProject.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            IFile ignoreFile = eclipseProject.getFile(".gitignore"); //$NON-NLS-1$
            if (!ignoreFile.exists() || needChange(new File(ignoreFile.getLocationURI()))) {
                GITUtil.createGitIgnoreFile(eclipseProject, true);
            }
        } catch (CoreException e) {
            ExceptionHandler.log(e.getMessage());
        }

    }

    /**
     * True when any required ignore entry is missing or the file cannot be read. Lines are
     * compared whole and exactly, so an entry with trailing spaces counts as missing.
     */
    private boolean needChange(File ignoreFile) {
        try (FileReader reader = new FileReader(ignoreFile);) {
            List<String> lines = IOUtils.readLines(reader);
            List<String> gitIgnores = GITUtil.getGitIgnores();
            return !lines.containsAll(gitIgnores);
        } catch (IOException e) {
            ExceptionHandler.log(e.getMessage());
        }
        return true;
    }

    /**
     * Makes sure the repository is in a usable state before the branch is checked out: resets it when it is not on
     * the expected branch, when the local branch is missing, or commits the pending changes otherwise.
     *
     * @throws Exception
     */
    protected void prepareOpen() throws Exception {
        // git already is initialized

        String gitBranch = git.getRepository().getBranch();

        String currentCleanBranchName = ProjectManager.getCleanBranchName(getCurrentBranchName());
        // A hard reset discards uncommitted changes. It happens when HEAD is on another branch or
        // unresolved, or when master/main has an empty work tree, which is the state a fresh
        // no-checkout clone is in.
        if ((gitBranch == null || !gitBranch.equals(currentCleanBranchName))
                || (("master".equals(gitBranch) || "main".equals(gitBranch)) //$NON-NLS-1$ //$NON-NLS-2$
                        && isWorktreeEmpty())) {
            git.reset().setMode(ResetType.HARD).call();
        } else if (!getLocalBranchs().contains(currentCleanBranchName)) {
            CommonExceptionHandler.warn(Messages.getString("GitHandler.open.branchNotFound", currentCleanBranchName)); //$NON-NLS-1$
            String refBranch = null;
            String remoteBranch = getRemoteBranch();
            if (getRemoteBranchs().contains(remoteBranch)) {
                refBranch = remoteBranch;
            }
            if (isStandardMode()) {
                git.reset().setMode(ResetType.HARD).call();
            } else {
                git.reset().setMode(ResetType.HARD).setRef(refBranch).call();
            }
        } else if (CommonsPlugin.isHeadless()) {
            git.reset().setMode(ResetCommand.ResetType.HARD).call();
        } else {
            boolean useCommitManualMode = false;
            GitRepositoryFactory gitRepositoryFactory = getGitRepositoryFactory();
            if (gitRepositoryFactory != null) {
                GitCommitAbstractStrategy commitStrategy = gitRepositoryFactory.getCommitStratey();
                if (commitStrategy != null) {
                    useCommitManualMode = commitStrategy.useManualCommit();
                }
            }
            // Outside manual-commit mode pending changes are committed automatically, and a failed
            // commit aborts open.
            if (!useCommitManualMode) {
                boolean succeed = gitUIContentService.checkAndCommit(this,
                        Messages.getString("GitHandler.hasUncommittedFiles.autoCommitComment"));
                if (!succeed) {
                    throw new Exception(Messages.getString("GitHandler.hasUncommittedFiles.commitFailed"));
                }
            }
        }
    }

    /**
     * The remote is rewritten when origin has no URI, when any of its URIs differs from the
     * configured server, or when the comparison throws.
     */
    private void adjustRemoteUrl() throws Exception {
        URIish remoteUri = new URIish(gitInfo.getGitServerFormatted());

        StoredConfig config = (StoredConfig) git.getRepository().getConfig();
        RemoteConfig remoteConfig = new RemoteConfig(config, "origin"); //$NON-NLS-1$
        final List<URIish> uris = remoteConfig.getURIs();
        boolean doUpdate = false;
        try {
            if (uris == null || uris.isEmpty()) {
                doUpdate = true;
            } else {
                // One mismatch is enough: with two URIs of which only one matches, the URL is
                // still reset.
                for (URIish uri : uris) {
                    if (!remoteUri.equals(uri)) {
                        doUpdate = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            doUpdate = true;
        }
        if (doUpdate) {
            RemoteSetUrlCommand remoteSetUrlCmd = git.remoteSetUrl();
            remoteSetUrlCmd.setRemoteName("origin"); //$NON-NLS-1$
            remoteSetUrlCmd.setRemoteUri(remoteUri);
            remoteSetUrlCmd.call();
        }
    }

    /**
     * True when the work tree is absent, cannot be listed, or has no entries.
     */
    public boolean isWorktreeEmpty() throws Exception {
        File worktree = git.getRepository().getWorkTree();
        if (worktree.exists()) {
            String[] files = worktree.list();
            if (files != null && files.length > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isOpened() {
        return this.isOpened;
    }

    private File getBaseRepositoryPath() throws Exception {
        return new File(this.getStoreLocation());
    }

    /**
     * The JVM default authenticator is cleared for the clone and restored in the finally, as in
     * fetch.
     */
    public GitHandler clone(Project project, String checkoutFolder, String branch) throws Exception {
        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        Git clonedGit=null;
        try {
            // reset authenticator during the remote call
            Authenticator.setDefault(null);
            CloneCommand cc = getCloneCommand(checkoutFolder, branch);
            // Saves the user's init.defaultbranch and sets it to the requested branch for the
            // clone; the inner finally puts the saved value back, even when the clone fails.
            String defaultbranch_conf = getsetDefaultbranchInGitConfig(branch);
            try {
                clonedGit = cc.call();
                passwordValidOnce = true;
            } catch (TransportException ex) {
                if (CommonsPlugin.isHeadless()) {
                    throw ex;
                } else {
                    ExceptionHandler.process(ex);
                }
                if (!passwordValidOnce) { // no valid password used yet
                    credentialProvider.reset(null);
                }
                try {
                    clonedGit = cc.call();
                } catch (JGitInternalException e) {
                    // do nothing
                }
            } finally {
                setDefaultbranchInGitConfig(defaultbranch_conf);
            }
            initialiseRepository(clonedGit);
            clonedGit.close();
            this.open();
            return this;
        } finally {
            Authenticator.setDefault(defaultAuth);
        }
    }

    /**
     * Returns the previous value, or "" when the user config cannot be read. Only the in-memory
     * user config is changed; nothing here saves it to disk.
     */
    private String getsetDefaultbranchInGitConfig(String setBranch) {
        String defaultbranch_conf = "";
        try {
            defaultbranch_conf = SystemReader.getInstance().getUserConfig().getString("init", //$NON-NLS-1$
                    null, "defaultbranch"); //$NON-NLS-1$
            setDefaultbranchInGitConfig(setBranch);
        } catch (ConfigInvalidException | IOException e) {
            ExceptionHandler.log(e.getMessage());
        }
        return defaultbranch_conf;
    }

    private void setDefaultbranchInGitConfig(String branch) {
        try {
            SystemReader.getInstance().getUserConfig().setString("init", null, //$NON-NLS-1$
                    "defaultbranch", branch); //$NON-NLS-1$
        } catch (ConfigInvalidException | IOException e) {
            ExceptionHandler.log(e.getMessage());
        }
    }

    /**
     * No checkout is done and all branches are cloned; open() later checks out the branch and
     * fills the empty work tree.
     */
    protected CloneCommand getCloneCommand(String checkoutFolder, String branch) throws Exception {
        CloneCommand cc = Git.cloneRepository().setDirectory(new File(checkoutFolder))
                .setURI(getGitServerUrlFormatted()).setNoCheckout(true).setCloneAllBranches(true);
        setCredential(cc);
        cc.setBranch(branch);
        return cc;
    }

    /**
     * A remote with no branches is an empty repository. Headless runs only log it. With a UI, and
     * if the user agrees, an empty .gitignore is committed and pushed so the remote gets a first
     * branch.
     */
    private void initialiseRepository(Git clonedGit) throws Exception {
        List<Ref> remoteBranches = clonedGit.branchList().setListMode(ListBranchCommand.ListMode.REMOTE).call();
        if (remoteBranches == null || remoteBranches.isEmpty()) {
            boolean isCommandline = CommonsPlugin.isHeadless();
            String remoteRepositoryUrl = getGitServerUrlClean();
            ExceptionHandler.log(Messages.getString("GitHandler.clone.initialise.log.isEmpty", isCommandline,
                    remoteRepositoryUrl));
            if (!isCommandline) {
                // 3: question dialog
                boolean userAgreed = gitUIContentService.openMessageDialog(3,
                        Messages.getString("GitHandler.clone.initialise.askUser.title"),
                        Messages.getString("GitHandler.clone.initialise.askUser.Message", remoteRepositoryUrl));
                ExceptionHandler.log(Messages.getString("GitHandler.clone.initialise.log.executeFullyInitialiseOrNot",
                        userAgreed, remoteRepositoryUrl));

                if (userAgreed) {
                    File workTree = clonedGit.getRepository().getWorkTree();
                    File ignoreFile = new File(workTree, ".gitignore"); //$NON-NLS-1$
                    // createNewFile keeps an existing .gitignore untouched.
                    ignoreFile.createNewFile();
                    // Path shown in the commit wizard: the work tree folder name followed by
                    // /.gitignore.
                    String filePath = workTree.getName() + "/.gitignore"; //$NON-NLS-1$
                    clonedGit.add().addFilepattern(".gitignore").call(); //$NON-NLS-1$

                    String commitMessage = Messages.getString("GitHandler.clone.initialise.firstCommit");
                    GitCommitAbstractStrategy commitStrategy = getGitRepositoryFactory().getCommitStratey();
                    // The commit message comes from the wizard only in manual or wizard mode;
                    // otherwise the default first-commit message is used.
                    if (commitStrategy.useManualCommit() || commitStrategy.isNeedCommitWizard()) {
                        commitStrategy.launchCommitWizard(this, Arrays.asList(filePath));
                        commitMessage = commitStrategy.getCommitMessage();
                    }
                    CommitCommand commit = clonedGit.commit();
                    commit.setCredentialsProvider(getCredentialProvider());
                    commit.setMessage(commitMessage).call();

                    PushCommand pushCommand = clonedGit.push();
                    setCredential(pushCommand);
                    pushCommand.call();
                }
            }
        }
    }

    public String getRepositoryPathFromLocation(String location) throws JSONException, URISyntaxException {
        return GITUtil.getRepositoryPathFromLocation(location);
    }

    public String getRepositoryPathFromUrl(org.talend.core.model.properties.Project project) throws Exception {
        return getStoreLocation(project);
    }

    public String getProjectPath(Project project, String branch) throws Exception {
        return GITUtil.getProjectPath(project, branch, isStandardMode());
    }

    public boolean existedRepository() throws Exception {
        File repositoryFile = new File(getRepositoryPath() + File.separator + ".git");
        if (repositoryFile.exists()) {
            return true;
        }
        return false;
    }

    protected void setCredential(TransportCommand command) throws JSONException {
        // Credentials for this provider are checked for expiry before every transport command.
        if (AWSCodeCommitCredentialsProvider.class.isInstance(credentialProvider)) {
            AWSCodeCommitCredentialsProvider.class.cast(credentialProvider).checkExpiration();
        }
        command.setCredentialsProvider(credentialProvider);
    }

    /**
     * Returns null without touching the repository while hasUnmergedPath is set, so tag refresh
     * never fetches into a tree with unresolved conflicts.
     */
    public FetchResult updateDeleteRefs(Project project, Map<String, Ref> tags) throws Exception {
        if (hasUnmergedPath) {
            return null;
        }
        checkAndSetWorkTree(getCurrentBranch(project));
        // make sure the local tag is deleted before fetch
        try {
            // A failure while deleting tags is only logged; the fetch still runs, possibly leaving
            // stale tags.
            deleteLocalTags(tags);
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }

        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        String beforeFetchingThreadDump = null;
        try {
            // reset authenticator during the remote call
            Authenticator.setDefault(null);
            FetchCommand fc = git.fetch().setTagOpt(TagOpt.FETCH_TAGS).setRemoveDeletedRefs(true).setRemote("origin"); //$NON-NLS-1$
            setCredential(fc);
            fc = fc.setTimeout(TIMEOUT);
            // The first dump is taken only when the flag is on, and is logged only if the fetch
            // then fails, next to a second dump taken in the catch.
            if (printDeleteTagStacktrace) {
                beforeFetchingThreadDump = CorePlugin.threadDump("before fetching tags");
            }

            return fc.call();
        } catch (Throwable e) {
            if (printDeleteTagStacktrace) {
                final String duringFetchingThreadDump = CorePlugin.threadDump("during fetching tags");
                ExceptionHandler.log(beforeFetchingThreadDump);
                ExceptionHandler.log(duringFetchingThreadDump);
            }
            // Errors are rethrown after logging; the finally below still restores the JVM-wide
            // authenticator.
            throw e;
        } finally {
            Authenticator.setDefault(defaultAuth);
        }
    }
}

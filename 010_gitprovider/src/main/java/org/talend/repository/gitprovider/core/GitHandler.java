package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffChangedListener;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.egit.core.internal.signing.GpgSetup;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.GpgConfig;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.system.EclipseCommandLine;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.hadoop.BigDataBasicUtil;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.provider.GitContentServiceProviderManager;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.services.IGitCommitService;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.xml.XmlUtils;

public class GitHandler extends RemoteHandler {

    /**
     * Read once when the class loads, so a later change to the system property has no effect.
     */
    private static boolean isForceRefreshResources = Boolean.getBoolean("talend.studio.git.resource.forceRefresh"); //$NON-NLS-1$

    public static int TIMEOUT = 10000;

    public static final String TREE = "^{tree}"; //$NON-NLS-1$

    public static final String HEAD_TREE = "HEAD" + TREE; //$NON-NLS-1$

    public static final String IGNORE_FILE_NAME = ".gitignore"; //$NON-NLS-1$

    private static final String OFFLINE_MODE_NAME = "(Offline Mode)"; //$NON-NLS-1$

    private static final String LOCAL_MODE_NAME = "(Local Mode)"; //$NON-NLS-1$

    private static final String NORMAL_MODE_NAME = "(Remote Mode)"; //$NON-NLS-1$

    private static final String READONLY_MODE_NAME = "(Readonly Mode)"; //$NON-NLS-1$

    public static final String TALEND_FOLDER = "talend"; //$NON-NLS-1$

    private static final String OBJECTS_FOLDER = "objects"; //$NON-NLS-1$

    public static final String LOGS_FOLDER = "logs"; //$NON-NLS-1$

    private static final String CONFIG_FOLDER = "config"; //$NON-NLS-1$

    private static final String CONFIG_SECTION_USER = "user"; //$NON-NLS-1$

    private static final String CONFIG_NAME = "name"; //$NON-NLS-1$

    private static final String CONFIG_EMAIL = "email"; //$NON-NLS-1$

    private static final String PREF_TESTING_BRANCHES = "testingBranches"; //$NON-NLS-1$

    public static final String STASH_FILE = "refs/stash"; //$NON-NLS-1$

    protected String currentBranchName;

    protected CredentialsProvider credentialProvider;

    private GitInfoResolver gitInfo;

    private String originName;

    private String originEmail;

    private Repository repoHandler;

    protected Git git;

    private File baseGitRepositoryPath;

    private Set<String> modifiedFiles = Collections.synchronizedSet(new HashSet<String>());

    protected IGITUIContentService gitUIContentService;

    private IGitContentService gitContentService;

    private IGitCommitService gitCommitService;

    private PullResult result;

    public volatile boolean hasUnmergedPath = false;

    public boolean passwordValidOnce = false;

    private String originAuthor;

    private boolean isConfigedGit = false;

    private Map<String, Map<String, Long>> stash2timestampMap;

    private Collection<Object> freezedEditors;

    private boolean isOpened = false;

    private Field repositoryCacheField;

    private final Object addIndexLock = new Object();

    private Status lastStatus;

    private RepositoryViewRefresher repoViewRefresher;

    private boolean printDeleteTagStacktrace = Boolean.getBoolean("talend.studio.git.deleteTag.printStacktrace"); //$NON-NLS-1$

    private static final DocumentBuilderFactory docFactory = XmlUtils.getSecureDocumentBuilderFactory(true);

    private Collection<String> deletionLockedBranches = new HashSet<>();

    private IndexDiffChangedListener myIndexDiffListener = new IndexDiffChangedListener() {

        @Override
        public void indexDiffChanged(Repository repository, IndexDiffData indexDiffData) {
            onIndexDiffChanged(repository, indexDiffData);
        }
    };

    private static String cachedEmail = null;

    GitHandler(final int mode, String branchName, GitInfoResolver gitSettings, CredentialsProvider credentialsProvider)
            throws Exception {
        super(mode);

        gitInfo = gitSettings;
        credentialProvider = credentialsProvider;
        currentBranchName = branchName;

        stash2timestampMap = new HashMap<>();

        // A null or blank branch name throws. Git is opened only when the base repository folder
        // already exists; otherwise git stays null until it is set up later.
        if (branchName != null && !branchName.trim().isEmpty()) {
            gitUIContentService = GitUIContentServiceProviderManager.getGitUIContentService();
            gitContentService = GitContentServiceProviderManager.getGitContentService();
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitCommitService.class)) {
                gitCommitService = GlobalServiceRegister.getDefault().getService(IGitCommitService.class);
            }
            File repo = getBaseRepositoryPath();
            if (repo.exists()) {
                initGitHandler(getCurrentBranchName());
            }
        } else {
            throw new Exception("GIT: branchName is empty");
        }
    }

    private void initGitHandler(String branchName) throws Exception {
        checkAndSetWorkTree(branchName);
        configGit();
    }

    public Set<String> getModifiedFiles() {
        return modifiedFiles;
    }

    @Override
    public void mkdir(final String[] url, final String message) {
        if (getMode() == READONLY_MODE) {
            return;
        }

    }

    @Override
    public void delete(final String filePath, String message) {
        if (getMode() == READONLY_MODE) {
            return;
        }
    }

    /**
     * A null message becomes empty, and a null or empty pattern returns the message unchanged.
     * Otherwise every "{0}" is replaced, so "[WIP] {0}" with "fix" gives "[WIP] fix". A pattern
     * without "{0}" drops the message.
     */
    private String getMsgWithCommitLogPattern(String patternValue, String message) {
        message = message == null ? "" : message; //$NON-NLS-1$
        if (patternValue == null || "".equals(patternValue)) { //$NON-NLS-1$
            return message;
        }
        return patternValue.replace("{0}", message); //$NON-NLS-1$
    }

    /**
     * Commit method on Git.
     */
    public RevCommit commit(String pattern, String message, IProgressMonitor monitor) throws Exception {
        // Commit is refused while merging, in read-only mode, with unmerged paths, or while a pull
        // result is pending. Callers get null instead of an exception in these cases.
        if (isMerging() || getMode() == READONLY_MODE || hasUnmergedPath || result != null) {
            return null;
        }
        CommitCommand commitCmd = git.commit();
        commitCmd.setCredentialsProvider(getCredentialProvider());
        GpgConfig cfg = new GpgConfig(git.getRepository().getConfig());
        if (cfg.isSignCommits()) {
            // commit.gpgsign without user.signingkey turns signing off and only warns, so the
            // commit still succeeds unsigned.
            if (StringUtils.isEmpty(cfg.getSigningKey())) {
                commitCmd.setSign(false);
                CommonExceptionHandler.warn("commit.gpgsign is true while no user.signingkey found! Skip signing commit"); //$NON-NLS-1$
            } else {
                commitCmd.setGpgConfig(cfg);
                commitCmd.setSign(cfg.isSignCommits());
                commitCmd.setGpgSigner(GpgSetup.getDefault());
            }
        }
        commitCmd.setMessage(getMsgWithCommitLogPattern(pattern, message));
        RevCommit revCommit = commitCmd.call();
        // A failed view refresh is only logged, because the commit has already been written.
        try {
            if (!CommonsPlugin.isHeadless()) {
                getRepositoryViewRefresher().scheduleRefresh();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return revCommit;
    }

    /**
     * Get the full name of the author.
     *
     * @return The full name
     */
    @Override
    public String getAuthorFullName() {
        User user = getRepositoryContext().getUser();
        // When offline, the author name is a fixed placeholder, while the committer name always
        // comes from the user.
        if (!getRepositoryContext().isOffline()) {
            return user.getFirstName() + " " + user.getLastName(); //$NON-NLS-1$
        } else {
            return "_Offline_"; //$NON-NLS-1$
        }
    }

    /**
     * Get the email of the author.
     *
     * @return The email
     */
    @Override
    public String getAuthorEmail() {
        return getEmail();
    }

    /**
     * Get the full name of the committer.
     *
     * @return The full name
     */
    @Override
    public String getCommitterFullName() {
        User user = getRepositoryContext().getUser();
        return user.getFirstName() + " " + user.getLastName(); //$NON-NLS-1$
    }

    /**
     * Get the email of the committer.
     *
     * @return The email
     */
    @Override
    public String getCommitterEmail() {
        return getEmail();
    }

    /**
     * get ObjectId from Commit
     *
     * @param monitor
     * @param paths
     * @return
     * @throws Exception
     */
    public Map<String, ObjectId> getHeadObjectId(IProgressMonitor monitor, Collection<String> paths) throws Exception {
        // Null or empty paths return the shared immutable empty map, so callers must not add to
        // the result.
        if (paths == null || paths.isEmpty()) {
            return Collections.EMPTY_MAP;
        }
        Map<String, ObjectId> objectMap = new HashMap<String, ObjectId>();
        TreeWalk treeWalk = null;
        RevWalk revWalk = null;
        try {
            Repository gitRepository = getRepository();
            ObjectId headObjId = gitRepository.resolve(Constants.HEAD);
            revWalk = new RevWalk(gitRepository);
            RevCommit revCommit = revWalk.parseCommit(headObjId);
            treeWalk = new TreeWalk(gitRepository);
            treeWalk.addTree(revCommit.getTree());
            TreeFilter treeFilter = null;
            // A single path uses the plain filter, because OrTreeFilter.create needs at least two
            // filters.
            if (paths.size() == 1) {
                treeFilter = PathFilter.create(paths.iterator().next());
            } else {
                Collection<TreeFilter> treeFilters = new ArrayList<TreeFilter>(paths.size());
                for (String conflictFile : paths) {
                    treeFilters.add(PathFilter.create(conflictFile));
                }
                treeFilter = OrTreeFilter.create(treeFilters);
            }
            treeWalk.setFilter(treeFilter);
            treeWalk.setRecursive(true);
            while (treeWalk.next()) {
                if (monitor != null && monitor.isCanceled()) {
                    throw new Exception("User cancelled"); //$NON-NLS-1$
                }
                try {
                    String pathString = treeWalk.getPathString();
                    // With a recursive walk, a PathFilter on a folder also yields the files under
                    // it. Only exact matches are kept, so filter "a" keeps "a" and skips
                    // "a/b.item".
                    if (!paths.contains(pathString)) {
                        continue;
                    }
                    // Index 0 is the only tree added, the HEAD commit's tree.
                    objectMap.put(pathString, treeWalk.getObjectId(0));
                } catch (Exception e) {
                    throw e;
                }
            }
            return objectMap;
        } finally {
            if (treeWalk != null) {
                treeWalk.close();
            }
            if (revWalk != null) {
                revWalk.close();
            }
        }
    }

    /**
     * Returns the newest commit reachable from HEAD that touched any of the paths, following
     * renames, or null when none did. Null or empty paths throw IllegalArgumentException.
     */
    public RevCommit getRevCommit(Collection<String> paths) throws Exception {
        RevWalk revWalk = null;
        RevCommit revCommit = null;
        try {
            Repository gitRepository = getRepository();
            ObjectId headObjId = gitRepository.resolve(Constants.HEAD);
            revWalk = new RevWalk(gitRepository);
            setWalkStartPoints(revWalk, gitRepository, headObjId);
            TreeFilter followFilter = createFollowFilterFor(paths);
            revWalk.setTreeFilter(followFilter);
            RevCommitList<RevCommit> list = new RevCommitList<RevCommit>();
            list.source(revWalk);
            // fillTo(0) loads only up to the first entry, so just the newest matching commit is
            // read from the walk.
            list.fillTo(0);
            if (list.size() > 0) {
                revCommit = list.get(0);
            }
        } finally {
            if (revWalk != null) {
                revWalk.close();
            }
        }
        return revCommit;
    }

    private TreeFilter createFollowFilterFor(Collection<String> paths) throws Exception {
        if (paths == null || paths.isEmpty()) {
            throw new IllegalArgumentException("paths must not be null nor empty"); //$NON-NLS-1$
        }
        DiffConfig diffConfig = getRepository().getConfig().get(DiffConfig.KEY);
        List<TreeFilter> followFilters = new ArrayList<TreeFilter>(paths.size());
        for (String path : paths) {
            followFilters.add(createFollowFilter(path, diffConfig));
        }
        // Same rule as for path filters: OrTreeFilter needs two or more entries.
        if (followFilters.size() == 1) {
            return followFilters.get(0);
        } else {
            return OrTreeFilter.create(followFilters);
        }
    }

    private FollowFilter createFollowFilter(String path, DiffConfig diffConfig) {
        FollowFilter followFilter = FollowFilter.create(path, diffConfig);
        return followFilter;
    }

    /**
     * HEAD is the only start point. A read failure becomes an unchecked IllegalStateException that
     * names the repository.
     */
    private void setWalkStartPoints(RevWalk walk, Repository db, AnyObjectId headId) {
        // always add HEAD
        try {
            walk.markStart(walk.parseCommit(headId));
        } catch (IOException e) {
            throw new IllegalStateException(NLS.bind(UIText.GitHistoryPage_errorSettingStartPoints,
                    RepositoryUtil.INSTANCE.getRepositoryName(db)), e);
        }
    }

    @Override
    public void dispose() {
        // Captured before the field is cleared so this dispose still skips stashing when unmerged
        // paths existed, while the handler itself is left with no unmerged-path flag and no
        // pending pull result.
        boolean iHasUnmergedPath = hasUnmergedPath;
        hasUnmergedPath = false;
        result = null;
        if (isOpened && git != null) {
            Repository repo = git.getRepository();

            try {
                unregistEgitCache();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }

            boolean isReadonlyMode = RemoteHandler.READONLY_MODE == getMode();
            if (!isReadonlyMode && !iHasUnmergedPath) {

                boolean isMainGitHandler = false;
                Project currentProject = getCurrentProject();
                if (GitHandlerFactory.containsHandler(currentProject)) {
                    try {
                        GitHandler mainGitHandler = GitHandlerFactory.getHandler(currentProject, false);
                        isMainGitHandler = this == mainGitHandler;
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }

                boolean isContinueLogonSetup = Boolean.parseBoolean(EclipseCommandLine.getEclipseArgument("-talendContinueLogon"))
                        && !PlatformUI.isWorkbenchRunning();

                boolean isTestingBranch = false;
                String curBranch = ProjectManager.getCleanBranchName(getCurrentBranchName());
                try {
                    Collection<String> testingBranches = getTestingBranches();
                    if (testingBranches.contains(curBranch)) {
                        isTestingBranch = true;
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }

                // Stashing on dispose only happens for the project's main handler, for a
                // continue-logon setup run outside the workbench, or for a branch listed as a
                // testing branch. Other handlers close without saving local changes.
                if (isMainGitHandler || isContinueLogonSetup || isTestingBranch) {
                    boolean isEmpty = false;
                    File workTree = repo.getWorkTree();
                    if (workTree != null && workTree.list().length == 0) {
                        isEmpty = true;
                    }
                    if (!isEmpty) {
                        try {
                            boolean useManualCommit = false;
                            GitRepositoryFactory gitRepositoryFactory = getGitRepositoryFactory();
                            if (gitRepositoryFactory != null) {
                                GitCommitAbstractStrategy commitStratey = gitRepositoryFactory.getCommitStratey();
                                if (commitStratey != null) {
                                    useManualCommit = commitStratey.useManualCommit();
                                }
                            }
                            // With manual commit, an old stash for this branch is only dropped and
                            // no new one is made. Otherwise a dirty work tree replaces any stash
                            // under the same key, so each key holds at most one stash.
                            if (useManualCommit) {
                                String stashKey = getStashKey(repo);
                                if (stashExists(stashKey)) {
                                    stashDelete(stashKey);
                                }
                            } else {
                                Status status = status();
                                if (!status.isClean()) {
                                    String stashKey = getStashKey(repo);
                                    if (stashExists(stashKey)) {
                                        stashDelete(stashKey);
                                    }
                                    stashCreate(stashKey);
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
                isOpened = false;
            }

            resetRepoHandler();

            try {
                // The git directory is read before closing, because the configuration is synced
                // from it to the base repository path only after the repository is released.
                File currentBranchGitDir = repo.getDirectory();
                git.close();
                syncGitConfigurations(currentBranchGitDir, baseGitRepositoryPath);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }

    protected String getStashKey(Repository repo) throws Exception {
        // Stash key is per branch, e.g. branch "master" gives "talend:master".
        return "talend" + ":" + repo.getBranch();
    }

    /**
     * If the resource is in the GIT.
     *
     * @param filePath
     * @return
     */
    @Override
    public boolean isInGit(final String filePath) {
        return false;
    }

    public String getProtocolType() {
        return gitInfo.getProtocol();
    }

    /**
     * Here, url should begin with a protocol.
     *
     * @return
     */
    @Override
    public String getGitServerUrlFormatted() {
        return gitInfo.getGitServerFormatted();
    }

    /**
     * To remove the leading protocol only.
     *
     * @return
     */
    @Override
    public String getGitServerUrlClean() {
        return gitInfo.getGitServerClean();
    }

    public static String getGitServerUrlClean(org.talend.core.model.properties.Project project) throws Exception {
        GitInfoResolver resolver = new GitInfoResolver(project, false);
        return resolver.getGitServerClean();
    }

    public String getStoreLocation() throws Exception {
        return getRepositoryPathFromLocation(gitInfo.getGitServerClean());
    }

    public String getStoreLocation(org.talend.core.model.properties.Project project) throws Exception {
        GitInfoResolver resolver = new GitInfoResolver(project, false);
        return getRepositoryPathFromLocation(resolver.getGitServerClean());
    }

    public void addIndex(Project project) throws Exception {
        if (getMode() == READONLY_MODE) {
            return;
        }
        String branch = getCurrentBranch(project);
        // The work tree is switched to the project's branch before anything is staged.
        checkAndSetWorkTree(branch);
        // The first add stages new and changed files. The second, with update set, stages
        // deletions of tracked files, which the first does not record. The lock keeps both
        // addIndex methods from writing the index at the same time.
        synchronized (addIndexLock) {
            git.add().addFilepattern(".").call(); //$NON-NLS-1$
            git.add().addFilepattern(".").setUpdate(true).call(); //$NON-NLS-1$
        }
    }

    public void addIndex(Project project, String filePath) throws Exception {
        if (getMode() == READONLY_MODE) {
            return;
        }
        checkAndSetWorkTree(getCurrentBranchName());
        synchronized (addIndexLock) {
            git.add().addFilepattern(filePath).call();
        }
    }

    public void revert(Collection<String> filesToRevert) throws Exception {
        if (getMode() == READONLY_MODE) {
            return;
        }

        ResetCommand reset = git.reset();
        CheckoutCommand cc = git.checkout();
        // Null unstages everything but leaves the work tree as is. An empty collection does
        // nothing.
        if (filesToRevert == null) {
            reset = reset.addPath("."); //$NON-NLS-1$
            reset.call();
        } else if (!filesToRevert.isEmpty()) {
            for (String path : filesToRevert) {
                reset = reset.addPath(path);
                cc = cc.addPath(path);
            }
            // The index is reset to HEAD first, because path checkout copies from the index. That
            // order restores HEAD content and drops local edits for those paths.
            reset.setRef(Constants.HEAD).call();
            cc.call();
        }
    }

    public Iterable<RevCommit> getCommitsLog(List<String> paths, int depth) throws Exception {
        Git git4Log = getGit();
        // depth caps the number of commits. With no paths, the whole history from HEAD is logged.
        LogCommand logCommand = git4Log.log().add(git4Log.getRepository().resolve(Constants.HEAD)).setMaxCount(depth);
        for (String path : paths) {
            logCommand = logCommand.addPath(path);
        }
        return logCommand.call();
    }

    /**
     * reset and clean the git branch.
     *
     * @throws Exception
     */
    public Collection<String> resetAndClean() throws Exception {
        // Modified files are copied before the hard reset so the caller still knows which files to
        // refresh afterwards.
        Collection<String> files = new HashSet<String>();

        if (modifiedFiles != null && !modifiedFiles.isEmpty()) {
            files.addAll(modifiedFiles);
        }

        // reset the conflicting status
        Repository repo = git.getRepository();
        // Clearing MERGE_MSG and MERGE_HEAD takes the repository out of its merging state.
        repo.writeMergeCommitMsg(null);
        repo.writeMergeHeads(null);
        try {
            // A failed rebase abort is only logged, so the hard reset and clean still run.
            abortRebase(git);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // The hard reset discards staged and unstaged changes to tracked files. The clean then
        // removes untracked files and folders.
        git.reset().setRef(Constants.HEAD).setMode(ResetType.HARD).call();
        git.clean().setCleanDirectories(true).call();
        return files;
    }

    public void refreshProject(Collection<String> resetFiles) {
        try {
            if (resetFiles != null && !resetFiles.isEmpty()) {

                Collection<String> dynamicDistributionPaths = BigDataBasicUtil.getDynamicDistributionPaths();

                Project project = getCurrentProject();
                if (dynamicDistributionPaths != null && !dynamicDistributionPaths.isEmpty()) {
                    for (String file : resetFiles) {
                        // Dynamic distributions are reloaded at most once, as soon as any reset
                        // file lies under a distribution path.
                        if (BigDataBasicUtil.isInDynamicDistributionPath(project.getTechnicalLabel(), file)) {
                            IGITProviderService providerService = (IGITProviderService) GlobalServiceRegister.getDefault()
                                    .getService(IGITProviderService.class);
                            providerService.reloadDynamicDistributions(null);
                            break;
                        }
                    }
                }
            }

            // The view refresh runs even when no files were reset.
            try {
                if (!CommonsPlugin.isHeadless()) {
                    getRepositoryViewRefresher().scheduleRefresh();
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }

        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * reset method for Git (reset the current branch).
     *
     * @throws Exception
     */
    public void reset() throws Exception {
        reset(true);
    }

    public void reset(boolean updateProject) throws Exception {
        Collection<String> files = resetAndClean();
        if (updateProject) {

            // update the eclipse project
            Project project = new Project(gitInfo.getProject());
            // The Eclipse project is rebuilt as an empty project at the main branch's path before
            // the reset files are refreshed.
            IProject eclipseProject = GITUtil.getEclipseProject(project);
            GITUtil.createNewEmptyProject(project, eclipseProject,
                    getProjectPath(project, ProjectManager.getInstance().getMainProjectBranch(project)));

            refreshProject(files);
        }
    }

}

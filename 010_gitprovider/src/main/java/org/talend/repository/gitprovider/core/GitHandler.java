/*
 * Works one branch of a project's Git repository through JGit. The branch gets its own git
 * directory inside the base repository's git directory and its own work tree folder, and it shares
 * the base object store and the base config file. The constructor builds the Git instance only
 * when the base folder exists, and open() must run before most operations because they use `git`.
 * open() checks out the branch, reapplies the stash left by dispose(), and marks the handler
 * opened. dispose() stashes uncommitted work and closes the handler. Status, add, commit, stash,
 * fetch, merge, push, tag and branch calls all act on the shared `git` and update `modifiedFiles`,
 * `lastStatus`, `hasUnmergedPath` and `result`. After ref changes, syncGitConfigurations mirrors
 * refs from the branch git directory back into the base git directory. The handler also registers
 * itself in EGit's index-diff and repository caches, partly through reflection.
 */
package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCache;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCacheEntry;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffChangedListener;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.egit.core.internal.signing.GpgSetup;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.DeleteTagCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RemoteSetUrlCommand;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.TagCommand;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.CannotDeleteCurrentBranchException;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.NotMergedException;
import org.eclipse.jgit.api.errors.RefAlreadyExistsException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.GpgConfig;
import org.eclipse.jgit.lib.GpgObjectSigner;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryBuilder;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.TagOpt;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.commons.utils.system.EclipseCommandLine;
import org.talend.commons.utils.system.EnvironmentUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.hadoop.BigDataBasicUtil;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.model.provider.GitContentServiceProviderManager;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.core.services.IGITProviderService;
import org.talend.core.utils.ReflectionUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.exceptions.MergeResetException;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.IGitCommitService;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.gitprovider.utils.RuleUtil;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;
import org.talend.utils.xml.XmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * One handler serves one branch name for its whole life, because checkAndSetWorkTree throws for
 * any other branch. Remote calls clear the JVM default Authenticator while they run, so only the
 * JGit CredentialsProvider answers authentication, and restore it in a finally block.
 */
@SuppressWarnings({ "restriction", "nls" })
public class GitHandler extends RemoteHandler {

    /**
     * Read once when the class loads, so a later change to the system property has no effect.
     * Boolean.getBoolean reads the system property once, at class load, and is true only for
     * "true" in any letter case.
     */
    private static boolean isForceRefreshResources = Boolean.getBoolean("talend.studio.git.resource.forceRefresh"); //$NON-NLS-1$

    // Passed to JGit setTimeout on push, fetch and tag pushes. JGit reads that value in seconds.
    // The field is public and not final, so a change applies to every handler created afterwards
    // and to calls already under way.
    public static int TIMEOUT = 10000;

    // Git revision suffix that peels a commit to its root tree, so HEAD_TREE resolves to the tree
    // object of the current commit.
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

    /**
     * Name of branch.
     */
    protected String currentBranchName;

    // Set on every transport command through setCredential. When a remote call fails before any
    // call has succeeded with these credentials (passwordValidOnce false), reset(null) is called
    // on it so that the retry can ask again.
    protected CredentialsProvider credentialProvider;

    // Source of the server URL (formatted and clean), the protocol and the EMF project.
    // getStoreLocation derives the local repository folder from it.
    private GitInfoResolver gitInfo;

    private String originName;

    private String originEmail;

    // EGit repository handle created reflectively by updateRepositoryCache and reused while its
    // work tree matches the repository being registered. resetRepoHandler drops it in dispose.
    private Repository repoHandler;

    /**
     * The git instance
     */
    protected Git git;

    // Base git directory (the repository's own .git) resolved in buildGit. syncGitConfigurations
    // copies refs into this directory from the branch's private git directory.
    private File baseGitRepositoryPath;

    // Repository-relative paths of every changed, untracked, missing or conflicting file.
    // status(String) and onIndexDiffChanged replace the whole content while holding the set's
    // monitor, so code that iterates it must also synchronize on it.
    private Set<String> modifiedFiles = Collections.synchronizedSet(new HashSet<String>());

    /**
     * GIT UI content service
     * For UI service.
     */
    protected IGITUIContentService gitUIContentService;

    // Editor service used by stashCreate and stashApply to freeze open editors while files change
    // underneath them.
    private IGitContentService gitContentService;

    // Present only when an IGitCommitService is registered. It is told when this handler's EGit
    // caches are registered and disposed.
    private IGitCommitService gitCommitService;

    // Pull result awaiting conflict handling. commit() refuses to run while it is non-null.
    // dispose, resolveConflicts and merge clear it.
    private PullResult result;

    /**
     * Set only when a pull ends with line conflicts. While true, needUpdate reports no update, and
     * merge clears it, drops the stored result and calls reset() before merging again.
     * Volatile because it is read by updateDeleteRefs, which may run on a different thread from
     * the one that sets it.
     */
    public volatile boolean hasUnmergedPath = false;

    // set once a push has succeeded with the current credentials
    public boolean passwordValidOnce = false;

    private String originAuthor;

    // Makes configGit run its checks at most once per handler. Nothing resets it, so a Git rebuilt
    // later by initGit keeps the configuration already written.
    private boolean isConfigedGit = false;

    // Stash message mapped to (workspace path mapped to local timestamp in ms).
    // storeFileTimestamps fills an entry just before stashing. stashApply reads it to restore the
    // files' modification times and then removes the entry.
    private Map<String, Map<String, Long>> stash2timestampMap;

    // Editors frozen by the last stashCreate. stashApply unfreezes them and clears this field.
    private Collection<Object> freezedEditors;

    //check current GitHandler is opened.
    private boolean isOpened = false;

    // Reflective handle on EGit RepositoryCache's private map. It is looked up once and kept for
    // later calls.
    private Field repositoryCacheField;

    // Serializes every AddCommand call of this handler, so two threads never stage into the index
    // at once.
    private final Object addIndexLock = new Object();

    // Status from the most recent status call of any overload. lastStatus() only computes it when
    // it is still null, so it can lag behind the work tree.
    private Status lastStatus;

    // Created lazily by getRepositoryViewRefresher. setRepositoryViewRefresher can replace it.
    private RepositoryViewRefresher repoViewRefresher;

    /**
     * Read once per handler from a system property; it enables thread dumps around the tag fetch.
     */
    // only print the thread dumps for debugging.
    private boolean printDeleteTagStacktrace = Boolean.getBoolean("talend.studio.git.deleteTag.printStacktrace"); //$NON-NLS-1$

    // Shared secure XML factory. readTalendProductVersions builds a fresh DocumentBuilder from it
    // on every call.
    private static final DocumentBuilderFactory docFactory = XmlUtils.getSecureDocumentBuilderFactory(true);

    // Branch short names whose local and origin refs syncGitConfigurations must not delete from
    // the target, and whose packed-refs lines it preserves there. getDeletionLockedBranches
    // returns this live set, so callers fill it directly.
    private Collection<String> deletionLockedBranches = new HashSet<>();

    // Held in a field so that registIndexDiffChangedListener and unregistIndexDiffChangedListener
    // add and remove the same object. Removal matches by identity, so a fresh anonymous listener
    // would never be removed.
    private IndexDiffChangedListener myIndexDiffListener = new IndexDiffChangedListener() {

        @Override
        public void indexDiffChanged(Repository repository, IndexDiffData indexDiffData) {
            onIndexDiffChanged(repository, indexDiffData);
        }
    };

    private static String cachedEmail = null;

    // The branch name is required: a blank one throws before any service lookup. When the base
    // repository folder already exists the Git is built at once. Otherwise `git` stays null until
    // clone creates the repository and calls open().
    GitHandler(final int mode, String branchName, GitInfoResolver gitSettings, CredentialsProvider credentialsProvider)
            throws Exception {
        super(mode);

        gitInfo = gitSettings;
        credentialProvider = credentialsProvider;
        currentBranchName = branchName;

        stash2timestampMap = new HashMap<>();

        if (branchName != null && !branchName.trim().isEmpty()) {
            gitUIContentService = GitUIContentServiceProviderManager.getGitUIContentService();
            gitContentService = GitContentServiceProviderManager.getGitContentService();
            if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitCommitService.class)) {
                gitCommitService = GlobalServiceRegister.getDefault().getService(IGitCommitService.class);
            }
            // getStoreLocation gives the local folder derived from the cleaned server URL. Its
            // absence means nothing has been cloned yet.
            File repo = getBaseRepositoryPath();
            if (repo.exists()) {
                initGitHandler(getCurrentBranchName());
            }
        } else {
            throw new Exception("GIT: branchName is empty");
        }
    }

    // checkAndSetWorkTree both validates the branch and builds `git`. configGit is called again
    // here but returns immediately, because initGit already ran it and set isConfigedGit.
    private void initGitHandler(String branchName) throws Exception {
        checkAndSetWorkTree(branchName);
        configGit();
    }

    // Returns the live synchronized set, not a copy. Callers that iterate must synchronize on it,
    // and its content changes whenever status or an index-diff event runs.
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

    // Every "{0}" in the pattern is replaced with the message. For example, pattern "[auto] {0}"
    // with message "save job" gives "[auto] save job". A null message counts as "". A null or
    // empty pattern returns the message unchanged.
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
        // Returns null without committing while the merge UI reports an active merge, in read-only
        // mode, while a pull left unmerged paths, or while a pull result is pending. Callers must
        // treat null as "nothing committed".
        if (isMerging() || getMode() == READONLY_MODE || hasUnmergedPath || result != null) {
            return null;
        }
        // Only what is already staged is committed. Author and committer come from user.name and
        // user.email in the repository config, which updateUserEmail keeps in sync.
        CommitCommand commitCmd = git.commit();
        commitCmd.setCredentialsProvider(getCredentialProvider());
        // Signing follows commit.gpgsign. When it is set but no user.signingkey exists, signing is
        // switched off explicitly and a warning is logged, so the commit still goes through
        // unsigned.
        GpgConfig cfg = new GpgConfig(git.getRepository().getConfig());
        if (cfg.isSignCommits()) {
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
        // The commit has already happened at this point. A failure while scheduling the view
        // refresh is only logged, and the commit is still returned.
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
        // Offline users get the fixed name "_Offline_". updateUserEmail writes this name into
        // user.name, so offline commits carry it as the author.
        User user = getRepositoryContext().getUser();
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
        // Unlike the author name, this ignores offline mode and always builds "first last" from
        // the repository user.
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
        // Null or empty paths return the shared immutable empty map. Otherwise HEAD's tree is
        // walked recursively, and each requested path that exists there is mapped to its blob id.
        // Requested paths missing from HEAD are simply absent from the result.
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
            // A single path uses a PathFilter directly, because OrTreeFilter.create needs at least
            // two filters.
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
                // Cancellation is reported as a plain Exception, so callers cannot tell it apart
                // from other failures by type.
                if (monitor != null && monitor.isCanceled()) {
                    throw new Exception("User cancelled"); //$NON-NLS-1$
                }
                try {
                    String pathString = treeWalk.getPathString();
                    // A PathFilter also lets through entries below a requested folder. The
                    // exact-match check keeps only the requested file paths, so a folder path
                    // produces no entry.
                    if (!paths.contains(pathString)) {
                        continue;
                    }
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

    // Returns the newest commit reachable from HEAD that touches any of the paths, following
    // renames through FollowFilter. It returns null when no commit touches them. fillTo(0) loads
    // only as far as the first matching commit.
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

    // Throws IllegalArgumentException for null or empty paths. A single path returns its
    // FollowFilter alone, because OrTreeFilter needs two or more.
    private TreeFilter createFollowFilterFor(Collection<String> paths) throws Exception {
        if (paths == null || paths.isEmpty()) {
            throw new IllegalArgumentException("paths must not be null nor empty"); //$NON-NLS-1$
        }
        // The repository's diff settings supply the rename-detection options that FollowFilter
        // uses to follow a path across renames.
        DiffConfig diffConfig = getRepository().getConfig().get(DiffConfig.KEY);
        List<TreeFilter> followFilters = new ArrayList<TreeFilter>(paths.size());
        for (String path : paths) {
            followFilters.add(createFollowFilter(path, diffConfig));
        }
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

    // An unreadable HEAD is rethrown as IllegalStateException carrying EGit's history-page error
    // message and the repository name.
    private void setWalkStartPoints(RevWalk walk, Repository db, AnyObjectId headId) {
        // always add HEAD
        try {
            walk.markStart(walk.parseCommit(headId));
        } catch (IOException e) {
            throw new IllegalStateException(NLS.bind(UIText.GitHistoryPage_errorSettingStartPoints,
                    RepositoryUtil.INSTANCE.getRepositoryName(db)), e);
        }
    }

    // Runs for every handler, but only an opened handler with a Git does the real work: it
    // unregisters EGit caches, may stash uncommitted work, closes Git and syncs refs into the base
    // git directory.
    @Override
    public void dispose() {
        // The flag is captured before it is cleared, because the stash decision below must use the
        // value the handler had when disposal started. Clearing it and `result` first leaves the
        // object reusable.
        boolean iHasUnmergedPath = hasUnmergedPath;
        hasUnmergedPath = false;
        result = null;
        if (isOpened && git != null) {
            Repository repo = git.getRepository();

            try {
                // The EGit caches and listeners are released before the repository is closed, so
                // EGit no longer points at a closed repository.
                unregistEgitCache();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }

            boolean isReadonlyMode = RemoteHandler.READONLY_MODE == getMode();
            // Read-only handlers and handlers with unmerged paths skip stashing entirely, so
            // conflict state is never stashed. isOpened is cleared only inside this branch.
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

                // True only when the -talendContinueLogon argument parses as true and no workbench
                // is running yet.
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

                // Only the project's main handler, a continue-logon setup run or a branch the user
                // marked as testing keeps its pending work as a stash. Other handlers close
                // without stashing.
                if (isMainGitHandler || isContinueLogonSetup || isTestingBranch) {
                    boolean isEmpty = false;
                    File workTree = repo.getWorkTree();
                    // An empty work tree has nothing to stash, and status() on it would report
                    // everything as missing, so it is skipped.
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
                            // With manual commit the old stash is dropped and no new one is made,
                            // so uncommitted files stay in the work tree. Otherwise a dirty tree
                            // replaces the branch's stash with a fresh one, which open() applies
                            // again.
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

            // The EGit handle is dropped before the close, so a later updateRepositoryCache
            // creates a new one.
            resetRepoHandler();

            // The branch git directory is read before the close. The final sync copies refs to the
            // base git directory but skips the stash files, so the stash exists only in this
            // branch's private git directory.
            try {
                File currentBranchGitDir = repo.getDirectory();
                git.close();
                syncGitConfigurations(currentBranchGitDir, baseGitRepositoryPath);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }

    // The key is a fixed prefix, a colon and the checked-out branch's short name, so there is one
    // stash per branch. It is used as the stash message, and getStashIndex matches it exactly.
    protected String getStashKey(Repository repo) throws Exception {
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

    // A resolver is built for each call, independently of any handler's gitInfo.
    public static String getGitServerUrlClean(org.talend.core.model.properties.Project project) throws Exception {
        GitInfoResolver resolver = new GitInfoResolver(project, false);
        return resolver.getGitServerClean();
    }

    // getRepositoryPath and getBaseRepositoryPath both rely on this folder.
    public String getStoreLocation() throws Exception {
        return getRepositoryPathFromLocation(gitInfo.getGitServerClean());
    }

    public String getStoreLocation(org.talend.core.model.properties.Project project) throws Exception {
        GitInfoResolver resolver = new GitInfoResolver(project, false);
        return getRepositoryPathFromLocation(resolver.getGitServerClean());
    }

    // The branch read from the project must equal this handler's branch, otherwise
    // checkAndSetWorkTree throws. The first add stages new and modified files. The second, with
    // setUpdate(true), stages deletions of tracked files, which a plain JGit add leaves out.
    public void addIndex(Project project) throws Exception {
        if (getMode() == READONLY_MODE) {
            return;
        }
        String branch = getCurrentBranch(project);
        checkAndSetWorkTree(branch);
        synchronized (addIndexLock) {
            git.add().addFilepattern(".").call(); //$NON-NLS-1$
            git.add().addFilepattern(".").setUpdate(true).call(); //$NON-NLS-1$
        }
    }

    // Stages a single pattern with no update pass, so a deleted file matching filePath does not
    // have its removal staged.
    public void addIndex(Project project, String filePath) throws Exception {
        if (getMode() == READONLY_MODE) {
            return;
        }
        checkAndSetWorkTree(getCurrentBranchName());
        synchronized (addIndexLock) {
            git.add().addFilepattern(filePath).call();
        }
    }

    // With null, every staged change is unstaged and the work tree is left alone. With paths,
    // those paths are reset in the index to HEAD and then checked out from the index, which
    // discards their work-tree edits. An empty collection does nothing.
    public void revert(Collection<String> filesToRevert) throws Exception {
        if (getMode() == READONLY_MODE) {
            return;
        }

        ResetCommand reset = git.reset();
        CheckoutCommand cc = git.checkout();
        if (filesToRevert == null) {
            reset = reset.addPath("."); //$NON-NLS-1$
            reset.call();
        } else if (!filesToRevert.isEmpty()) {
            for (String path : filesToRevert) {
                reset = reset.addPath(path);
                cc = cc.addPath(path);
            }
            reset.setRef(Constants.HEAD).call();
            cc.call();
        }
    }

    // Returns up to depth commits reachable from HEAD, newest first, that touch any of the given
    // paths. An empty path list puts no path limit on the log.
    public Iterable<RevCommit> getCommitsLog(List<String> paths, int depth) throws Exception {
        Git git4Log = getGit();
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
        // modifiedFiles is copied before the reset and clean, so the caller gets the paths that
        // were dirty. refreshProject uses that list to decide what to reload.
        Collection<String> files = new HashSet<String>();

        if (modifiedFiles != null && !modifiedFiles.isEmpty()) {
            synchronized (modifiedFiles) {
                files.addAll(modifiedFiles);
            }
        }

        // reset the conflicting status
        Repository repo = git.getRepository();
        // Clearing MERGE_MSG and MERGE_HEAD takes the repository out of the merging state before
        // the hard reset. An interrupted rebase is aborted, and a failure to abort is only logged.
        repo.writeMergeCommitMsg(null);
        repo.writeMergeHeads(null);
        try {
            abortRebase(git);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // Hard reset to HEAD drops staged and tracked work-tree changes. The clean that follows
        // removes untracked files and directories.
        git.reset().setRef(Constants.HEAD).setMode(ResetType.HARD).call();
        git.clean().setCleanDirectories(true).call();
        return files;
    }

    // Every failure is logged rather than thrown, because this runs after the repository has
    // already been reset.
    public void refreshProject(Collection<String> resetFiles) {
        try {
            if (resetFiles != null && !resetFiles.isEmpty()) {

                Collection<String> dynamicDistributionPaths = BigDataBasicUtil.getDynamicDistributionPaths();

                Project project = getCurrentProject();
                if (dynamicDistributionPaths != null && !dynamicDistributionPaths.isEmpty()) {
                    for (String file : resetFiles) {
                        // At most one reload: the first reset file inside a dynamic distribution
                        // path of the current project triggers reloadDynamicDistributions, and the
                        // loop stops.
                        if (BigDataBasicUtil.isInDynamicDistributionPath(project.getTechnicalLabel(), file)) {
                            IGITProviderService providerService = (IGITProviderService) GlobalServiceRegister.getDefault()
                                    .getService(IGITProviderService.class);
                            providerService.reloadDynamicDistributions(null);
                            break;
                        }
                    }
                }
            }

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

    // When updateProject is true, the workspace project is recreated over the main project
    // branch's folder and then refreshed with the files the reset touched.
    public void reset(boolean updateProject) throws Exception {
        Collection<String> files = resetAndClean();
        if (updateProject) {

            // update the eclipse project
            Project project = new Project(gitInfo.getProject());
            IProject eclipseProject = GITUtil.getEclipseProject(project);
            GITUtil.createNewEmptyProject(project, eclipseProject,
                    getProjectPath(project, ProjectManager.getInstance().getMainProjectBranch(project)));

            refreshProject(files);
        }
    }

	// Does nothing unless the repository is in a rebase state. An abort failure is logged, not
	// thrown.
	private void abortRebase(Git inGit) throws Exception {
        if (inGit.getRepository().getRepositoryState().isRebasing()) {
            try {
				inGit.rebase()
				.setOperation(RebaseCommand.Operation.ABORT)
				.call();
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
        }	
    }
	
	// The old HEAD is read first, so that the synthetic pull event below can describe the move
	// from the old commit to the new one.
	public void resetToBranch(String branchName) throws Exception {
		Repository repo = git.getRepository();
		ObjectId oldId = repo.resolve(Constants.HEAD);
		
		repo.writeMergeCommitMsg(null);
		repo.writeMergeHeads(null);
		try {
			abortRebase(git);
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
		// Hard reset to the given ref, for example "refs/remotes/origin/dev", then clean. Failures
		// of these two steps propagate. Errors in the refresh and event steps after them are only
		// logged.
		git.reset().setRef(branchName).setMode(ResetCommand.ResetType.HARD).call();
		git.clean().setCleanDirectories(true).call();

		RevWalk rw = null;
		try {
			ObjectId newId = repo.resolve(Constants.HEAD);
			rw = new RevWalk(repo);
			RevCommit oldCommit = rw.parseCommit(oldId);
			RevCommit newCommit = rw.parseCommit(newId);
			// refresh the workspace projects so they see the reset files
			IProject[] projects = RuleUtil.getProjects(getRepository());
			// Each workspace project mapped to this repository is refreshed in full, so Eclipse
			// sees the files the reset rewrote.
			for (IProject project : projects) {
                try {
                    if (project.exists()) {
                    	project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                    }
                } catch (Exception e) {
                	ExceptionHandler.process(e);
                }
            }			
			// A MergeResult with new HEAD, base and merged commits [old, new] is wrapped in a
			// PullResult, so that pulled-event listeners treat the reset like a pull.
			MergeResult mr = new MergeResult(newCommit, oldCommit,
					new ObjectId[] { oldCommit, newCommit },
					null,null,null);
			PullResult pr = new PullResult(null, null, mr);
			GitRepositoryFactory gitRepositoryFactory = getGitRepositoryFactory();
            if (gitRepositoryFactory != null) {
                gitRepositoryFactory.firePulledEvent(this,pr);
            }
            try {
				if(!CommonsPlugin.isHeadless()) {
					getRepositoryViewRefresher().scheduleRefresh();
				}
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
			
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
		finally {
			if(rw != null) {
				rw.close();
			}
		}
		
	}
	
	// Returns null unless the provider's factory is a RemoteRepositoryFactory whose delegate is a
	// GitRepositoryFactory. merge and initialiseRepository call getCommitStratey on the result
	// without checking for null.
	public GitRepositoryFactory getGitRepositoryFactory() {
		IRepositoryFactory remoteFactory = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider();
		if (remoteFactory instanceof RemoteRepositoryFactory) {
			IRepositoryFactory gitFactory = ((RemoteRepositoryFactory) remoteFactory).getDelegateRepositoryFactory();
			if (gitFactory instanceof GitRepositoryFactory) {
			    return (GitRepositoryFactory) gitFactory;
			}
		}
		return null;
	}

	// Null stages everything and an empty collection stages nothing. Both passes run under
	// addIndexLock: the first stages new and modified files, the second (update mode) stages
	// removals of tracked files.
	public void add(Collection<String> filesToCommit) throws Exception{
		if (getMode() == READONLY_MODE) {
			return;
		}
		synchronized(addIndexLock){
			AddCommand add = git.add();

			if (filesToCommit == null) {
				add = add.addFilepattern(".");
				add.call();
			} else {
				if (!filesToCommit.isEmpty()) {
					for (String path : filesToCommit) {
						add = add.addFilepattern(path);
					}
					add.call();
				}
			}
			
			// second pass also stages removals of tracked files
			add = git.add();
			
			if (filesToCommit == null) {
				add = add.addFilepattern(".");
				add.setUpdate(true).call();
			} else {
				if (!filesToCommit.isEmpty()) {
					for (String path : filesToCommit) {
						add = add.addFilepattern(path);
					}
					add.setUpdate(true).call();
				}
			}			
		}
	}
	
	// Unstages the given paths back to HEAD and keeps the work tree. An empty collection gives a
	// JGit reset with no paths, which is a mixed reset of the whole index.
	public void reset(Collection<String> filesToReset) throws Exception{
		if (getMode() == READONLY_MODE) {
			return;
		}
		ResetCommand reset = git.reset();
		// The lambda can capture `reset` because the variable is effectively final. addPath
		// mutates the command in place.
		filesToReset.stream().forEach(file->reset.addPath(file));
		reset.call();
	}

	// Overwrites the work-tree copies of the paths with their staged content. Any JGit failure is
	// wrapped in CommitException.
	public void replaceWithIndex(IProgressMonitor monitor,
			Collection<String> files) throws CommitException {
		if (getMode() == READONLY_MODE) {
			return;
		}
		CheckoutCommand checkoutCommand = git.checkout();
        for (String path : files) {
            checkoutCommand.addPath(path);
        }

        try {
            checkoutCommand.call();
        } catch (Exception e) {
            throw new CommitException(e);
        }
	}

	public void replaceWithHead(IProgressMonitor monitor,
			Collection<String> files) throws CommitException {
		if (getMode() == READONLY_MODE) {
			return;
		}
		CheckoutCommand checkoutCommand = git.checkout();
        // With a start point, JGit checks the paths out from HEAD into both the index and the work
        // tree, so staged and unstaged edits are both dropped.
        checkoutCommand.setStartPoint("HEAD");
        for (String path : files) {
            checkoutCommand.addPath(path);
        }

        try {
            checkoutCommand.call();
        } catch (Exception e) {
            throw new CommitException(e);
        }
	}
	
	// Acts only when modifiedFiles is non-empty. That set reflects the last status call or
	// index-diff event, so callers refresh it with status() first. Returns true only when JGit
	// actually created a stash commit.
	public boolean stashCreate(String stashMessage) throws Exception {
		RevCommit rev = null;
		
		final Set<String> modifiledFiles = getModifiedFiles();

		// Editors are frozen only with a UI, a content service and a finished logon. A freeze
		// failure is logged, and the stash goes ahead.
		if(!modifiledFiles.isEmpty()){
			if (gitContentService!=null && !CommonsPlugin.isHeadless() && ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
				try{
					this.freezedEditors = gitContentService.frezzeEditors(modifiledFiles);
				}catch(Exception e) {
					ExceptionHandler.process(e);
				}
			}	
			
			// Timestamps are recorded before the stash rewrites the files, so stashApply can give
			// back the original modification times.
			storeFileTimestamps(stashMessage, modifiledFiles);
			
			try{
				// Untracked files are included, so the stash commit gets a third parent holding
				// them. stashApply relies on that parent.
				rev = Git.wrap(git.getRepository()).stashCreate()
						.setWorkingDirectoryMessage(stashMessage)
						.setIncludeUntracked(true)
						.call();
			}finally{
				// force listeners to re-read the index after the stash
				if(rev!=null){
					git.getRepository().notifyIndexChanged(true);
				}
			}

		}
		return rev!=null;
	}
	
	// Each path is resolved against the workspace root, and its local timestamp is stored under
	// the stash message. This replaces any earlier map for the same message. Paths whose timestamp
	// is not positive, for example a missing file, are skipped.
	private void storeFileTimestamps(String stashMessage, final Set<String> modifiledFiles) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		Map<String, Long> path2timestampMap = new HashMap<>();
		stash2timestampMap.put(stashMessage, path2timestampMap);
		// Iterates a copy of the synchronized set, so a concurrent status refresh cannot disturb
		// the loop.
		for (String pathStr : modifiledFiles.toArray(new String[0])) {
			IPath filePath = new Path(pathStr);
			IFile file = null;
			try {
				file = workspaceRoot.getFile(filePath);
			} catch (Exception e) {
				ExceptionHandler.log("Can't find file: " + filePath);
			}
			if (file != null) {
				long fileTimeStamp = file.getLocalTimeStamp();
				if (fileTimeStamp <= 0) {
					if(CommonsPlugin.isDebugMode()) {
						ExceptionHandler.process(new Exception("Can't get file timestamp for path: " + pathStr), Priority.WARN);
					}
					continue;
				}
				path2timestampMap.put(pathStr, file.getLocalTimeStamp());
			} else {
				ExceptionHandler.process(new Exception("Can't get file for path: " + pathStr), Priority.WARN);
			}
		}
	}
	
	// JGit lists stashes newest first, so the position returned is the n of stash@{n}. The first
	// exact full-message match wins, and -1 means none.
	private int getStashIndex(String stashMessage) throws GitAPIException, InvalidRefNameException {
		Collection<RevCommit> list = git.stashList().call();
		int index = -1;
		int nb = 0;
		for (RevCommit rc : list) {
			if(rc.getFullMessage().equals(stashMessage)){
				index = nb;
				break;
			}
			nb++;
		}
		return index;
	}
	
	// Same search as getStashIndex, but returns the stash commit itself, or null when nothing
	// matches.
	private RevCommit getStashCommit(String stashMessage) throws GitAPIException, InvalidRefNameException {
		Collection<RevCommit> list = git.stashList().call();
		RevCommit rc;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			rc = (RevCommit) iterator.next();
			if(rc.getFullMessage().equals(stashMessage)){
				return rc;
			}
		}
		return null;
	}

	// Restores a stash by writing files directly instead of running JGit's stash apply. Tracked
	// changes come from diffing the stash's base commit with the stash commit, and untracked files
	// come from its third parent. Only the work tree is written, and the index is left unchanged.
	// Returns false for a null or empty message or when no stash matches.
	public boolean stashApply(String stashMessage) throws Exception {
		if(stashMessage==null || stashMessage.length()==0){
			return false;
		}
		int index = -1;
		RevCommit stashHeadCommit = null;
		ObjectReader reader = null;
		RevWalk revWalk = null;
		try {
			// The index is kept for the drop in the finally block, which runs once a match was
			// found, even when writing files failed.
			index = getStashIndex(stashMessage);
			if(index < 0){
				return false;
			}
			stashHeadCommit = getStashCommit(stashMessage);
			
			reader = git.getRepository().newObjectReader();
			CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
			// The first parent of a stash commit is the HEAD it was taken on. Its tree is the
			// "before" side of the diff.
			ObjectId headTree = git.getRepository().resolve(stashHeadCommit.getParent(0).getName()+ "^{tree}");
			oldTreeIter.reset(reader, headTree);
			CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
			newTreeIter.reset(reader, stashHeadCommit.getTree());
			List<DiffEntry> diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
			
			Map<String, Long> path2timestampMap = stash2timestampMap.get(stashMessage);
			if(path2timestampMap==null){
				path2timestampMap = new HashMap<>();
				ExceptionHandler.process(new Exception("Can't get timestamp map for: " + stashMessage), Priority.WARN);
			}
			
			// Modified or added paths are rewritten from the stash blobs, with the stored
			// timestamp when there is one. Paths the stash deleted are removed from disk.
			for (DiffEntry entry : diffs) {
				if(entry.getChangeType() != DiffEntry.ChangeType.DELETE){
					writeFileContent(entry.getNewPath(), entry.getNewId().toObjectId(), path2timestampMap.get(entry.getNewPath()));
				}else{
					File f = new File(git.getRepository().getWorkTree(), entry.getOldPath());
					if (f.exists()) {
						f.delete();
					}
				}
			}
			
			// the third parent of a stash commit holds the untracked files
			revWalk = new RevWalk(reader);
			// Only a stash taken with untracked files has three parents. The third parent's tree
			// is diffed against the index, and each path reported as ADD, meaning not tracked in
			// the index, is written out.
			if(stashHeadCommit.getParentCount()==3){
				ObjectId untrackedCommit = revWalk.parseCommit(stashHeadCommit.getParent(2));
				RevTree untrackedTree = revWalk.parseTree(untrackedCommit);
				oldTreeIter.reset(reader, untrackedTree);
				diffs = git.diff().setNewTree(oldTreeIter).call();
				for (DiffEntry entry : diffs) {
					if(entry.getChangeType() == DiffEntry.ChangeType.ADD){
						writeFileContent(entry.getNewPath(), entry.getNewId().toObjectId(), path2timestampMap.get(entry.getNewPath()));
					}
				}
			}
			
			// The timestamp entry is consumed here. A second apply under the same message finds no
			// map and logs a warning.
			stash2timestampMap.remove(stashMessage);
			
		} finally{
			if (revWalk != null) {
				revWalk.close();
			}
			if (reader != null) {
				reader.close();
			}
			if(index >= 0){
				try {
					git.stashDrop().setStashRef(index).call();
				} catch (GitAPIException e) {
					ExceptionHandler.process(e);
				}
			}
		}

		// Editors frozen by stashCreate are unfrozen under the same UI and logon conditions that
		// froze them.
		if(gitContentService!=null && !CommonsPlugin.isHeadless() 
				&& ProxyRepositoryFactory.getInstance().isFullLogonFinished() 
				&& freezedEditors!=null && !freezedEditors.isEmpty()) {
			try{
				gitContentService.defrezzeEditors(freezedEditors);
				freezedEditors = null;
			}catch(Exception e) {
				ExceptionHandler.process(e);
			}
		}	
		
		return true;
	}
		
	// Kept for older callers. It runs the full pull-and-push cycle and returns only the push
	// results.
	@Deprecated
	public Iterable<PushResult> push(Project project, String branch 
			, IProgressMonitor monitor) throws Exception {
		PullPushResult pullPushResult = pullAndPush(project, branch, monitor);
	
		return pullPushResult.getPushResults();
		
		
	}
	
	/**
	 * push first, if this push failed, try pull, then push again
	 * @param project
	 * @param branch
	 * @param monitor
	 * @return
	 * @throws Exception
	 */
	public PullPushResult pullAndPush(Project project, String branch 
			, IProgressMonitor monitor) throws Exception {
		// Pushes, and while the remote rejects because it has newer commits, pulls and pushes
		// again. All pull results gathered along the way are returned with the last push results.
		PullPushResult pullPushResult = new PullPushResult();

        // Pulls happen without asking in remote mode or under JUnit. In other modes the user
        // confirms each pull, and the dialog defaults to "No".
        boolean autoPull = getMode()==NORMAL_MODE || CommonsPlugin.isJUnitTest();
        // Counts REJECTED_OTHER_REASON statuses across the whole call, including retries, to bound
        // the loop.
        int attempTimes =0;
        String message = null;
        MultipleMergeResult mergeResults = pullPushResult.getMultipleMergeResult();
        OUTER:
        while(true){
            try {
                while(true){
                    Iterable<PushResult> pushResults = pushDirrectly(project, branch, monitor);
                    // Null means pushDirrectly skipped the push (offline, read-only, unmerged
                    // paths or a tag), so the loop ends without push results.
                    if(pushResults == null){
                        break;
                    }
                    pullPushResult.setPushResults(pushResults);
                    Iterator<PushResult> pushResultsIter = pushResults.iterator();
                    boolean needPull = false;
                    // retrieve rejection series that require a pull before repushing
                    while(pushResultsIter.hasNext()){
                        PushResult pushResult = pushResultsIter.next();
                        if(pushResult == null){
                            continue;
                        }
                        Collection<RemoteRefUpdate> remoteUpdates = pushResult.getRemoteUpdates();
                        for(RemoteRefUpdate remoteUpdate : remoteUpdates){
                            if(remoteUpdate == null){
                                continue;
                            }
                            RemoteRefUpdate.Status status = remoteUpdate.getStatus();
                            // Non-fast-forward and remote-changed rejections always ask for a
                            // pull. Other-reason rejections ask for one only when the server sent
                            // no message and no more than three have been seen.
                            switch(status){
                            case REJECTED_NONFASTFORWARD:
                            case REJECTED_REMOTE_CHANGED:
                                needPull = true;
                                message = status.toString();
                                break;
                            case REJECTED_OTHER_REASON:
                                // The fourth other-reason rejection leaves needPull false, so the
                                // push loop ends instead of retrying forever.
                                if(++attempTimes > 3){
                                    // prevent repushing forever
                                    break;
                                }
                                message = status.toString();
                                String gitServerMsg = pushResult.getMessages();
                                if(gitServerMsg == null){
                                    needPull = true;
                                }
                                break;
                            default:
                                break;
                            }
                            if(needPull){
                                break;
                            }
                        }
                        if(needPull){
                            break;
                        }
                    }
                    // after the catch of a rejection series
                    // if needPull then pull
                    if(!needPull){
                        break;
                    }
                    PullResult pullResult = null;
                    // The pull goes through update(), which fetches and merges the tracked origin
                    // branch.
                    if(autoPull){
                        pullResult = update(project,monitor);
                    }else{
                        try {
                            // Index 1 is the default button ("No"). Choosing it ends the loop with
                            // the rejected push results.
                            int userChoice = gitUIContentService.askUser(
                                    Messages.getString("GitHandler.push.reject.dialog.title"),
                                    Messages.getString("GitHandler.push.reject.dialog.msg"),
                                    message,
                                    new String[]{
                                        Messages.getString("GitHandler.push.reject.dialog.yes"),
                                        Messages.getString("GitHandler.push.reject.dialog.no")
                                    },
                                    1
                            );
                            if(userChoice == 0){
                                pullResult = update(project,monitor);
                            }else{
                                break;
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    mergeResults.add(pullResult.getMergeResult());
                    pullPushResult.setPullResult(pullResult);
                }
            } catch (Exception e) {
                // With a UI, the user can retry after an error. OUTER restarts the push while
                // keeping the attempt counter and the merge results collected so far. Headless
                // runs and tests rethrow at once.
                if(!CommonsPlugin.isHeadless() && !CommonsPlugin.isJUnitTest()){
                    try {
                        int userChoice = gitUIContentService.askUser(
                                Messages.getString("GitHandler.push.error.dialog.title"), 
                                Messages.getString("GitHandler.push.error.dialog.message"), 
                                e.getMessage(), 
                                new String[] {
                                    Messages.getString("GitHandler.push.error.dialog.yes"),
                                    Messages.getString("GitHandler.push.error.dialog.no"),
                                }, 
                                1
                        );
                        if(userChoice == 0){
                            // retry the push
                            continue OUTER;
                        }else{
                            // Choosing not to retry throws inside the try, so the catch below logs
                            // that same exception and rethrows it.
                            throw e;
                        }
                    } catch (Exception e1) {
                        ExceptionHandler.process(e1);
                        throw(e);
                    }
                }
                throw(e);
            }
            // The loop only leaves through this return or through an exception.
            pullPushResult.setMultipleMergeResult(mergeResults);
            return pullPushResult;
        }
	}

	// Pushes the current branch with the push defaults from the repository config. Returns null
	// without pushing when offline, read-only, holding unmerged paths, or when the branch is a
	// tag.
	public Iterable<PushResult> pushDirrectly(Project project, String branch
			, IProgressMonitor monitor) throws Exception {
		Iterable<PushResult> pushResults = null;
		
		if(getMode() == OFFLINE_MODE || getMode() == READONLY_MODE || hasUnmergedPath){
			return pushResults;
		}
		if(branch.startsWith("tags/")){
			return pushResults;
		}
		
		// Throws when branch differs from this handler's branch, and builds `git` if it is not yet
		// open.
		checkAndSetWorkTree(branch);
		
		Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
		try{
			if(monitor!=null){
				monitor.beginTask(Messages.getString("GitHandler.pushDirrectly", getGitServerUrlFormatted()), -1);
			}
			// The default Authenticator is cleared so that JGit's HTTP transport only uses
			// credentialProvider. The finally block puts it back.
			Authenticator.setDefault(null);
			PushCommand pushCmd = git.push();
			if(monitor!=null){
				EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(monitor);
				pushCmd = pushCmd.setProgressMonitor(gitPm);
			}
			setCredential(pushCmd);
			pushCmd.setTimeout(TIMEOUT);
			
			try{
				// A first success marks the credentials as valid, so later failures no longer
				// reset them.
				pushResults = pushCmd.call();
				this.passwordValidOnce = true;
			}catch(Exception e) {
				if(CommonsPlugin.isHeadless()){
					throw e;
				}else{
					ExceptionHandler.process(e);
					// With a UI, a failed push is logged and tried once more. Credentials are
					// cleared first if none have worked yet, which lets the provider prompt again.
					// A second failure propagates.
					if (!passwordValidOnce) {
						this.credentialProvider.reset(null);
					}
					pushResults = pushCmd.call();
				}
			}
		} finally {
			Authenticator.setDefault(defaultAuth);
			if(monitor!=null){
				// Starting an empty task clears the monitor's label after the push.
				monitor.beginTask("", -1);
				monitor.subTask("");
			}
		}
			
		return pushResults;
	}
	
	// Runs a full status first, so the result reflects the current work tree rather than an older
	// snapshot.
	public boolean haveModifiedFiles() throws Exception {
		status();
		if(modifiedFiles.size()!=0){
			return true;
		}			
		return false;
	}
	public boolean haveModifiedFiles(Project project) throws Exception {
        status(project);
        if(modifiedFiles.size()!=0){
            return true;
        }            
        return false;
    }
	public boolean haveModifiedFiles(IProject project) throws Exception {
        status(project);
        if(modifiedFiles.size()!=0){
            return true;
        }            
        return false;
    }
	// Computes a whole-repository status only when none has been taken yet. Otherwise it returns
	// the cached, possibly stale, status.
	public Status lastStatus() throws Exception {
		if(lastStatus == null){
			status();
		}
		return lastStatus;
	}
	// A null path means no path filter, so the whole repository is scanned.
	public Status status() throws Exception {
		lastStatus = status((String)null);
		return lastStatus;
	}
	
	public Status status(Project project) throws Exception {
		lastStatus = status(project.getTechnicalLabel());
		return lastStatus;
	}
	
	public Status status(IProject project) throws Exception {
		lastStatus = status(project.getName());
		return lastStatus;
	}
	
	// Runs JGit status, optionally limited to one path prefix, and then replaces modifiedFiles
	// with the union of its seven change categories. A scoped call, for example path "P", leaves
	// only P/... entries in modifiedFiles.
	public Status status(String path) throws Exception {
		StatusCommand statusCmd = git.status();
		
		if(path!=null && path.length()>0){
			statusCmd = statusCmd.addPath(path);
		}
		
		// Ignored files are not part of any category used below, so they never enter
		// modifiedFiles.
		Status status = statusCmd.call();
		Set<String> files = new HashSet<>();
		files.addAll(status.getMissing());
		files.addAll(status.getAdded());
		files.addAll(status.getUntracked());
		files.addAll(status.getModified());
		files.addAll(status.getChanged());
		files.addAll(status.getRemoved());
		files.addAll(status.getConflicting());
		
		// Clear and add happen under the set's monitor, so no reader sees the set half-updated.
		synchronized (modifiedFiles) {
			this.modifiedFiles.clear();
			this.modifiedFiles.addAll(files);
		}
		return status;
	}

    // Returns a newly built Repository for gitDir and branch, which the caller owns and must
    // close.
    @Override
    public Repository getRepository(String gitDir, String branch) throws Exception {

        // This handler's refs are copied into the base git directory first, so a branch git
        // directory created from it starts from the latest refs.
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

    // Does nothing for successful results or for failures without conflicts. Headless runs resolve
    // conflicts automatically, and UI runs hand them to the merge UI service.
    private void pullResult(PullResult result) throws Exception {
        if (!result.isSuccessful()) {
            if (result.getMergeResult().getConflicts() != null && !result.getMergeResult().getConflicts().isEmpty()) {
                RevWalk revWalk = null;
                try {
                    if (CommonsPlugin.isHeadless()) {
                        // In JGit's merge result the first merged commit is the pre-merge HEAD, so
                        // headless resolution writes the local version of each conflicting path
                        // and commits it.
                        ObjectId oId = result.getMergeResult().getMergedCommits()[0];
                        revWalk = new RevWalk(git.getRepository());
                        RevCommit commit = revWalk.parseCommit(git.getRepository().resolve(oId.name()));
                        mergeCommit(commit, result.getMergeResult().getConflicts().keySet(), true);
                    } else {
                        // Without the merge UI service there is no way to resolve conflicts
                        // interactively, so the pull fails with an explicit error.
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
        // Clears the unmerged flag and the pending result before the dialog opens. The dialog's
        // outcome decides what happens next: success returns normally, and every other outcome
        // throws a distinct exception.
        setResult(null);
        IGitMergeUIService gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                .getService(IGitMergeUIService.class);

        AbstractMergeResult mergeResult = gitMergeUIService.resolveConflicts(this,
                new MergeInfo(result.getMergeResult(), this.getCurrentBranchName(), this.getRemoteBranch(), true));

        switch (mergeResult.getOperationResult()) {
        case CONFLICT_RESOLVED_AND_COMMITTED:
            // everything succeed, do nothing, follow on flows should commit if needed
            break;
        // Cancel-with-reset and user-reset share one message but use different exception types, so
        // callers can tell them apart.
        case CANCELLED_WITH_RESET:
            throw new MergeCancelException(Messages.getString("GitHandler.exception.pull.userCancelled"));//$NON-NLS-1$
        case USER_RESET:
            throw new MergeResetException(Messages.getString("GitHandler.exception.pull.userCancelled"));//$NON-NLS-1$
        case EXCEPTION_OCCURS:
            Throwable e = mergeResult.getException();
            if (e instanceof MergeException) {
                throw (MergeException) e;
            } else {
                throw new MergeException(e);
            }
        default:
            throw new MergeException();
        }
    }

    @Override
    public PullResult update(Project project, IProgressMonitor pm) throws Exception {
        String branch = getCurrentBranch(project);
        return update(project, branch, pm);
    }

    // The branch argument is not used: update fetches origin and merges getRemoteBranch(), the
    // origin counterpart of this handler's branch.
    @Deprecated
    public PullResult update(Project project, String branch, IProgressMonitor pm) throws Exception {

        // Returns null, without fetching, when needUpdate says no update applies.
        if (!needUpdate()) {
            return null;
        }

        /*
         * if deal with origin/* origin == remote repo, there can see what's happened in the remote repo. If deal with
         * branch_name, branch_name == local repo, just can see what's happened in the local, not the remote repo.
         */
        FetchResult fetchResult = fetch(pm);
        // The merge source is the remote-tracking ref just refreshed by the fetch, for example
        // "origin/dev".
        MergeResult mergeResult = merge(getRemoteBranch(), pm);
        return new PullResult(fetchResult, "origin", mergeResult);
    }

    // Checks in order: unmerged paths or offline mode give false, no branch gives true, a tag
    // gives false. Otherwise the origin branch must exist locally. For example "branches/dev"
    // needs "origin/dev" in getRemoteBranchs, and throws when it is missing.
    public boolean needUpdate() throws Exception {
        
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
        if (getCurrentBranchName().startsWith("tags/")) { //$NON-NLS-1$
            return false;
        }

        String remoteBranch = getRemoteBranch();

        if (!getRemoteBranchs().contains(remoteBranch)) {
            throw new Exception(Messages.getString("GitHandler.Exception.updateBranch.cannotFindBranch", remoteBranch)); //$NON-NLS-1$
        }
        return true;
    }

    // Fetches origin for this handler's Git, with tags and pruning.
    public FetchResult fetch(IProgressMonitor pm) throws Exception {
        FetchResult fetchResult = fetch(git, pm);
        return fetchResult;
    }

    /**
     * Caller should run this operation in an background thread, and merge needs to switch to UI thread to handle prompt
     * UIs.
     */
    public MergeResult merge(String branch, IProgressMonitor pm) throws Exception {
        
        // A previous pull that left unmerged paths is hard-reset first, through reset() which also
        // rebuilds the project, so the new merge starts from a clean HEAD.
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
    
            // Stays null when branch is not the tracked remote branch or the tracking check fails.
            // The commit-message decision below depends on it.
            BranchTrackingStatus trackingStatus = null;
            try {
                if (StringUtils.equals(branch, this.getRemoteBranch())) {
                    Repository repository = getRepository();
                    trackingStatus = BranchTrackingStatus.of(repository, repository.getBranch());
                    // Behind count zero means nothing to take in. A synthetic ALREADY_UP_TO_DATE
                    // result on HEAD is returned, which skips stash, commit wizard and merge. The
                    // finally block still runs.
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
                // A failed tracking check is only logged, and the full merge path runs instead.
                ExceptionHandler.process(e);
            }
            
            // The tree before the merge, kept so that checkDeletedFolders can find .gitkeep files
            // the merge removed.
            ObjectId oldHeadTree = git.getRepository().resolve("HEAD^{tree}"); // before merging
    
            // isStandardMode is always false here, so a dirty tree is always stashed. The check
            // uses the cached lastStatus.
            if (!isStandardMode()) {
    
                Status status = lastStatus();
                if (!status.isClean()) {
                    // The millisecond suffix makes the name unique to this call, for example
                    // "Merge_origin/dev_1700000000000". The finally block reapplies the stash.
                    stashName = "Merge_" + branch + "_" + System.currentTimeMillis();
                    stashCreate(stashName);
                }
    
            }
    
            // The repository identity is updated before the merge, so the merge commit carries the
            // current user.
            updateUserEmail();
            String remoteBranch = branch;
            // findRef accepts short names, so "origin/dev" resolves to refs/remotes/origin/dev.
            MergeCommand mergeCmd = git.merge().include(git.getRepository().findRef(remoteBranch));
    
            if (pm != null) {
                EclipseGitProgressTransformer gitPm = new EclipseGitProgressTransformer(pm);
                mergeCmd = mergeCmd.setProgressMonitor(gitPm);
            }
    
            // ask for the merge commit message unless the tracked remote branch can simply be fast-forwarded
            if (!StringUtils.equals(branch, this.getRemoteBranch()) || trackingStatus == null
                    || trackingStatus.getAheadCount() > 0) {
                // The commit wizard asks for a message only when a merge commit may be created.
                // For example, ahead 0 and behind 3 on the tracked branch is a fast-forward, so no
                // wizard opens.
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
                // Checkout conflicts mean local edits would be overwritten by incoming files.
                mergeResult = mergeCmd.call();
                
            } catch (CheckoutConflictException e) {
                
                // Headless runs cannot ask, so a checkout conflict propagates. With a UI, the user
                // may commit the conflicting edits, and the merge command is called again.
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
            
                // Only failures caused by a dirty work tree or dirty index count here. Other
                // failure reasons fall through to pullResult unchanged.
                Map<String, ResolveMerger.MergeFailureReason> dirtyFailPath = new HashMap<>();
                mergeResult.getFailingPaths().forEach((key, value) -> {
                    if (ResolveMerger.MergeFailureReason.DIRTY_WORKTREE.equals(value)
                            || ResolveMerger.MergeFailureReason.DIRTY_INDEX.equals(value)) {
                        dirtyFailPath.put(key, value);
                    }
                });

                if (!dirtyFailPath.isEmpty()) {
                    // The message starts with FAILED and adds one line per path, for example
                    // "FAILED\nDIRTY_WORKTREE:P/a.item".
                    StringBuffer messageBuffer = new StringBuffer().
                            append(MergeResult.MergeStatus.FAILED.toString());
                    dirtyFailPath.forEach((key, value) -> {
                        messageBuffer.append("\n").append(value.toString()).append(":").append(key);
                    });
                    if (CommonsPlugin.isHeadless()) {
                        throw new Exception(messageBuffer.toString());
                    }
                    // With a UI the user may commit the dirty files, and the merge command is
                    // called again. Declining throws the same summary message.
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
            // Conflicts are resolved (headless) or shown (UI) before deleted folders are cleaned
            // up.
            pullResult(pullResult);
            checkDeletedFolders(oldHeadTree);
            return mergeResult;
        } finally {
            // Clears the monitor, reapplies the merge stash if it still exists, and starts the
            // asynchronous ref sync, whether or not the merge succeeded.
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
        // "branches/dev" becomes "origin/dev" and "master" becomes "origin/master". No other
        // prefix is removed, so "tags/v1" becomes "origin/tags/v1".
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
        // Nothing to do when the merge left the root tree unchanged.
        ObjectId newHeadTree = git.getRepository().resolve("HEAD^{tree}"); // after merging
        if (oldHeadTree.equals(newHeadTree)) {
            return;
        }

        List<DiffEntry> diffs;
        try (ObjectReader reader = git.getRepository().newObjectReader()) {
            CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
            oldTreeIter.reset(reader, oldHeadTree);
            CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
            newTreeIter.reset(reader, newHeadTree);
            diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
        }

        // Only deleted paths ending in .gitkeep matter. Each one means its folder may now be
        // empty.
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
            // Sorting puts a parent folder's path before its children's, for example
            // "P/a/.gitkeep" before "P/a/b/.gitkeep".
            Collections.sort(deleteGitKeepFiles);
            for (String file : deleteGitKeepFiles) {
                try {
                    IPath filePath = new Path(file).removeLastSegments(1);
                    // A deleted "P/.gitkeep" has the one-segment parent "P", so the workspace
                    // project P is deleted. A deeper path such as "P/x/y/.gitkeep" only removes
                    // empty folders, starting at P/x/y.
                    if (filePath.segmentCount() == 1) {
                        ResourcesPlugin.getWorkspace().getRoot().getProject(filePath.toString())
                                .delete(true, new NullProgressMonitor());
                    } else {
                        IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(filePath);
                        removeEmptyFolderInLocal(folder);
                    }
                } catch (Exception e) {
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
        // Deletes the folder on disk when it is empty, then repeats for its parent. The walk stops
        // at the project, which is never removed here, and at containers without a location.
        if (current == null) {
            return;
        }

        // delete folder which has only in local file system; projects are left alone
        if (current.getProject() != current) {

            // Works with java.io directly, so the Eclipse resource tree is not updated by this
            // deletion.
            IPath loc = current.getLocation();
            if (loc != null) {
                File file = loc.toFile();
                if (file.exists() && file.isDirectory()) {
                    String[] list = file.list();
                    if (list != null && list.length == 0) {
                        file.delete();
                    }
                }

                // Recursion continues even when the folder was not empty. The parent then holds
                // that folder, so nothing more is deleted.
                IContainer parent = current.getParent();
                removeEmptyFolderInLocal(parent);
            }
        }
    }

    /**
     * For each path, the work-tree file is overwritten with its content from commit's tree, or
     * deleted when that tree lacks the path. With
     * createCommit, each path is staged and a single commit follows without an explicit message.
     */
    public void mergeCommit(RevCommit commit, Set<String> conflicts, boolean createCommit) throws Exception {
        // forPath returns null when the commit's tree does not contain the path. That path is then
        // deleted from disk, and with createCommit its removal is staged.
        for (String path : conflicts) {
            TreeWalk treeWalk = TreeWalk.forPath(git.getRepository(), path, commit.getTree());
            if (treeWalk == null) {
                File f = new File(git.getRepository().getWorkTree(), path);
                if (f.exists()) {
                    f.delete();
                }
                if (createCommit) {
                    git.rm().addFilepattern(path).call();
                }
                continue;
            }
            ObjectId blodId = treeWalk.getObjectId(0);
            treeWalk.close();
            // The blob content from the commit replaces the work-tree file. No timestamp is
            // restored.
            writeFileContent(path, blodId);
            if (createCommit) {
                git.add().addFilepattern(path).call();
            }
        }
        // All paths go into one commit, made after the loop.
        if (createCommit) {
            git.commit().call();
        }
    }

    private void writeFileContent(String path, ObjectId blodId) throws MissingObjectException, IncorrectObjectTypeException,
            IOException, CoreException {
        writeFileContent(path, blodId, null);
    }

    // Writes a blob to its path in the work tree, creating missing parent folders. A positive
    // stamp becomes the file's modification time. A null stamp leaves the write time. Zero or
    // negative is only warned about.
    private void writeFileContent(String path, ObjectId blodId, Long modificationStamp)
            throws MissingObjectException, IncorrectObjectTypeException, IOException, CoreException {
        ObjectLoader objectLoader = git.getRepository().open(blodId, Constants.OBJ_BLOB);
        InputStream inputStream = objectLoader.openStream();
        File f = new File(git.getRepository().getWorkTree(), path);
        File parentFile = f.getParentFile();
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

    // Ref names are cut to their short form, for example "refs/heads/dev" becomes "dev".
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

    // Same ordering as getRemoteBranchs. The tags lookup result is discarded, so no tags are
    // added.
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

    // Builds a separate repository for the project, deletes and refetches local tags so
    // remote-deleted tags disappear, then lists branches and tags. The list mixes types: "main"
    // and "master" Strings first, then one Map.Entry "branches" with for example ["branches/dev"],
    // then one Map.Entry "tags" with for example ["tags/v1"].
    public List<Object> getBranchsfromRepository(Project project) throws Exception {
        project.getEmfProject().getUrl();

        Repository repo = getRepository(getRepositoryPathFromUrl(project.getEmfProject()) + File.separator + ".git",
                GITUtil.getCurrentBranch(project));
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
            // contains, not startsWith, decides whether the ref belongs to origin. The short name
            // is everything after the prefix length.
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
                // Only non-main, non-master branches get the "branches/" prefix and go into the
                // map entry. main and master stay bare at the head of the list.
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

        // The two passes guarantee "branches" comes before "tags", whatever order the HashMap
        // iterates in.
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

    // Lists local branch short names from a separately built repository, with main first and
    // master next.
    public List<String> getlocalBranchListfromRepository(Project project) throws Exception {
        project.getEmfProject().getUrl();

        Repository repo = getRepository(getRepositoryPathFromUrl(project.getEmfProject()) + File.separator + ".git",
                GITUtil.getCurrentBranch(project));
        Map<String, Ref> localBranches = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_HEADS);
        List<String> list = new ArrayList<>();
        String localBranchPrefix = org.eclipse.jgit.lib.Constants.R_HEADS;
        for (Ref ref : localBranches.values()) {

            String refName = ref.getName();
            String branchName = refName.substring(localBranchPrefix.length());
            if ("main".equals(branchName)) {
                list.add(0, branchName);
            } else if ("master".equals(branchName)) {
                if (list.contains("main")) {
                    list.add(1, branchName);
                } else {
                    list.add(0, branchName);
                }
            } else {
                list.add(branchName);
            }
        }
        return list;
    }

    // Combines every remote-tracking ref as "origin/<name>", the branches recorded in preferences
    // as already logged on, and "tags/<name>" entries. Local tags are deleted and refetched first.
    public List<String> getAllBranchTagListfromRepository(Project project) throws Exception {
        project.getEmfProject().getUrl();

        Repository repo = getRepository(getRepositoryPathFromUrl(project.getEmfProject()) + File.separator + ".git",
                GITUtil.getCurrentBranch(project));
        Map<String, Ref> tagsOld = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_TAGS);
        updateDeleteRefs(project, tagsOld);

        Map<String, Ref> remoteBranches = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_REMOTES);
        repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_HEADS);
        Map<String, Ref> tagsNew = repo.getRefDatabase().getRefs(org.eclipse.jgit.lib.Constants.R_TAGS);

        List<String> list = new ArrayList<>();
        String remoteBranchPrefix = "refs/remotes/origin/";
        for (Ref ref : remoteBranches.values()) {

            String branchName = ref.getName();
            if (branchName.contains(remoteBranchPrefix)) {
                branchName = branchName.substring(remoteBranchPrefix.length());
            }
            list.add("origin/" + branchName);
        }

        List<String> localBranchLogonedList = getLocalBranchesLogoned(project);
        list.addAll(localBranchLogonedList);

        for (Ref ref : tagsNew.values()) {
            String refName = ref.getName();

            if (refName.contains(org.eclipse.jgit.lib.Constants.R_TAGS)) {
                list.add(
                        "tags/" + refName.substring(org.eclipse.jgit.lib.Constants.R_TAGS.length()));
            }

        }
        return list;
    }

    public IProject getEclipseProject(Project project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        return eclipseProject;
    }

    public String getCurrentBranch(Project project) throws JSONException, URISyntaxException, IOException {
        return GITUtil.getCurrentBranch(project);
    }

    // Runs once per handler, and only once `git` exists. On Windows it sets core.longpaths when
    // unset. It sets core.autocrlf from the system property, otherwise "true" on Windows and
    // "input" elsewhere. The config is saved only if something changed, then the user identity is
    // synced.
    private void configGit() throws Exception {

        if (git == null || isConfigedGit) {
            return;
        }

        Repository repo = git.getRepository();

        boolean isNeedToSave = false;

        boolean isWindowsSystem = EnvironmentUtils.isWindowsSystem();
        if (isWindowsSystem) {
            String longPathsValue = repo.getConfig().getString("core", null, "longpaths");
            if (longPathsValue == null || longPathsValue.trim().isEmpty()) {
                repo.getConfig().setString("core", null, "longpaths", Boolean.TRUE.toString());
                isNeedToSave = true;
            }
        }

        String originAutoCRLF = repo.getConfig().getString("core", null, "autocrlf");

        String newCrlf = null;

        // A non-blank property value wins on every platform and is logged. For example, "false"
        // turns conversion off even on Windows.
        String customizedCrlf = System.getProperty("talend.studio.git.config.autocrlf");
        if (StringUtils.isNotBlank(customizedCrlf)) {
            newCrlf = customizedCrlf;
            ExceptionHandler.log("talend.studio.git.config.autocrlf: " + customizedCrlf);
        } else {
            if (isWindowsSystem) {
                newCrlf = Boolean.TRUE.toString();
            } else {
                newCrlf = "input";
            }
        }

        if (!StringUtils.equals(originAutoCRLF, newCrlf)) {
            repo.getConfig().setString("core", null, "autocrlf", newCrlf);
            isNeedToSave = true;
            ExceptionHandler.log("Updated autocrlf: " + newCrlf);
        }

        if (isNeedToSave) {
            repo.getConfig().save();
        }
        updateUserEmail();
        isConfigedGit = true;
    }

    // Writes user.name and user.email only when both values are non-empty and differ from the
    // stored ones. configReused points this repository's config at the base git directory's config
    // file, so the saved identity is shared by every branch.
    void updateUserEmail() throws Exception {
        String user = getAuthorFullName();
        String email = getAuthorEmail();
        if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(email)) {
            StoredConfig config = git.getRepository().getConfig();
            if (config != null) {
                String originName = config.getString("user", null, "name");
                String originEmail = config.getString("user", null, "email");
                if (!user.equals(originName) || !email.equals(originEmail)) {
                    setValueToConfig(user, email);
                    config.save();
                }
            }
        }
    }

    // The handler is bound to its branch for life. Asking for another branch throws, and
    // GitHandlerFactory.getHandler is the way to get a handler for a different branch.
    protected void checkAndSetWorkTree(String newBranch) throws Exception {
        // DON'T change branch of existing GitHandler.
        if (!getCurrentBranchName().equals(newBranch)) {
            throw new Exception(
                    "DON'T change branch of existing GitHandler, Please use GitHandlerFactory.getHandler instead! Or check the code logic!(Old branch:"
                            + getCurrentBranchName() + ", New branch:" + newBranch + ")");
        }

        initGit(newBranch);
    }

    // Once opened, the existing Git is kept. Before that, each call closes the previous Git and
    // builds a new one, so repeated calls before open() rebuild the repository each time.
    protected void initGit(String newBranch) throws Exception {
        if (isOpened) {
            return;
        }
        String repositoryPath = getRepositoryPath();

        if (git != null) {
            git.close();
        }
        // create a new git object for this current branch
        git = buildGit(repositoryPath, getCurrentBranchName());

        configGit();
    }

    // "branches/<name>", "master" and "main" check out a local branch, creating it from origin
    // when missing. "tags/<name>" checks out the tag. Any other name does nothing.
    protected void checkoutBranch(Git iGit, String newBranch) throws Exception {
        boolean isOfflineMode = getMode() == RemoteHandler.OFFLINE_MODE;
        String checkBranch = newBranch;
        if (checkBranch.startsWith("branches") || checkBranch.equals("master")
                || checkBranch.equals("main")) {
            // Skipping one character past the prefix drops the separator, so "branches/dev"
            // becomes "dev".
            checkBranch = checkBranch.startsWith("branches")
                    ? checkBranch.substring("branches".length() + 1)
                    : checkBranch;
            String remoteBranch = "";
            remoteBranch = "origin/" + checkBranch;

            if (iGit.getRepository().getAllRefs().get(org.eclipse.jgit.lib.Constants.R_HEADS + checkBranch) == null) {
                // Offline, a missing local branch can only be created when origin's ref is already
                // present. Otherwise the checkout fails with "cannot find branch".
                if (isOfflineMode) {
                    if (iGit.getRepository().getAllRefs().get(org.eclipse.jgit.lib.Constants.R_REMOTES + remoteBranch) == null) {
                        throw new Exception(Messages.getString("GitHandler.Exception.checkoutBranch.cannotFindBranch", //$NON-NLS-1$
                                newBranch));
                    }
                } else {
                    fetch(iGit, null);
                }
                // The local branch is created tracking the origin ref, for example dev from
                // origin/dev.
                createNewBranch(remoteBranch, checkBranch);
            }
            try {
                // When a tag has the same short name, the full refs/heads path is used, so the
                // checkout targets the branch and not the tag.
                if (getLocalTags().keySet().contains(checkBranch)) {
                    iGit.checkout().setName(org.eclipse.jgit.lib.Constants.R_HEADS + checkBranch).setForceRefUpdate(true).call();
                } else {
                    iGit.checkout().setForceRefUpdate(true).setName(checkBranch).call();
                }

            } catch (CheckoutConflictException e) {
                // Headless runs rethrow checkout conflicts. With a UI the user may commit the
                // blocking changes, and the checkout is run once more.
                if (CommonsPlugin.isHeadless()) {
                    throw e;
                }
                boolean success = getGitUIContentService().checkAndCommit(this, null);
                if (success) {
                    iGit.checkout().setForceRefUpdate(true).setName(checkBranch).call();
                } else {
                    throw e;
                }
            }
        } else if (checkBranch.startsWith("tags")) {
            // checkout the tag from remote
            checkBranch = checkBranch.substring("tags".length() + 1);
            // Tags are always fetched before checkout, so an offline tag checkout fails right
            // away.
            if (isOfflineMode) {
                throw new Exception(Messages.getString("GitHandler.Exception.checkoutBranch.cannotFindBranch", //$NON-NLS-1$
                        newBranch));
            } else {
                fetch(iGit, null);
            }

            try {
                // Checking out a tag ref leaves HEAD detached at the tagged commit.
                iGit.checkout().setForceRefUpdate(true).setName(org.eclipse.jgit.lib.Constants.R_TAGS + checkBranch).call();
            } catch (CheckoutConflictException e) {
                if (CommonsPlugin.isHeadless()) {
                    throw e;
                }
                boolean success = getGitUIContentService().checkAndCommit(this, null);
                if (success) {
                    iGit.checkout().setForceRefUpdate(true).setName(org.eclipse.jgit.lib.Constants.R_TAGS + checkBranch).call();
                } else {
                    throw e;
                }
            }
        }
    }

    // FileKey.lenient accepts either the .git directory or its parent, so baseGitRepositoryPath
    // always ends up at the actual base git directory.
    protected Git buildGit(String gitPath, String branchName) throws Exception {
        Repository customGitRepository = buildRepository(gitPath, branchName);

        baseGitRepositoryPath = RepositoryCache.FileKey.lenient(new File(gitPath), FS.DETECTED).getFile();

        Git customGit = Git.wrap(customGitRepository);
        return customGit;
    }

    // Maps a repository root and a branch to a branch repository. For root "/ws/repo" and branch
    // "master", the base git dir is "/ws/repo/.git", the branch git dir is a "master" folder under
    // a fixed subfolder of it, and the work tree is "/ws/repo/master".
    private Repository buildRepository(String gitRootPath, String branchName) throws Exception {

        Repository customGitRepository = null;

        FS fs = FS.DETECTED;
        File gitRootDir = new File(gitRootPath);

        RepositoryCache.FileKey key = RepositoryCache.FileKey.lenient(gitRootDir, fs);
        File gitDir = key.getFile();

        // The canonical path keeps the branch git directory stable when gitRootPath is relative or
        // contains links.
        String workFolder = getTalendGitRepFolderForBranch(gitDir.getCanonicalPath(), branchName);

        String workTreePath = gitRootPath + File.separator + branchName;
        File workTreeDir = new File(workTreePath);
        File gitWorkDir = new File(workFolder);

        customGitRepository = buildRepository(fs, gitDir, gitWorkDir, workTreeDir);

        return customGitRepository;
    }

    // Creates or refreshes the branch's git directory, clears a leftover index.lock, and builds a
    // repository that reads objects from the base store and config from the base file.
    private Repository buildRepository(FS fs, File gitDir, File gitWorkDir, File workTreeDir) throws Exception {

        Repository customGitRepository = null;

        String seperator = "/";

        // if customgitRepository doesn't exist, just make a copy of existing
        // git configs into a new folder
        if (!gitWorkDir.exists()) {
            // First use copies the base git directory's contents, except the branch-folder root,
            // objects, logs, config and index.lock. Those are either shared, private to the base,
            // or stale.
            gitWorkDir.mkdirs();

            // copy git configs
            File[] entries = gitDir.listFiles();

            if (entries != null && entries.length > 0) {
                for (File file : entries) {
                    if (file.isDirectory()) {
                        String folderName = file.getName();
                        if ("talend".equals(folderName)) {
                            continue;
                        }
                        if ("objects".equals(folderName)) {
                            // don't copy git objects
                            continue;
                        }
                        if ("logs".equals(folderName)) {
                            continue;
                        }
                    } else {
                        String fileName = file.getName();
                        if ("config".equals(fileName)) {
                            // don't copy config file
                            continue;
                        }

                        if ("index.lock".equals(fileName)) {
                            continue;
                        }
                    }
                    FilesUtils.copyDirectory(file, gitWorkDir);
                }
            }
        } else {
            // An existing branch git directory is refreshed from the base instead, so refs made by
            // other handlers show up.
            syncGitConfigurations(gitDir, gitWorkDir);
        }

        File indexLock = new File(gitWorkDir, "index.lock"); //$NON-NLS-1$
        if (indexLock.exists()) {
            boolean deleted = indexLock.delete();
            // A lock that cannot be removed would block every later index write, so opening fails
            // with a request to delete it by hand.
            if (!deleted) {
                throw new Exception("Deleting index.lock failed, please delete it manually");
            }
        }

        boolean isWorkTreeDirExist = workTreeDir.exists();
        // if workTree doesn't exist, just initialise it
        if (!isWorkTreeDirExist) {
            // create work tree dir for new git repository
            workTreeDir.mkdirs();
        }

        // build the custom repository
        String objectsPath = gitDir.getCanonicalPath() + seperator + "objects";
        // All branch repositories point at the base object store, so objects fetched by one branch
        // are visible to every branch.
        File objectsDir = new File(objectsPath);

        RepositoryBuilder repoBuilder = new RepositoryBuilder();
        repoBuilder.setFS(fs);
        repoBuilder.setGitDir(gitWorkDir);

        // mustExist makes the build fail when the branch git directory is not a valid repository,
        // instead of JGit treating it as a new one.
        repoBuilder.setMustExist(true);
        repoBuilder.setWorkTree(workTreeDir);

        repoBuilder.setObjectDirectory(objectsDir);

        customGitRepository = repoBuilder.build();

        // reuse origin configs
        configReused(customGitRepository, fs, gitDir);

        return customGitRepository;
    }

    private String getTalendGitRepFolderForBranch(String baseGitDir, String branchName) {
        return baseGitDir + "/talend" + "/" + branchName;
    }

    // Uses reflection on JGit's private FileRepository.repoConfig and FileBasedConfig.configFile.
    // It clears the branch config, points it at the base git directory's config file and reloads
    // it. It depends on those private field names.
    private void configReused(Repository customGitRepository, FS fs, File gitDir) throws Exception {
        Field repoConfigField = FileRepository.class.getDeclaredField("repoConfig");
        repoConfigField.setAccessible(true);
        FileBasedConfig repoConfig = (FileBasedConfig) repoConfigField.get(customGitRepository);
        repoConfig.clear();

        Field configFile = FileBasedConfig.class.getDeclaredField("configFile");
        configFile.setAccessible(true);
        configFile.set(repoConfig, fs.resolve(gitDir, "config"));

        repoConfig.load();
    }

    // Mirrors the branch git directory into toDir. Subfolders are synced recursively, except the
    // branch-folder root, objects and logs. Among top-level files only packed-refs is merged.
    // Stash refs are never copied. Synchronized because updateParentGitConfigs calls it from
    // background threads.
    protected synchronized void syncGitConfigurations(File fromDir, File toDir) {
        if (fromDir == null || toDir == null) {
            return;
        }
        // Stash ref files and their reflog stay private to each branch git directory.
        List<File> ignoreFileList = new ArrayList<File>();
        ignoreFileList.add(new File(fromDir, "refs/stash"));
        ignoreFileList.add(new File(fromDir, "logs/refs/stash"));

        Collection<File> deletionLockFiles = new HashSet<File>();

        // sync branch ref info between configs
        Collection<String> lockedRefs = new HashSet<>();
        // For each locked branch "dev", both refs/heads/dev and refs/remotes/origin/dev are
        // protected from deletion in the target. Their lines are also protected during the
        // packed-refs merge.
        if (deletionLockedBranches != null && !deletionLockedBranches.isEmpty()) {
            for (String deletionLockedBranch : deletionLockedBranches) {
                String localRef = org.eclipse.jgit.lib.Constants.R_HEADS + deletionLockedBranch;
                lockedRefs.add(localRef);
                deletionLockFiles.add(new File(fromDir, localRef));

                String remoteRef = "refs/remotes/origin/" + deletionLockedBranch;
                lockedRefs.add(remoteRef);
                deletionLockFiles.add(new File(fromDir, remoteRef));
            }
        }

        File[] files = fromDir.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String folderName = file.getName();
                    if ("talend".equals(folderName)) {
                        continue;
                    }
                    if ("objects".equals(folderName)) {
                        // don't copy git objects
                        continue;
                    }
                    if ("logs".equals(folderName)) {
                        continue;
                    }
                    syncDirectory(file, toDir, ignoreFileList, deletionLockFiles);
                } else {
                    // packed-refs is merged unless talend.studio.git.ignorePackedRefs is true. It
                    // is rewritten only when missing in the target or when its modification time
                    // differs.
                    if (StringUtils.equals("packed-refs", file.getName())
                            && !Boolean.getBoolean("talend.studio.git.ignorePackedRefs")) {
                        try {
                            File tarFile = new File(toDir, file.getName());
                            boolean isTarFileExist = tarFile.exists();
                            if (!isTarFileExist || tarFile.lastModified() != file.lastModified()) {
                                // drop the stash ref and keep the target's locked branches
                                List<String> lines = Files.readAllLines(file.toPath());
                                final Map<String, String> tarRestoreBranchMap = new HashMap<String, String>();
                                // Target lines for locked refs and for refs/stash are remembered
                                // first, so they survive when the source lacks them.
                                if (!lockedRefs.isEmpty() && isTarFileExist) {
                                    Files.readAllLines(tarFile.toPath()).stream().forEach(l -> {
                                        try {
                                            if (l == null || l.startsWith("#")) {
                                                return;
                                            }
                                            // A packed-refs line is "<sha> <refname>". Lines
                                            // without a space, such as "^<sha>" peel lines, give
                                            // index 0 and are kept as they are.
                                            int index = l.indexOf(" ") + 1;
                                            if (index == 0 || l.length() <= index) {
                                                return;
                                            }
                                            String branchName = l.substring(index);

                                            if (lockedRefs.contains(branchName)
                                                    || StringUtils.equals(branchName, org.eclipse.jgit.lib.Constants.R_STASH)) {
                                                tarRestoreBranchMap.put(branchName, l);
                                            }
                                        } catch (Exception e1) {
                                            ExceptionHandler.process(e1);
                                        }
                                    });
                                }
                                // The source's refs/stash line is dropped. A locked ref the source
                                // also has is taken from the source, so its remembered target line
                                // is discarded.
                                lines = lines.stream().filter(l -> {
                                    try {
                                        if (l == null || l.startsWith("#")) {
                                            return true;
                                        }
                                        int index = l.indexOf(" ") + 1;
                                        if (index == 0 || l.length() <= index) {
                                            return true;
                                        }
                                        String branchName = l.substring(index);
                                        if (StringUtils.equals(branchName, org.eclipse.jgit.lib.Constants.R_STASH)) {
                                            return false;
                                        }
                                        tarRestoreBranchMap.remove(branchName);
                                    } catch (Exception e1) {
                                        ExceptionHandler.process(e1);
                                    }
                                    return true;
                                }).collect(Collectors.toList());

                                List<String> newLines = new LinkedList<String>();
                                newLines.addAll(lines);
                                // The preserved lines go after the first line, which keeps the "#
                                // pack-refs" header on top. A source with at most one line has
                                // them appended.
                                if (1 < newLines.size()) {
                                    newLines.addAll(1, tarRestoreBranchMap.values());
                                } else {
                                    newLines.addAll(tarRestoreBranchMap.values());
                                }

                                Files.write(tarFile.toPath(), newLines, StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                                        StandardOpenOption.TRUNCATE_EXISTING);
                                // Copying the source's modification time lets the next sync skip
                                // this file until the source changes again.
                                tarFile.setLastModified(file.lastModified());
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
    }

    protected void syncGitConfigurations() {
        syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
    }

    public Collection<String> getDeletionLockedBranches() {
        return deletionLockedBranches;
    }

    // Files equal to an ignored path are skipped. Directories are copied recursively. Afterwards,
    // target entries without a source counterpart are deleted unless they are ignored or
    // deletion-locked.
    private void syncDirectory(File source, File target, List<File> ignoreFileList, Collection<File> deletionLockedFiles) {
        if (ignoreFileList.contains(source)) {
            return;
        }
        File tarpath = new File(target, source.getName());
        if (source.isDirectory()) {
            tarpath.mkdir();
            for (File element : source.listFiles()) {
                syncDirectory(element, tarpath, ignoreFileList, deletionLockedFiles);
            }
            for (File element : tarpath.listFiles()) {
                File correspondingFileFromSource = new File(source, element.getName());
                if (!ignoreFileList.contains(correspondingFileFromSource)
                        && !deletionLockedFiles.contains(correspondingFileFromSource)
                        && !correspondingFileFromSource.exists()) {
                    deleteFile(element);
                }
            }
        } else {
            // A target newer than the source is left alone. Equal times are still copied.
            if (tarpath.exists() && source.lastModified() < tarpath.lastModified()) {
                return;
            }
            try {
                try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(tarpath)) {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
                // The copy takes the source's modification time, so the newer-target check above
                // compares like with like.
                tarpath.setLastModified(source.lastModified());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }

    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    deleteFile(subFile);
                }
            }
        }
        file.delete();
    }

    // Fetches origin with all tags and prunes refs deleted on the server. The default
    // Authenticator is cleared during the call and restored afterwards.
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
                // A first success marks the credentials as valid, so later transport failures keep
                // them.
                fetchResult = fetchCmd.call();
                passwordValidOnce = true;
            } catch (TransportException ex) {
                // Only TransportException is retried. Headless runs rethrow it. With a UI it is
                // logged, credentials are cleared if none have worked yet, and the fetch is called
                // once more.
                if (CommonsPlugin.isHeadless()) {
                    throw ex;
                } else {
                    ExceptionHandler.process(ex);
                }
                if (!passwordValidOnce) { // no valid password used yet
                    credentialProvider.reset(null);
                }

                fetchResult = fetchCmd.call();
            }
            // Fetched refs exist only in this branch's git directory until this asynchronous sync
            // copies them to the base.
            updateParentGitConfigs();
            return fetchResult;
        } finally {
            Authenticator.setDefault(defaultAuth);
            if (pm != null) {
                pm.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                pm.subTask(""); //$NON-NLS-1$
            }
        }
    }

    protected void updateParentGitConfigs() {
        // A new thread per call. It reads `git` when it runs, and the synchronized sync method
        // makes concurrent runs wait for each other.
        new Thread(new Runnable() {

            @Override
            public void run() {
                syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
            }

        }, "Synchronise git configuration").start(); //$NON-NLS-1$
    }

    // Drops the newest stash whose message equals stashMessage. Nothing happens when none matches.
    public void stashDelete(String stashMessage) throws GitAPIException {
        int index = getStashIndex(stashMessage);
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

    // Switches `git` to a tag or branch in place: it fetches missing refs, hard-resets a dirty or
    // empty work tree, checks out, then reapplies that ref's stash.
    @Deprecated
    private void checkout(String branch) throws Exception {
        CheckoutCommand coCmd = git.checkout();
        if (branch.startsWith("tags/")) {//$NON-NLS-1$
            String tag = branch.substring("tags/".length());//$NON-NLS-1$
            if (git.getRepository().getAllRefs().get("refs/tags/" + tag) == null) { //$NON-NLS-1$
                fetch(git, null);
            }
            if (branch.equals(git.getRepository().getBranch())) {
                return;
            }
            File file = git.getRepository().getWorkTree();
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
            if (branch.startsWith("branches/")) {//$NON-NLS-1$
                newBranch = branch.substring("branches/".length());//$NON-NLS-1$
            }
            String remoteBranch = "origin/" + newBranch; //$NON-NLS-1$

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

    // Returns null until `git` has been built.
    public Repository getRepository() throws JSONException, URISyntaxException, IOException {
        Repository existingRepo = null;
        if (git != null) {
            existingRepo = git.getRepository();
        }
        return existingRepo;
    }

    // Returns a newly built repository for the project's current branch, or null when the
    // project's .git folder does not exist.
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

    public GitHandler open() throws Exception {
        // Calling open() again is a no-op that returns the same handler.
        if (isOpened) {
            return this;
        }
        if (this.getCurrentBranchName() == null || this.getCurrentBranchName().trim().isEmpty()) {
            throw new Exception(Messages.getString("GitHandler.Exception.open.branchNameEmpty")); //$NON-NLS-1$
        }
        // The repository must already be cloned. clone() calls open() only after creating it.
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

        // Checks out this handler's branch. The hard reset after it fills an empty work tree,
        // which a checkout of an already-current branch leaves empty.
        checkoutBranch(git, getCurrentBranchName()); // checkout
        if (isWorktreeEmpty()) {
            git.reset().setMode(ResetType.HARD).call();
        }

        // Reapplies the stash dispose() stored under this branch's key, except in read-only mode.
        if (getMode() != RemoteHandler.READONLY_MODE) {
            String stashName = getStashKey(git.getRepository());
            if (stashExists(stashName)) {
                stashApply(stashName);
            }
        }
        // Refs are synced to the base before the handler is marked opened. From then on initGit
        // keeps this Git.
        syncGitConfigurations(git.getRepository().getDirectory(), baseGitRepositoryPath);
        isOpened = true;
        return this;
    }

    // Refreshes the project one level so exists() reflects the disk, then rewrites .gitignore when
    // it is missing or lacks any required line. Errors are logged.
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

    // Returns true when any line from GITUtil.getGitIgnores is missing. For example, a file
    // lacking one required pattern triggers a rewrite. An unreadable file also gives true.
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

        // A repository on another branch, a detached HEAD (the branch reads as a commit id), or an
        // empty main/master work tree is hard-reset to HEAD.
        String currentCleanBranchName = ProjectManager.getCleanBranchName(getCurrentBranchName());
        if ((gitBranch == null || !gitBranch.equals(currentCleanBranchName))
                || (("master".equals(gitBranch) || "main".equals(gitBranch)) //$NON-NLS-1$ //$NON-NLS-2$
                        && isWorktreeEmpty())) {
            git.reset().setMode(ResetType.HARD).call();
        } else if (!getLocalBranchs().contains(currentCleanBranchName)) {
            // When the local branch is missing, a warning is logged and the branch is hard-reset
            // to its origin branch when that exists. isStandardMode is false here, so that ref is
            // used, and a null ref resets to HEAD.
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
            // Headless runs discard uncommitted changes before checkout.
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
            // With a UI and automatic commits, pending changes are committed with a fixed comment.
            // If that commit fails, opening is aborted.
            if (!useCommitManualMode) {
                boolean succeed = gitUIContentService.checkAndCommit(this,
                        Messages.getString("GitHandler.hasUncommittedFiles.autoCommitComment"));
                if (!succeed) {
                    throw new Exception(Messages.getString("GitHandler.hasUncommittedFiles.commitFailed"));
                }
            }
        }
    }

    private void adjustRemoteUrl() throws Exception {
        // The configured server URL is authoritative. origin's URL is rewritten when it has none,
        // when any of its URLs differs, or when reading them fails.
        URIish remoteUri = new URIish(gitInfo.getGitServerFormatted());

        StoredConfig config = git.getRepository().getConfig();
        RemoteConfig remoteConfig = new RemoteConfig(config, "origin"); //$NON-NLS-1$
        final List<URIish> uris = remoteConfig.getURIs();
        boolean doUpdate = false;
        try {
            if (uris == null || uris.isEmpty()) {
                doUpdate = true;
            } else {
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

    // A missing work-tree folder counts as empty.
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

    // Root folder of the local repository, derived from the cleaned server URL.
    private File getBaseRepositoryPath() throws Exception {
        return new File(this.getStoreLocation());
    }

    // Clones every branch without checkout, then initialises an empty remote if needed, closes the
    // clone's own Git and opens this handler, which builds its per-branch repository over the new
    // clone.
    public GitHandler clone(Project project, String checkoutFolder, String branch) throws Exception {
        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        Git clonedGit=null;
        try {
            // reset authenticator during the remote call
            Authenticator.setDefault(null);
            CloneCommand cc = getCloneCommand(checkoutFolder, branch);
            // The user-level init.defaultbranch is set to branch for the clone. The finally block
            // restores the earlier value, which is null when none was set.
            String defaultbranch_conf = getsetDefaultbranchInGitConfig(branch);
            try {
                // Same credential handling as fetch: a TransportException is rethrown headless,
                // otherwise logged, credentials are cleared if none have worked yet, and the clone
                // is called once more.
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
                clonedGit = cc.call();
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

    // Reads the in-memory user config value, then overwrites it. Returns "" when the config cannot
    // be read, and null when the key is unset.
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

    // Changes only the in-memory user config, so nothing is written to the user's git config file.
    // Errors are logged.
    private void setDefaultbranchInGitConfig(String branch) {
        try {
            SystemReader.getInstance().getUserConfig().setString("init", null, //$NON-NLS-1$
                    "defaultbranch", branch); //$NON-NLS-1$
        } catch (ConfigInvalidException | IOException e) {
            ExceptionHandler.log(e.getMessage());
        }
    }

    protected CloneCommand getCloneCommand(String checkoutFolder, String branch) throws Exception {
        // setNoCheckout leaves the clone's own work tree empty, because files are checked out
        // later into the branch work tree.
        CloneCommand cc = Git.cloneRepository().setDirectory(new File(checkoutFolder))
                .setURI(getGitServerUrlFormatted()).setNoCheckout(true).setCloneAllBranches(true);
        setCredential(cc);
        cc.setBranch(branch);
        return cc;
    }

    private void initialiseRepository(Git clonedGit) throws Exception {
        // A remote with no branches counts as empty. Headless runs only log that case. With a UI,
        // the user is asked whether to create a first commit.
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
                    // An empty .gitignore gives the first commit content. The wizard receives it
                    // as "<work tree folder>/.gitignore".
                    ignoreFile.createNewFile();
                    String filePath = workTree.getName() + "/.gitignore"; //$NON-NLS-1$
                    clonedGit.add().addFilepattern(".gitignore").call(); //$NON-NLS-1$

                    String commitMessage = Messages.getString("GitHandler.clone.initialise.firstCommit");
                    GitCommitAbstractStrategy commitStrategy = getGitRepositoryFactory().getCommitStratey();
                    // Under a manual or wizard commit strategy, the wizard supplies the first
                    // commit's message instead of the default text.
                    if (commitStrategy.useManualCommit() || commitStrategy.isNeedCommitWizard()) {
                        commitStrategy.launchCommitWizard(this, Arrays.asList(filePath));
                        commitMessage = commitStrategy.getCommitMessage();
                    }
                    CommitCommand commit = clonedGit.commit();
                    commit.setCredentialsProvider(getCredentialProvider());
                    commit.setMessage(commitMessage).call();

                    // The initial commit is pushed with the handler's credentials, with no retry.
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

    // isStandardMode is false here, so GITUtil computes the non-standard layout path.
    public String getProjectPath(Project project, String branch) throws Exception {
        return GITUtil.getProjectPath(project, branch, isStandardMode());
    }

    // True when the repository folder holds a .git entry.
    public boolean existedRepository() throws Exception {
        File repositoryFile = new File(getRepositoryPath() + File.separator + ".git");
        if (repositoryFile.exists()) {
            return true;
        }
        return false;
    }

    // Providers of the type checked below first run checkExpiration. Every transport command then
    // gets the same provider instance.
    protected void setCredential(TransportCommand command) throws JSONException {
        if (AWSCodeCommitCredentialsProvider.class.isInstance(credentialProvider)) {
            AWSCodeCommitCredentialsProvider.class.cast(credentialProvider).checkExpiration();
        }
        command.setCredentialsProvider(credentialProvider);
    }

    // Returns null while unmerged paths exist. Otherwise it deletes the given local tags and
    // fetches with tags and pruning, so only tags still on the server come back. For example, with
    // local v1 and v2 and only v1 on the server, just v1 remains.
    public FetchResult updateDeleteRefs(Project project, Map<String, Ref> tags) throws Exception {
        if (hasUnmergedPath) {
            return null;
        }
        // Uses the project's current branch, which must be this handler's branch.
        checkAndSetWorkTree(getCurrentBranch(project));
        // make sure the local tag is deleted before fetch
        try {
            // A failure to delete tags is logged, and the fetch still runs.
            deleteLocalTags(tags);
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }

        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        String beforeFetchingThreadDump = null;
        try {
            // reset authenticator during the remote call
            Authenticator.setDefault(null);
            // No retry and no credential reset here, unlike fetch(Git, ...). A failure is rethrown
            // after the optional thread dumps.
            FetchCommand fc = git.fetch().setTagOpt(TagOpt.FETCH_TAGS).setRemoveDeletedRefs(true).setRemote("origin"); //$NON-NLS-1$
            setCredential(fc);
            fc = fc.setTimeout(TIMEOUT);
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
            throw e;
        } finally {
            Authenticator.setDefault(defaultAuth);
        }
    }

    // Deletes every tag ref in the map by full name, then syncs so the deletions reach the base
    // git directory.
    private void deleteLocalTags(Map<String, Ref> tags) throws GitAPIException {
        List<String> list = new ArrayList<String>();
        for (Ref tag : tags.values()) {
            list.add(tag.getName());
        }
        String beforeExecutingThreadDump = null;
        try {
            DeleteTagCommand deleteTagCmd = git.tagDelete()
                    .setTags(list.toArray(new String[] {}));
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

    // Pushes one local branch to origin. With a tracking branch configured, the push targets that
    // remote name. Otherwise it pushes to the same name and then makes the local branch track the
    // new origin ref.
    public Iterable<PushResult> pushBranch(Project project, String target, final IProgressMonitor monitor)
            throws Exception {

        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        try {
            Iterable<PushResult> pushResults = null;
            Authenticator.setDefault(null);
            PushCommand pushCmd = git.push();
            String refTarget = target;
            // getLocalTags is keyed by short tag name. A tag with the same name as the branch
            // forces the full refs/heads path, so the push sends the branch.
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
                // Strips "refs/remotes/origin/" from the tracking ref, so refs/remotes/origin/dev
                // becomes the destination "dev".
                trackingBranch = trackingBranch.substring("refs/remotes/origin/".length()); //$NON-NLS-1$
                RefSpec refSpec = new RefSpec(refTarget + ":" + trackingBranch); //$NON-NLS-1$
                pushCmd.setRefSpecs(refSpec);
                setCredential(pushCmd);
                pushCmd.setTimeout(TIMEOUT);
                pushResults = pushCmd.call();
            } else {
                // Without a tracking branch, for example target "dev", the refspec is "dev:dev".
                RefSpec refSpec = new RefSpec(refTarget + ":" + refTarget); //$NON-NLS-1$
                pushCmd.setRefSpecs(refSpec);
                setCredential(pushCmd);
                pushCmd.setTimeout(TIMEOUT);
                pushResults = pushCmd.call();
                // The local branch is recreated with force at refs/remotes/origin/<target>,
                // tracking it. This needs the push above to have created that remote-tracking ref.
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
            Authenticator.setDefault(defaultAuth);
        }
    }

    public Git getGit() {
        return git;
    }

    public String getRepositoryPath() throws Exception {
        return getStoreLocation();
    }

    // True only when the current branch has an upstream and is ahead of it. No upstream gives
    // false.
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

    // Returns the blob id of filePath in the commit's tree, or null when the commit does not
    // contain the path.
    public ObjectId getFileObjectForSepcifiedCommit(String filePath, RevCommit revCommit) throws Exception {
        TreeWalk treeWalk = null;
        try {
            final Repository repository = git.getRepository();
            final RevTree revTree = revCommit.getTree();
            treeWalk = TreeWalk.forPath(repository, filePath, revTree);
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

    // revision is any string JGit can resolve, such as "HEAD~1" or a branch name. The file is then
    // looked up in that commit's tree.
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

    // Loads the whole object into memory. JGit throws for objects too large for that, and
    // getContentStreamForObjectId suits those.
    public byte[] getContentBytesForObjectId(ObjectId blobId) throws Exception {
        final Repository repository = git.getRepository();
        ObjectLoader objLoader = repository.open(blobId);

        return objLoader.getBytes();
    }

    // The caller owns the returned stream and must close it.
    public ObjectStream getContentStreamForObjectId(ObjectId blobId) throws Exception {
        final Repository repository = git.getRepository();
        ObjectLoader objLoader = repository.open(blobId);

        return objLoader.openStream();
    }

    // blobId must identify a commit, because it is parsed with parseCommit. The result maps each
    // requested path that exists in that commit to an open stream, and the caller must close every
    // stream.
    public Map<String, ObjectStream> getContentStreamsFor(IProgressMonitor monitor, ObjectId blobId,
            List<String> filePaths) throws Exception {
        Map<String, ObjectStream> streamsMap = new HashMap<String, ObjectStream>();
        // A null monitor is replaced, so the cancellation check below always has a monitor to ask.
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
            // An empty path list reaches OrTreeFilter.create, which rejects fewer than two
            // filters.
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
                // Cancellation throws InterruptedException. Streams already opened and placed in
                // the map are not returned.
                if (monitor != null && monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                try {
                    String pathString = treeWalk.getPathString();
                    if (!filePaths.contains(pathString)) { // double check to make sure.
                        continue;
                    }
                    ObjectId objectId = treeWalk.getObjectId(0);
                    // The all-zero id is skipped, because it names no stored object.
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

    // Kept for older callers. It creates the branch with the default tracking behaviour.
    @Deprecated
    public void createNewBranch(String sourceName, String targetName) throws RefAlreadyExistsException,
            RefNotFoundException, InvalidRefNameException, GitAPIException, PersistenceException, RevisionSyntaxException,
            AmbiguousObjectException, IncorrectObjectTypeException, IOException {
        createNewBranch(sourceName, targetName, true);
    }

    // Fails with an error box and PersistenceException when a local branch of that name exists. A
    // null source starts the branch at HEAD. track true leaves the upstream mode to JGit's
    // default, false disables tracking.
    public void createNewBranch(String sourceName, String targetName, boolean track) throws RefAlreadyExistsException,
            RefNotFoundException, InvalidRefNameException, GitAPIException, PersistenceException, RevisionSyntaxException,
            AmbiguousObjectException, IncorrectObjectTypeException, IOException {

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
        // The new branch's commit id is stored in preferences, and the ref is then synced to the
        // base git directory.
        saveNewCreateBranchObjectId(getCurrentProject(), targetName, id);
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);
    }

    // Branches from an explicit commit. Unlike the name-based overload, it does not check for an
    // existing branch first.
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

    // A null message creates a lightweight tag.
    public void createNewTag(String sourceName, String targetName, boolean forceUpdate,
            final IProgressMonitor monitor) throws Exception {
        // no tag message mean to be lightweight so not create tag object.
        createNewTag(sourceName, targetName, null, forceUpdate, monitor);
    }

    public void createNewTag(String sourceName, String targetName, String tagMessage, boolean forceUpdate,
            final IProgressMonitor monitor) throws Exception {
        // getLocalTags is keyed by short name, so targetName is compared without "refs/tags/".
        Map<String, Ref> localTagMap = getLocalTags();

        if (!forceUpdate && localTagMap.keySet().contains(targetName)) {
            gitUIContentService.throwErrorMessageBox(Messages.getString("GitHandler.Tag_Name_Existed")); //$NON-NLS-1$
            throw new PersistenceException(Messages.getString("GitHandler.Exception.NewTag_Failed")); //$NON-NLS-1$
        }
        Ref ref = git.getRepository().findRef(sourceName);

        TagCommand tagCommand = git.tag();

        // sign the tag if we have config tag.gpgsign = true and also user.signingkey
        tagCommand.setCredentialsProvider(getCredentialProvider());
        // Same signing rule as commit(): tag.gpgsign without user.signingkey turns signing off
        // with a warning.
        GpgConfig cfg = new GpgConfig(git.getRepository().getConfig());
        if (cfg.isSignAllTags()) {
            if (StringUtils.isEmpty(cfg.getSigningKey())) {
                tagCommand.setSigned(false);
                CommonExceptionHandler.warn("tag.gpgsign is true while no user.signingkey found! Skip signing tag");
            } else {
                tagCommand.setGpgConfig(cfg);
                tagCommand.setSigned(cfg.isSignAllTags());
                tagCommand.setGpgSigner((GpgObjectSigner) (Object) GpgSetup.getDefault());
            }
        }

        tagCommand.setName(targetName);
        // The tag points at whatever object sourceName's ref resolves to. getRevision gives null
        // when that cannot be parsed.
        tagCommand.setObjectId(getRevision(git, ref));
        tagCommand.setForceUpdate(forceUpdate);
        // A non-empty message makes the tag annotated, which creates a tag object.
        if (!StringUtils.isEmpty(tagMessage)) {
            tagCommand.setAnnotated(true);
            tagCommand.setMessage(tagMessage);
        }

        tagCommand.call();

        // The new tag ref is synced to the base git directory before the push. It stays local even
        // if the push is rejected.
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);

        Iterable<PushResult> pushResults = pushTag(git, targetName, true, forceUpdate, monitor);
        Iterator<PushResult> pushResultsIter = pushResults.iterator();
        String message = null;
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
                // Every rejection status is remembered. After the loop, the last one becomes the
                // IOException message.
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

    // Pushes one tag with the given force flag. isNewTag true pushes "name:name". False sends an
    // empty source, which deletes the remote ref.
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
            // Force lets a moved tag replace the remote one when createNewTag is called with
            // forceUpdate.
            pushCmd.setForce(forceUpdate);
            pushCmd.setRefSpecs(refSpec);
            setCredential(pushCmd);
            pushCmd.setTimeout(TIMEOUT);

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
                monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                monitor.subTask(""); //$NON-NLS-1$
            }
        }
        return pushResults;
    }

    // Any failure to parse the ref's object, including a missing ref, yields null. The walk is
    // closed on both paths.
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

    // Force-deletes the local branch even when unmerged, clears its stored creation id, syncs the
    // deletion to the base git directory, and removes the branch's work tree and git directory.
    public void deleteBranch(final String branch) throws NotMergedException, CannotDeleteCurrentBranchException,
            GitAPIException, PersistenceException {
        git.branchDelete().setBranchNames(branch).setForce(true).call();
        // sync the delete of the branch
        Project project = getCurrentProject();
        saveNewCreateBranchObjectId(project, branch, null);
        // The deleted ref file no longer exists in the source, so the sync removes it from the
        // base as well, unless the branch is deletion-locked.
        syncGitConfigurations(git.getRepository().getDirectory(), this.baseGitRepositoryPath);
        cleanFilesForBranch(branch);
    }

    /**
     * This method clean the files for git repositories under the workspace and also git directory for the specified
     * branch.
     */
    protected void cleanFilesForBranch(String branch) {
        // The same formatted name locates both the work-tree folder and the per-branch git
        // directory. Each cleanup step logs its own failure without stopping the other.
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

    // Returns the id stored when the branch was created. Null means none was stored or
    // deleteBranch cleared it to "".
    public AnyObjectId getNewCreateBranchObjectId(Project project, String branchName) throws PersistenceException {
        String projectLocation = getProjectLocation(project);
        String projectTechLabel = project.getTechnicalLabel();
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        String newCreatedBranchObjectId = prefManipulator.getNewCreateBranchObjectId(projectLocation, projectTechLabel,
                branchName);
        if (newCreatedBranchObjectId != null && !"".equals(newCreatedBranchObjectId)) { //$NON-NLS-1$
            return ObjectId.fromString(newCreatedBranchObjectId);
        }
        return null;
    }

	// A null id is stored as "", which getNewCreateBranchObjectId reads back as null.
	protected void saveNewCreateBranchObjectId(Project project, String branchName,
            AnyObjectId id) throws PersistenceException {
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        String projectLocation = getProjectLocation(project);
        prefManipulator.setNewCreateBranchObjectId(projectLocation, project.getTechnicalLabel(), branchName, id == null ? "" : id.getName());
    }
	// Any mode other than local, remote or read-only is labelled offline.
	public String getModeName(){
	    int mode = getMode();
	    if(mode == LOCAL_MODE){
	        return "(Local Mode)";
	    }
	    if(mode == NORMAL_MODE){
	        return "(Remote Mode)";
	    }
	    if(mode == READONLY_MODE){
	        return "(Readonly Mode)";
	    }
	    return "(Offline Mode)";
	}

	

	public PullResult getResult(){
		return result;
	}
	
	public void setResult(PullResult result) {
		this.result = result;
	}
	
    /*
     * Deprecated: delegates to pullAndPushCommits and returns only its push results.
     */
    @Deprecated
    @Override
    public Iterable<PushResult> pushCommits(Project project) throws Exception {
        // pullAndPushCommits returns its own result object, so this null check does not fire in
        // practice.
        Iterable<PushResult> pushResults = null;
        PullPushResult pullPushResult = pullAndPushCommits(project);
        if (pullPushResult != null) {
            pushResults = pullPushResult.getPushResults();
        }
        return pushResults;
    }
	@Override
	public PullPushResult pullAndPushCommits(Project project) throws Exception {
	    return pullAndPushCommits(project,null);
	}

    @Override
    public PullPushResult pullAndPushCommits(Project project, IProgressMonitor pm) throws Exception {
        PullPushResult pullPushResult = new PullPushResult();
        String currentBranch = getCurrentBranch(project);
        String currentBranchName = currentBranch;
        // "branches/dev" becomes "dev", which is checked as refs/remotes/origin/dev.
        if (currentBranch.startsWith("branches/")) {
            currentBranchName = currentBranch.substring("branches/".length());
        }
        if ((getMode() == LOCAL_MODE) && (git.getRepository().findRef("refs/remotes/origin/" + currentBranchName) != null)) {
           pullPushResult = pullAndPush(project, currentBranch, pm);
        } else if(getMode() == LOCAL_MODE && (git.getRepository().findRef("refs/remotes/origin/" + currentBranchName) == null)){
        	// push local commits online
        	Iterable<PushResult> pushResults = pushBranch(project, currentBranchName, pm);
        	pullPushResult.setPushResults(pushResults);
        }
        return pullPushResult;
    }
    
    /**
     * Returns false when the local branch has commits that the remote branch does not have.
     */
    @Override
	public boolean canSwitch(String branchDisplay,String branch) throws RevisionSyntaxException,
			AmbiguousObjectException, IncorrectObjectTypeException, IOException, NoHeadException,
			GitAPIException {
		// A missing Git, local ref or remote ref means nothing blocks a switch.
		if (git == null) {
		    return false;
		}
		String remoteBranch = "refs/remotes/" + branchDisplay;
		String localBranch = "refs/heads/" + branch;
		AnyObjectId until = git.getRepository().resolve(localBranch);
		if (until == null) {
		    return true;
		}
		AnyObjectId since = git.getRepository().resolve(remoteBranch);
		if(since == null){
		    return true;
		}
		// The range holds the commits reachable from the local branch but not from the remote one.
		// For example, local at C3 and remote at C1 lists C3 and C2, so the result is false.
		Iterable<RevCommit> iterable = git.log().addRange(since, until).call();
		if (iterable.iterator().hasNext()) {
		    return false;
		}
		return true;
    }
    
	@Override
    public boolean isMerging() throws Exception {
        boolean isMerging = false;
        // Without the merge UI service there is no way to be mid-merge, so the result is false.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            IGitMergeUIService gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                    .getService(
                            IGitMergeUIService.class);
            isMerging = gitMergeUIService.isMerging();
            }
        return isMerging;
    }

	@Override
	public Iterable<RevCommit> getCommitsRange(Project project, String branchDisplay, String branch) 
	        throws RevisionSyntaxException, AmbiguousObjectException, IncorrectObjectTypeException,
			IOException, NoHeadException, GitAPIException {
		String remoteBranch = "refs/remotes/" + branchDisplay;
		String localBranch = "refs/heads/" + branch;
		AnyObjectId since = git.getRepository().resolve(remoteBranch);
		AnyObjectId until = git.getRepository().resolve(localBranch);
		// Same since..until range as canSwitch: the local commits not yet on the remote branch.
		Iterable<RevCommit> iterable = git.log().addRange(since, until).call();
        return iterable;
    }
	
	 // Returns true without lock checks when origin has no such branch or in local mode. Otherwise
	 // it tree-diffs origin/<branch> against the local branch, collects changed ".properties"
	 // items, and returns false when any of them matches a remote lock by display name or id.
	 @Override
	public boolean canPush(Project project) throws JSONException, URISyntaxException, IOException {
        List<String> propertyList = new ArrayList<String>();
        String branch = getCurrentBranch(project);
        String branchName = branch;
        if (branch.startsWith("branches/")) {
            branchName = branch.substring("branches/".length());
        }
        AnyObjectId since = git.getRepository().resolve("origin/" + branchName);
        if (since == null) {
                return true;
        }
        if (LOCAL_MODE == getMode()) {
           return true;
        }
        // The local branch is resolved by its short name, for example "dev".
        AnyObjectId until = git.getRepository().resolve(branchName);
        DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE);
        diffFormatter.setRepository(git.getRepository());
        // scan compares the two trees, not the commit list, so only net differences count.
        List<DiffEntry> entries = diffFormatter.scan(since, until);
        for (DiffEntry entry : entries) {
            String itemPath = entry.getNewPath();
            // A deleted file's new path is not a real path, so deletions never enter the list.
            if (itemPath.endsWith(".properties")) {
                propertyList.add(itemPath);
            }
        }
        // Null means the lock list could not be read, which blocks the push with an IOException
        // instead of letting it through.
        List<ILockBean> lockStatusFromWebapp = ProxyRepositoryFactory.getInstance().getAllRemoteLocks();
        if(lockStatusFromWebapp == null) {
        	throw new IOException(Messages.getString("GitHandler.Exception.cannotGetAllRemoteLocks"));
        }
        int length = lockStatusFromWebapp.size();
        boolean canPush = true;
        for (String itemPath : propertyList) {
        	Property property = getProperty(itemPath);
        	if(property == null){
        		continue;
        	}
            for(int i = 0; i < length; i++) {
            	ILockBean jo = lockStatusFromWebapp.get(i);
            	if(property.getDisplayName().equals(jo.getItemLabel()) || property.getId().equals(jo.getItemId())){
                	return false;
                }
            }
        }
        return canPush;
    }
	
	// Strips the project name and a separator from itemPath, for example "P/process/a.properties"
	// becomes "process/a.properties". It loads that file from the current project as XMI and
	// returns its Property, or null when the file is absent or cannot be parsed.
	private Property getProperty(String itemPath) throws IOException{
		XMIResourceImpl impl = new XMIResourceImpl(URI.createURI("tempResource"));
		Project project = getCurrentProject();
		IProject iproject = getEclipseProject(project);
		IResource file = iproject.findMember(itemPath.substring(iproject.getName().length() + 1));
		if(file == null){
			return null;
		}
		FileInputStream inputStream = new FileInputStream(file.getLocation().toFile());
		try {
		    ((Resource) impl).load(inputStream, Collections.emptyMap());
		} catch (Exception e) {
		    return null;
		} finally {
		    inputStream.close();
		}
		return (Property) EcoreUtil.getObjectByType(((Resource) impl).getContents(),PropertiesPackage.eINSTANCE.getProperty());
	}
	
	// True when "refs/heads/<target>" is not a valid ref name. For example, "a..b" is rejected
	// because of the double dot.
	@SuppressWarnings("deprecation")
	@Override
	public boolean checkIllegalCharacter(String target){
    	return !Repository.isValidRefName("refs/heads/" + target);
	}
	
	@Override
	public void resetAction(Project project) throws Exception {
        String branch = getCurrentBranch(project);
        String localBranch = branch;
        if (branch.startsWith("branches/")) {
            localBranch = branch.substring("branches/".length());
        }
        // The upstream comes from branch.<name>.merge in the shared config. When that ref exists,
        // the branch is hard-reset to it and a pulled event fires. Otherwise it is reset to HEAD.
        BranchConfig branchConfig = new BranchConfig(getRepository().getConfig(), localBranch);
        String remoteBranch = branchConfig.getRemoteTrackingBranch();
        if(git.getRepository().findRef(remoteBranch) != null){      		
        	resetToBranch(remoteBranch);
        }else {
        	reset();
        }
	}

	@Override
	public Map<String, Ref> getLocalTags() throws IOException {
		// JGit keys this map by the name with the prefix removed, for example "v1" rather than
		// "refs/tags/v1".
		return git.getRepository().getRefDatabase().getRefs("refs/tags/");
	}
	
	@Override
	public void deleteAndAddIndex(Collection<String> files,boolean deleteFile) throws Exception{
	    // With deleteFile false only the index entry is removed and the file stays on disk. With
	    // true the file is deleted as well.
	    RmCommand rm = git.rm().setCached(!deleteFile);
	     Iterator<String> fileIter = files.iterator();
        while (fileIter.hasNext()) {
            String filePath = fileIter.next();
            rm.addFilepattern(filePath);
        }
	    rm.call();
	}
	
	// resoucePath must be an absolute path under the work tree. For example, root
	// "/ws/repo/master" and path "/ws/repo/master/P/a.item" give "P/a.item", which is then
	// searched in every status category.
	public boolean containResourceFile(Status status,String resoucePath) throws NoWorkTreeException, JSONException, URISyntaxException, IOException{
	    String rootPath = getRepository().getWorkTree().getAbsolutePath();
	    String filepath = resoucePath.substring(rootPath.length()+1);
	    if (status.getConflicting().contains(filepath)){
            return true;
        }
        if (status.getAdded().contains(filepath)){
            return true;
        }
        if (status.getChanged().contains(filepath)){
            return true;
        }
        if (status.getMissing().contains(filepath)){
            return true;
        }
        if (status.getRemoved().contains(filepath)){
            return true;
        }
        if (status.getUntracked().contains(filepath)){
            return true;
        }
        if (status.getModified().contains(filepath)){
            return true;
        }
	    
	    return false;
	}
	
	@Override
	public void saveBranchNameIntoPreference(Project project, String branch, boolean isLocal) throws PersistenceException, JSONException {
	    GITUtil.saveBranchNameIntoPreference(project, branch, isLocal);
	}

	// Branch names are the keys of the JSON stored for the project. An empty list comes back when
	// the project has no URL or nothing is stored. The same JSON is written back unchanged.
	public List<String> getLocalBranchesLogoned(Project project) throws PersistenceException, JSONException {
		List<String> list = new ArrayList<String>();
		PreferenceManipulator prefManipulator = new PreferenceManipulator();
		if (project.getEmfProject().getUrl() != null) {
			String projectUrl = getProjectLocation(project);
			String projectName = project.getTechnicalLabel();
			JSONObject json = prefManipulator.getLogonLocalBranchStatus(projectUrl, projectName);
			if(json == null){
			    return list;
			}
			String [] names = JSONObject.getNames(json);
			if (names == null) {
				return list;
			}
			list.addAll(Arrays.asList(names));
			prefManipulator.setLogonLocalBranchStatus(projectUrl, projectName, json);
		}
		return list;
	}
	
	// isStandardMode is false here, so GITUtil computes the non-standard preference key.
	protected String getProjectLocation(Project p) throws PersistenceException{
		return GITUtil.getProjectLocationKey(p, isStandardMode());
	}
	
	// Reads the instance-scope preference under this repository's id, for example
	// {"testingBranches":["dev","qa"]}. A missing key gives an empty set.
	public Collection<String> getTestingBranches() throws Exception {
        Collection<String> testingBranches = new HashSet<String>();
        IEclipsePreferences localPref = getLocalPref();
        String repositoryId = getTestingBranchesRepositoryId();

        String jsonStr = localPref.get(repositoryId, "{}");
        JSONObject json = new JSONObject(jsonStr);
        if (json.has("testingBranches")) {
            JSONArray jsonArray = json.getJSONArray("testingBranches");
            for (int i = 0; i < jsonArray.length(); i++) {
                String branch = jsonArray.getString(i);
                testingBranches.add(branch);
            }
            return testingBranches;
        }
        return testingBranches;
    }

    // A null or empty collection removes the key. The other keys in the stored JSON are kept, and
    // flush persists the change at once.
    public void saveTestingBranches(Collection<String> testingBranches) throws Exception {
        IEclipsePreferences localPref = getLocalPref();
        String repositoryId = getTestingBranchesRepositoryId();

        String jsonStr = localPref.get(repositoryId, "{}");
        JSONObject json = new JSONObject(jsonStr);

        if (testingBranches != null && !testingBranches.isEmpty())  {
            JSONArray jsonArr = new JSONArray(testingBranches);
            json.put("testingBranches", jsonArr);
        } else {
            json.remove("testingBranches");
        }

        localPref.put(repositoryId, json.toString());
        localPref.flush();
    }
    
    /**
     * Preference key derived from the hash of the cleaned git server URL.
     * @return
     */
    protected String getTestingBranchesRepositoryId() {
        // Different server URLs can share an id when their hashes collide. A hash of
        // Integer.MIN_VALUE stays negative after Math.abs.
        return String.valueOf(Math.abs(getGitServerUrlClean().hashCode()));
    }
    
    // Instance-scope node of the provider bundle, shared by every handler in this workspace.
    private IEclipsePreferences getLocalPref() {
        return InstanceScope.INSTANCE.getNode("org.talend.repository.gitprovider");
    }
    
    // Removes the branch under its given name from the logged-on list, and under its clean name
    // from the testing-branch list. Preference failures in the second step are logged.
    public void deleteBranchFromPrefs(Project project, String branch) throws PersistenceException {
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        if (project.getEmfProject().getUrl() != null) {
            String projectUrl = getProjectLocation(project);
            String projectName = project.getTechnicalLabel();
            JSONObject json = prefManipulator.getLogonLocalBranchStatus(projectUrl, projectName);
            if (json != null) {
                json.remove(branch);
                prefManipulator.setLogonLocalBranchStatus(projectUrl, projectName, json);
            }
        }
        try {
            IEclipsePreferences localPref = getLocalPref();
            String repositoryId = getTestingBranchesRepositoryId();

            String jsonStr = localPref.get(repositoryId, "{}");
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("testingBranches")) {
                JSONArray jsonArray = json.getJSONArray("testingBranches");
                String cleanBranchName = ProjectManager.getCleanBranchName(branch);
                jsonArray.remove(cleanBranchName);

                if (jsonArray.length() <= 0) {
                    json.remove("testingBranches");
                } else {
                    json.put("testingBranches", jsonArray);
                }

                localPref.put(repositoryId, json.toString());
                localPref.flush();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
    
    // True when some remote branch equals "origin/<target>" ignoring case, while compareBranch is
    // neither that name nor the remote branch. For example, remote "origin/Dev", target "dev" and
    // compare "origin/main" gives true.
    public boolean checkIfSameWithRemoteBranch(String compareBranch, String target) throws Exception {
        List<String> remoteBranchList = getRemoteBranchs();
        for(String remoteBranch : remoteBranchList) {
            if(remoteBranch.equalsIgnoreCase("origin/" + target)) {
                if(!compareBranch.equalsIgnoreCase("origin/" + target) &&  !remoteBranch.equalsIgnoreCase(compareBranch)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Only used for check local branch conflict
     * @param compareBranch
     * @param target
     * @return
     * @throws IOException 
     */
    public boolean checkIfSameWithLocalBranch(String compareBranch, String target) throws IOException {
        // True when a local branch equals target ignoring case, unless compareBranch is
        // "origin/<target>". For example, local "Dev", target "dev" and compare "origin/main"
        // gives true.
        Set<String> localBranchList = getLocalBranchs();
        for(String localBranch : localBranchList) {
            if(localBranch.equalsIgnoreCase(target)) {
                if(!compareBranch.equalsIgnoreCase("origin/" + target)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    // Exact, case-sensitive match against "origin/<target>" among remote branches.
    public boolean checkConflictsWithRemoteBranchName(String target) throws Exception{
        List<String> remoteBranchList = getRemoteBranchs();
        for(String remoteBranch : remoteBranchList) {
            if(remoteBranch.equals("origin/" + target)){
                return true;
            }
        }
    	return false;
    }
    
    // Exact match against "tags/<target>", the form getRemoteBranchs uses for tags.
    public boolean checkConflictsWithRemoteTagName(String target) throws Exception{
        List<String> remoteBranchList = getRemoteBranchs();
        for(String remoteBranch : remoteBranchList) {
            if(remoteBranch.equals("tags/" + target)){
                return true;
            }
        }
    	return false;
    }
    
	@Override
    public boolean isCheckout(String branch) throws JSONException, URISyntaxException, IOException {
        String branchName = branch;
        // "branches/dev" and "dev" both test for refs/heads/dev.
        branchName = branch.startsWith("branches/") ? branch.substring("branches/".length()) : branch;
        return getRepository().getAllRefs().containsKey("refs/heads/" + branchName);
    }
	
	// Branch names longer than 255 characters count as too long.
	@Override
    public boolean checkBranchNameLengthExceeded(String target){
        int length = target.length();
        if(length > 255){
            return true;
        }
        return false;
    }
	
    public String getCurrentBranchName() {
        return currentBranchName;
    }
    
    
    
    public LsRemoteCommand getLsRemoteCommand(Repository repository) throws Exception {
        LsRemoteCommand lsRemoteCommand = new LsRemoteCommand(repository);
        // The remote is the server URL itself, not "origin", so the listing works without a
        // configured remote.
        lsRemoteCommand.setRemote(getGitServerUrlFormatted());
        setCredential(lsRemoteCommand);
        return lsRemoteCommand;
    }

    // Changes the in-memory config only. updateUserEmail saves it right after.
    private void setValueToConfig(String name,String email) throws Exception{
        getRepository().getConfig().setString("user", null, "name",name);
        getRepository().getConfig().setString("user", null, "email",email);
    }
    
    public GitInfoResolver getGitInfo() {
        return gitInfo;
    }

    public void setGitInfo(GitInfoResolver info) {
        this.gitInfo = info;
    }
    
    public IGITUIContentService getGitUIContentService() {
		return gitUIContentService;
	}
    
    public IGitContentService getGitContentService() {
        return gitContentService;
    }
    
    public IGitCommitService getGitCommitService() {
        return gitCommitService;
    }

	public CredentialsProvider getCredentialProvider() {
		return credentialProvider;
	}
        
    
    /**
     * Pre-warms EGit's index diff cache for the current repository and registers the index diff listener.
     * @throws Exception
     */
    void registEgitCache()throws Exception{
        // Without a repository nothing can be registered, so this is logged at info level and
        // skipped.
        Repository repository = getRepository();
        if(repository == null){
            ExceptionHandler.process(new Exception("repository is null"),Priority.INFO);
            return;
        }
        try{
            IndexDiffCache indexDiffCache = IndexDiffCache.INSTANCE;
            // Removing the old entry first makes getIndexDiffCacheEntry create a fresh one for
            // this repository object.
            indexDiffCache.remove(repository.getDirectory());
            indexDiffCache.getIndexDiffCacheEntry(repository);
        }catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // Registration in EGit's repository cache throws RuntimeException on any reflection
        // failure, so a failure here stops the rest of the setup.
        updateRepositoryCache(repository);
        registIndexDiffChangedListener();
        if(gitCommitService != null){
            try{
                gitCommitService.onNewGitHandlerOpened(this);
            }catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }
    
    // Only opened handlers are torn down. The commit service is notified first, then the listener,
    // the index-diff entry and the repository-cache registration are removed in that order.
    void unregistEgitCache() throws Exception{
        Repository repo = getRepository();
        if(!isOpened()){
            return;
        }
        if(gitCommitService != null){
            try{
                gitCommitService.onGitHandlerDisposed(this);
            }catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        try{
              unregistIndexDiffChangedListener();
        }catch (Exception e) {
            ExceptionHandler.process(e);
        }
      try {
            IndexDiffCache.INSTANCE.remove(repo.getDirectory());
        }catch (Exception e) {
            ExceptionHandler.process(e);
        }
      removeRepositoryCache(repo);
    } 
    
    // Creates EGit's refresh job for this repository's index diff and schedules it.
    public void scheduleIndexDiffJob()throws Exception{
        Job job = getIndexDiffCacheEntry().createRefreshResourcesAndIndexDiffJob();
        job.schedule();
    }

    // EGit creates the entry on first request, so this call can start an index-diff computation.
    public IndexDiffCacheEntry getIndexDiffCacheEntry() throws Exception {
        return IndexDiffCache.INSTANCE.getIndexDiffCacheEntry(getRepository());
    }

    // Listens both to EGit index-diff changes and to the navigator service's git events.
    // unregistIndexDiffChangedListener removes both.
    private void registIndexDiffChangedListener() throws Exception {
        getIndexDiffCacheEntry().addIndexDiffChangedListener(myIndexDiffListener);
        IGITNavigatorService.get().addGitEventListener(this);
    }

    private void unregistIndexDiffChangedListener() throws Exception {
        getIndexDiffCacheEntry().removeIndexDiffChangedListener(myIndexDiffListener);
        IGITNavigatorService.get().removeGitEventListener(this);
    }

    // Events for other repositories are ignored by comparing work trees. Otherwise modifiedFiles
    // is replaced from the event, in the same way status() fills it.
    private void onIndexDiffChanged(Repository repository, IndexDiffData indexDiffData) {
        try {
            if (repository == null || repository.getWorkTree() == null || getRepository() == null
                    || !repository.getWorkTree().equals(getRepository().getWorkTree())) {
                return;
            }
            if (indexDiffData == null) {
                return;
            }
            Set<String> files = new HashSet<String>();
            files.addAll(indexDiffData.getMissing());
            files.addAll(indexDiffData.getAdded());
            files.addAll(indexDiffData.getUntracked());
            files.addAll(indexDiffData.getModified());
            files.addAll(indexDiffData.getChanged());
            files.addAll(indexDiffData.getRemoved());
            files.addAll(indexDiffData.getConflicting());
            synchronized (modifiedFiles) {
                modifiedFiles.clear();
                modifiedFiles.addAll(files);
            }
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
    }

    @SuppressWarnings("unused")
    private void updateRepositoryCache(Repository repository) {
        try {
            // registers the repository in EGit's repository cache through reflection
            org.eclipse.egit.core.RepositoryCache repositoryCache = org.eclipse.egit.core.RepositoryCache.INSTANCE;
            // The private map in EGit's RepositoryCache is keyed by git directory and holds
            // references to Repository objects.
            Field repositoryCacheField = getRepositoryCacheField();
            Map<File, Reference<Repository>> repoMap = (Map<File, Reference<Repository>>) repositoryCacheField
                    .get(repositoryCache);
            // A handle made for a different work tree, or when the repository is missing, is
            // discarded so a new one is created.
            if (repoHandler != null && (repoHandler.getWorkTree() == null || repository == null
                    || !repoHandler.getWorkTree().equals(repository.getWorkTree()))) {
                resetRepoHandler();
            }

            ClassLoader cl = org.eclipse.egit.core.RepositoryCache.class.getClassLoader();
            // EGit's private reference queue is passed to the new reference, as its own cache
            // entries have.
            Field queueField = org.eclipse.egit.core.RepositoryCache.class.getDeclaredField("queue");
            queueField.setAccessible(true);
            if (repoHandler == null) {
                repoHandler = (Repository) ReflectionUtils.newInstance("org.eclipse.egit.core.RepositoryHandle", cl,
                        new Object[] { repository }, new Class<?>[] { Repository.class });
            }
            // Builds EGit's RepositoryReference through reflection, since it is not public. It
            // pairs the handle with the repository and the queue.
            WeakReference<Repository> repo = (WeakReference<Repository>) ReflectionUtils.newInstance(
                    "org.eclipse.egit.core.RepositoryCache$RepositoryReference", cl,
                    new Object[] { repoHandler, repository, queueField.get(repositoryCache) }, new Class<?>[] {
                            Class.forName("org.eclipse.egit.core.RepositoryHandle"), Repository.class, ReferenceQueue.class });
            // Putting the entry under the branch git directory makes EGit's cache return this
            // handler's repository.
            repoMap.put(repository.getDirectory(), repo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Removes this repository's entry from EGit's private cache map. Reflection failures become
    // RuntimeException.
    private void removeRepositoryCache(Repository repository) {
        try {
            org.eclipse.egit.core.RepositoryCache repositoryCache = org.eclipse.egit.core.RepositoryCache.INSTANCE;
            Field repositoryCacheField = getRepositoryCacheField();
            Map<File, Reference<Repository>> repoMap = (Map<File, Reference<Repository>>) repositoryCacheField
                    .get(repositoryCache);
            repoMap.remove(repository.getDirectory());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void resetRepoHandler() {
        repoHandler = null;
    }

    // The field is looked up once and made accessible, then kept in repositoryCacheField for later
    // calls.
    private Field getRepositoryCacheField() throws Exception {
        if (repositoryCacheField == null) {
            repositoryCacheField = org.eclipse.egit.core.RepositoryCache.class.getDeclaredField("repositoryCache");
            if (repositoryCacheField == null) {
                throw new CommitException("Cannot find repositoryCache, seems egit is upgraded recently?");
            }
            repositoryCacheField.setAccessible(true);
        }
        return repositoryCacheField;
    }

    @Override
    public void setRepositoryViewRefresher(RepositoryViewRefresher refresher) {
        this.repoViewRefresher = refresher;
    }

    // Created on first use with this handler as its owner.
    @Override
    public RepositoryViewRefresher getRepositoryViewRefresher() {
        if (repoViewRefresher == null) {
            repoViewRefresher = new RepositoryViewRefresher(this);
        }
        return repoViewRefresher;
    }

    public static boolean isForceRefreshResources() {
        return isForceRefreshResources;
    }

    // For example, "/ws/repo", "master" and project "P" give "/ws/repo/master/P".
    @Override
    public String getBranchProjectLocation(String gitRepoLocation, String branchName, Project project) {
        return gitRepoLocation + "/" + branchName + "/" + project.getTechnicalLabel();
    }

    // Builds a throw-away repository with a git directory at <folder>/.git/<branch> and a work
    // tree at <folder>/<branch>. It shares the base objects and config, fetches when the ref is
    // missing, hard-resets to that ref to write the files, and then closes the repository.
    @Override
    public void checkoutBranchStandalone(String checkoutFolder, String branchName) throws Exception {
        File checkoutDir = new File(checkoutFolder);
        if (!checkoutDir.exists()) {
            checkoutDir.mkdirs();
        }
        // The base git directory is synced first, so the new git directory copies the latest refs.
        File currentBranchGitDir = getRepository().getDirectory();
        syncGitConfigurations(currentBranchGitDir, baseGitRepositoryPath);
        File gitWorkDir = new File(checkoutFolder, ".git" + File.separator + branchName);
        File workTreeDir = new File(checkoutFolder, branchName);

        Git customGit = null;
        try {
            Repository customGitRepository = buildRepository(FS.DETECTED, baseGitRepositoryPath, gitWorkDir, workTreeDir);
            customGit = Git.wrap(customGitRepository);
            String refsRemoteBranch = null;
            String originBranchName = null;
            // "tags/v1" resolves to refs/tags/v1. "branches/dev" or "dev" resolves to
            // refs/remotes/origin/dev.
            if (branchName.startsWith("tags/")) {
                // it's a tag
                refsRemoteBranch = "refs/tags/" + branchName.substring("tags/".length());

                // just clean name for output
                originBranchName = branchName;
            } else {
                String checkBranch = branchName.startsWith("branches") ? branchName.substring("branches"
                        .length() + 1) : branchName;

                originBranchName = "origin/" + checkBranch;
                refsRemoteBranch = "refs/remotes/" + originBranchName;
            }

            if (StringUtils.isBlank(originBranchName) || StringUtils.isBlank(refsRemoteBranch)) {
                throw new Exception(Messages.getString("GitHandler.exception.invalidBranch"));
            }
            // A second miss after the fetch means the branch or tag does not exist on the server.
            if (customGit.getRepository().getAllRefs().get(refsRemoteBranch) == null) {
                fetch(customGit, null);
                if (customGit.getRepository().getAllRefs().get(refsRemoteBranch) == null) {
                    throw new Exception(Messages.getString("GitHandler.exception.notFindBranch", originBranchName));
                }
            }
            // The hard reset to the remote ref or tag is what writes the files into the work tree.
            customGit.reset().setMode(ResetCommand.ResetType.HARD).setRef(refsRemoteBranch).call();
        } finally {
            if (customGit != null) {
                customGit.getRepository().close();
                customGit.close();
            }
        }
    }

    // For every project served by this handler, the p2 settings file is read from HEAD and copied
    // into a temp file. The temp file paths are returned. The result is empty when there is no p2
    // service or the file is missing.
    @Override
    public Set<String> requiredFeatureTempFile() throws Exception {
        Set<String> ret = new HashSet<String>();
        IStudioLiteP2Service p2Svc = IStudioLiteP2Service.get();
        if (p2Svc != null) {
            List<Project> projects = getAllProjectsInSameGitBranch();
            ObjectId oid = getRepository().resolve("HEAD");
            projects.forEach((p) -> {
                List<String> filters = new ArrayList<String>();
                ObjectStream os = null;
                try {
                    filters.add(p.getTechnicalLabel() + "/" + p2Svc.getSettingsFilePath());
                    Map<String, ObjectStream> streamsMap = getContentStreamsFor(null, oid, filters);
                    os = streamsMap.get(filters.get(0));
                    if (os != null) {
                        // The temp file name starts with the project label, and the caller is
                        // responsible for the file afterwards.
                        File targetFile = Files.createTempFile(p.getTechnicalLabel(), null).toFile();
                        FileUtils.copyInputStreamToFile(os, targetFile);
                        ret.add(targetFile.getPath());
                    }
                } catch (Exception ex) {
                    ExceptionHandler.process(ex);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ex) {
                            ExceptionHandler.process(ex);
                        }
                    }
                }
            });

        }
        return ret;
    }

    // Collects the referenced projects whose handler is this same instance, then adds the current
    // project last. Returns an empty list when there is no current project.
    private List<Project> getAllProjectsInSameGitBranch() {
        List<Project> allProjects = new ArrayList<Project>();
        Project currentProject = getCurrentProject();
        if (currentProject != null) {
            List<Project> refProjects = ProjectManager.getInstance().getAllReferencedProjects();
            for (Project refProj : refProjects) {
                GitHandler refGh = GitHandlerFactory.getHandler(refProj);
                if (this == refGh) {
                    allProjects.add(refProj);
                }
            }
            allProjects.add(currentProject);
        }
        return allProjects;
    }

    @Override
    public Map<String, String> readTalendProductVersions(String branch) throws Exception {
        Map<String, String> ret = new HashMap<>();
        ObjectId oid = null;
        // "branches/" is stripped first. "origin/..." is read from remote refs, "tags/..." from
        // tag refs, and anything else from local heads, for example "branches/dev" becomes
        // refs/heads/dev.
        if (branch.startsWith("branches/")) {
            branch = branch.substring("branches/".length());
        }
        if (branch.startsWith("origin/")) {
            oid = getRepository().findRef("refs/remotes/" + branch).getObjectId();
        } else if (branch.startsWith("tags/")) {
            oid = getRepository().findRef("refs/" + branch).getObjectId();
        } else {
            oid = getRepository().findRef("refs/heads/" + branch).getObjectId();
        }

        List<String> filters = new ArrayList<>();
        List<Project> allProjects = getAllProjectsInSameGitBranch();
        // One project descriptor path per project sharing this handler, read from the chosen
        // commit.
        allProjects.forEach((p) -> filters.add(p.getTechnicalLabel() + "/talend.project"));
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Map<String, ObjectStream> streams = getContentStreamsFor(null, oid, filters);
        streams.forEach((k, v) -> {
            String projectLabel = null;
            // Each stream is attributed to the first project whose label occurs in its path.
            for (Project p : allProjects) {
                if (!k.contains(p.getTechnicalLabel())) {
                    continue;
                }
                projectLabel = p.getTechnicalLabel();
                break;
            }
            try {
                Document doc = docBuilder.parse(v);
                NodeList nodes = doc.getElementsByTagName("TalendProperties:Project");
                // productVersion is read from the first project element. The branding part is then
                // removed, and the value stored under the project label.
                String prodVer = nodes.item(0).getAttributes().getNamedItem("productVersion").getNodeValue();
                prodVer = VersionUtils.getProductVersionWithoutBranding(prodVer);
                ret.put(projectLabel, prodVer);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            } finally {
                if (v != null) {
                    try {
                        v.close();
                    } catch (IOException e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        });
        return ret;
    }

    /**
     * this method checks if projects targeted by the incoming branch version compatible with the current version
     */
    @Override
    public boolean canMerge(IProgressMonitor monitor, String selectBranch) throws Exception {
        // The version check runs only when the p2 service exists and
        // talend.studio.gitmerge.checkProjVersion is "true" (the default, any letter case). Any
        // other value skips it, and the merge is allowed.
        IStudioLiteP2Service p2 = IStudioLiteP2Service.get();
        if (p2 != null
                && Boolean.valueOf(System.getProperty("talend.studio.gitmerge.checkProjVersion", Boolean.TRUE.toString()))) {
            Map<String, String> targetVersions = readTalendProductVersions(selectBranch);
            return p2.adaptNewProjectVersion(monitor, targetVersions);
        }
        return true;
    }

    @Override
    public boolean checkModifiedFiles() {
        return false;
    }

    // The base repository's own .git folder, not a branch git directory.
    @Override
    public File getBaseGitRepoDir() throws Exception {
        return new File(getBaseRepositoryPath(), ".git");
    }

    // Always false. merge stashes dirty trees, prepareOpen resets to the origin ref, and GITUtil
    // picks the non-standard paths, all because of this value.
    @Override
    public boolean isStandardMode() {
        return false;
    }

    @Override
    public boolean refHeadExists(String branch) {
        // The name is cleaned by GITUtil before the lookup. An I/O error is logged and reported as
        // false.
        branch = GITUtil.getCleanBranchName(branch);
        try {
            Ref f = git.getRepository().getRefDatabase().findRef("refs/heads/" + branch);
            if (f == null) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    // The work-tree folder for a branch, for example "<repository>/master".
    @Override
    public IPath getWorktreePath(String branchName) throws Exception {
        return new Path(getRepositoryPath()).append(branchName);
    }

    // Returns the short branch name, or the commit id when HEAD is detached. An I/O error gives
    // "".
    @Override
    public String getCurrentGitBranch() {
        try {
            return git.getRepository().getBranch();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        return "";
    }

}

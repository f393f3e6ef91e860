/*
 * Implements the IGITProviderService contract for Git-backed projects. It detects Git storage from
 * a project URL, refreshes workspace resources and dynamic distributions under a Git scheduling
 * rule, and builds the list of branches and tags a project can be opened on. Branch listing first
 * reads refs from the project's local repository, then either fetches into that repository or runs
 * ls-remote, and merges the results. Handler lookups temporarily switch the repository context's
 * project and restore it in a finally block. Network calls clear the JVM default Authenticator
 * while they run and put it back afterwards; most other methods delegate to GITUtil, settings or
 * UI services.
 */
package org.talend.repository.gitprovider;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.core.hadoop.BigDataBasicUtil;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitCredentialProviderFactory;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.schedulingrule.RuleScheduler;
import org.talend.repository.gitprovider.settings.GitProjectSettingsManager;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

public class GITProviderService implements IGITProviderService {

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.core.services.IGITProviderService#isProjectInGitMode()
     */
    public boolean isProjectInGitMode() {
        // The storage type is parsed from the EMF project's URL. A null URL, a URL that cannot be
        // parsed, or any storage other than GIT all give false.
        final String projectURL = ProjectManager.getInstance().getCurrentProject().getEmfProject().getUrl();
        if (projectURL != null) {
            try {
                ProjectUrl pUrl = ProjectUrlHelper.fromUrl(projectURL);
                if (pUrl.getStorage() != ProjectUrl.ProjectStorage.GIT) {
                    return false;
                }
            } catch (PersistenceException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Refreshes each resource to infinite depth inside one workspace operation guarded by the
     * default Git scheduling rule, derived from the rule the current thread already holds; a null
     * or empty collection returns at once without taking any rule.
     */
    @Override
    public void refreshResources(IProgressMonitor monitor, Collection<IResource> resources) throws Exception {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        final ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
                .getDefaultGitSchedulingRule(Job.getJobManager().currentRule());
        // The rule is given a RuleScheduler whose needToAvoidDeadLock answers true before the
        // workspace operation below is started with that rule.
        GitSchedulingRuleManager.getInstance().updateRuleScheduler(rule, new RuleScheduler() {

            @Override
            protected boolean needToAvoidDeadLock() {
                return true;
            }
        });
        IProgressMonitor ipm = monitor;
        if (ipm == null) {
            ipm = new NullProgressMonitor();
        }
        // The runnable may only throw CoreException, so any failure is parked in this one-slot
        // array and rethrown unchanged after the workspace run returns.
        final Exception[] ex = new Exception[1];
        // AVOID_UPDATE asks the workspace to hold resource change notifications until the whole
        // operation ends, instead of sending one per refreshed resource.
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    for (IResource resource : resources) {
                        resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                    }
                } catch (Exception e) {
                    ex[0] = e;
                }
            }
        }, rule, IWorkspace.AVOID_UPDATE, ipm);
        if (ex[0] != null) {
            throw ex[0];
        }
    }

    /**
     * Inside one workspace operation under the Git rule, collects every existing member at each
     * dynamic distribution path in the referenced projects and the current project, refreshes
     * them, and then reloads all dynamic distributions from the refreshed files.
     */
    @Override
    public void reloadDynamicDistributions(IProgressMonitor monitor) throws Exception {
        final ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
                .getDefaultGitSchedulingRule(Job.getJobManager().currentRule());
        GitSchedulingRuleManager.getInstance().updateRuleScheduler(rule, new RuleScheduler() {

            @Override
            protected boolean needToAvoidDeadLock() {
                return true;
            }
        });
        IProgressMonitor ipm = monitor;
        if (ipm == null) {
            ipm = new NullProgressMonitor();
        }
        final Exception[] ex = new Exception[1];
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    Collection<String> dynamicDistributionPaths = BigDataBasicUtil.getDynamicDistributionPaths();
                    // A set, so a resource found more than once is refreshed only once.
                    Collection<IResource> resources = new HashSet<IResource>();
                    ProjectManager projectManager = ProjectManager.getInstance();
                    List<Project> allProjects = new ArrayList<>();
                    List<Project> refProjects = projectManager.getAllReferencedProjects();
                    if (refProjects != null && !refProjects.isEmpty()) {
                        allProjects.addAll(refProjects);
                    }
                    allProjects.add(projectManager.getCurrentProject());
                    for (Project proj : allProjects) {
                        // A failure while resolving one project is reported and skipped, so the
                        // paths of the remaining projects are still collected.
                        try {
                            IProject resourceProject = projectManager.getResourceProject(proj.getEmfProject());
                            for (String path : dynamicDistributionPaths) {
                                IResource findMember = resourceProject.findMember(path);
                                if (findMember != null) {
                                    resources.add(findMember);
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                    // This runs inside the outer workspace operation, so refreshResources derives
                    // its rule from the rule this thread already holds there.
                    refreshResources(monitor, resources);
                    BigDataBasicUtil.reloadAllDynamicDistributions(monitor);
                } catch (Exception e) {
                    ex[0] = e;
                }
            }
        }, rule, IWorkspace.AVOID_UPDATE, ipm);
        if (ex[0] != null) {
            throw ex[0];
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.core.services.IGITProviderService#getLastGITRevision ()
     */
    public String getLastGITRevision(Object process) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.core.services.IGITProviderService#getCurrentGITRevision ()
     */
    public String getCurrentGITRevision(Object process) {
        return null;
    }

    /**
     * Returns branch names sorted alphabetically in display form: "main" and "master" bare, other
     * branches as "branches/<name>", tags as "tags/<name>". With onlyLocalIfPossible, a non-empty
     * list read from the local repository is returned without any network access. Otherwise the
     * remote is fetched or listed and merged with local refs. An interrupted thread gets an empty
     * array.
     */
    @Override
    public String[] getBranchList(Project project, boolean onlyLocalIfPossible) throws Exception {
        boolean isDebugMode = CommonsPlugin.isDebugMode();
        Project curProject = ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject();
        Repository repository;
        try {
            // The handler lookup depends on the repository context's project, so it is switched to
            // the requested project and restored even if the lookup throws.
            ProxyRepositoryFactory.getInstance().getRepositoryContext().setProject(project);
            GitHandler gitHandler = GitHandlerFactory.getHandler(project, "main", false);
            repository = gitHandler.getRepository();
        } finally {
            ProxyRepositoryFactory.getInstance().getRepositoryContext().setProject(curProject);
        }

        List<String> branches = null;
        if (onlyLocalIfPossible) {// priority to use local branches if has
            try {
                if (repository != null) {
                    branches = getBranchesFromLocalRepository(repository, false);
                }
                if (branches != null && !branches.isEmpty()) {
                    // In standard mode, names present only as local heads (not matched by any
                    // origin branch or tag form) are saved into preferences under their clean
                    // branch name.
                    if (GITUtil.isStandardMode()) {
                        List<String> remoteBranches = new ArrayList<>();
                        getRemoteBranchesFromLocalRepository(repository, remoteBranches);
                        Set<String> allSet = new HashSet<>(branches);
                        allSet.removeAll(remoteBranches);
                        for (String branch : allSet) {
                            try {
                                GITUtil.saveBranchNameIntoPreference(project, GITUtil.getCleanBranchName(branch), true);
                            } catch (Exception e) {
                                CommonExceptionHandler.process(e);
                            }
                        }
                    }
                    // In legacy mode a branch is dropped when it has no upstream, a blank
                    // upstream, any commits ahead of or behind it, or when the status lookup
                    // fails. For example, "branches/dev" is checked as "dev"; if dev is two
                    // commits ahead of origin/dev it is removed.
                    if (IGITNavigatorService.get().isLegacyMode()) {
                        branches.removeIf(branch -> {
                            try {
                                String shortenBranch = branch.startsWith("branches/") ? StringUtils.substringAfter(branch, "branches/")
                                        : branch;

                                BranchTrackingStatus trackingStatus = BranchTrackingStatus.of(repository, shortenBranch);
                                if (trackingStatus == null || trackingStatus.getRemoteTrackingBranch().isBlank()) {
                                    return true;
                                }
                                if (trackingStatus.getAheadCount() > 0 || trackingStatus.getBehindCount() > 0) {
                                    return true;
                                }
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                                return true;
                            }
                            return false;
                        });
                    }
                    Collections.sort(branches);
                    return branches.toArray(new String[0]);
                }
            } catch (Exception e) {
                // A failure here, like an empty local result, is not fatal: it falls through to
                // the remote path below.
                ExceptionHandler.process(e);
            } finally {
                if (isDebugMode) {
                    System.out.printf("\n*** GIT\t> %s.getBranchList(...) %s\n", this.getClass().getSimpleName(),
                            GITUtil.getTimeWithMillisecond());
                    System.out.printf("\t> Local branches: %s\n",
                            Arrays.toString(Optional.ofNullable(branches).orElse(Collections.emptyList()).toArray()));
                }
            }
        }

        // The remote path starts from an empty list; local refs are merged in afterwards.
        branches = new ArrayList<>();

        // fetch or shallow clone the remote
        Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        boolean onlyLocal = false;
        // Fetch is used only when a local repository exists and the system property, defaulting to
        // "true", parses as true; Boolean.valueOf treats any value other than a case-insensitive
        // "true" as false.
        boolean useFetch = repository != null && Boolean.valueOf(
                System.getProperty("talend.studio.logonDialog.fetchBranch", Boolean.TRUE.toString()));
        try {
            Authenticator.setDefault(null); // avoid default authenticator intervene in here
            if (useFetch) {
                fetchBranches(project);
                onlyLocal = false;
            } else {
                branches = getShallowCloneBranches(project);
                // The ls-remote result already holds remote branches and tags, so the merge below
                // adds only local heads.
                onlyLocal = true;
            }
        } finally {
            Authenticator.setDefault(defaultAuth);

            if (isDebugMode) {
                System.out.printf("\n*** GIT\t> %s.getBranchList(...) %s\n", this.getClass().getSimpleName(),
                        GITUtil.getTimeWithMillisecond());
                System.out.printf("\t> 1. ShallowCloneBranches: %s\n\t use fetch: %s",
                        Arrays.toString(Optional.ofNullable(branches).orElse(Collections.emptyList()).toArray()),
                        Boolean.toString(useFetch));
            }
        }
        // Thread.interrupted also clears the flag; fetchBranches swallows interruptions, so this
        // is where cancellation is detected.
        if (Thread.interrupted()) { // check if cancels everything
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(new InterruptedException("Task is cancelled"));
            }
            return new String[0];
        }

        List<String> branchesFromLocalRepository = new ArrayList<>();
        try {
            if (repository != null) {
                branchesFromLocalRepository = getBranchesFromLocalRepository(repository, onlyLocal);
                for (String branch : branchesFromLocalRepository) {
                    // Skips names already listed, so a branch reported by both ls-remote and the
                    // local repository appears once.
                    if (!branches.contains(branch)) {
                        branches.add(branch);
                    }
                }
            }
            // When nothing was found at all, the cached handlers are cleaned, the local work tree
            // is deleted, and the list is taken from ls-remote instead.
            if (branches.isEmpty()) {
                GitHandlerFactory.clean();
                File workTree = repository.getWorkTree();
                if (workTree.exists()) {
                    FilesUtils.removeFolder(workTree, true);
                }
                branches = getShallowCloneBranches(project);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        } finally {
            if (isDebugMode) {
                System.out.printf("\n*** GIT\t> %s.getBranchList(...) %s\n", this.getClass().getSimpleName(),
                        GITUtil.getTimeWithMillisecond());
                System.out.printf("\t> 2. Branches from local repository: %s\n",
                        Arrays.toString(
                                Optional.ofNullable(branchesFromLocalRepository).orElse(Collections.emptyList()).toArray()));

                System.out.printf("\t> 3. Only local branches from local repository: %s\n", onlyLocal);
            }
        }
        // sort branches
        Collections.sort(branches);
        return branches.toArray(new String[0]);
    }

    /**
     * Lists local heads, putting "main" first and "master" right after "main", or first when
     * "main" has not been seen yet; all other heads get the "branches/" prefix. For heads dev,
     * master, main in that order: ["branches/dev"], then ["master","branches/dev"], then
     * ["main","master","branches/dev"]. getBranchList sorts the final list again.
     */
    private static List<String> getLocalBranches(Repository repository) throws IOException {
        Map<String, Ref> localBranches = repository.getRefDatabase().getRefs(Constants.R_HEADS);
        List<String> branches = new ArrayList<>();
        for (Ref ref : localBranches.values()) {
            String shortenRefName = Repository.shortenRefName(ref.getName());
            if ("main".equals(shortenRefName)) {
                branches.add(0, shortenRefName);
            } else if ("master".equals(shortenRefName)) {
                if (branches.contains("main")) {
                    branches.add(1, shortenRefName);
                } else {
                    branches.add(0, shortenRefName);
                }
            } else {
                branches.add("branches/" + shortenRefName);
            }
        }
        return branches;
    }

    /**
     * Appends remote-tracking branches of "origin" that are not already present in bare or
     * prefixed form, using the same main/master placement; refs of other remotes are ignored. All
     * tags are then appended as "tags/<name>" without a duplicate check.
     */
    private void getRemoteBranchesFromLocalRepository(Repository repository, List<String> branches) throws IOException {
        Map<String, Ref> remoteBranches = repository.getRefDatabase().getRefs(Constants.R_REMOTES);
        Map<String, Ref> tags = repository.getRefDatabase().getRefs(Constants.R_TAGS);
        String remoteBranchPrefix = Constants.R_REMOTES + "origin/";
        for (Ref ref : remoteBranches.values()) {
            String refName = ref.getName();
            if (refName.startsWith(remoteBranchPrefix)) {
                String branchName = refName.substring(remoteBranchPrefix.length());
                String branchWithPrefix = "branches/" + branchName;
                if (!branches.contains(branchName) && !branches.contains(branchWithPrefix)) {
                    if ("main".equals(branchName)) {
                        branches.add(0, branchName);
                    } else if ("master".equals(branchName)) {
                        if (branches.contains("main")) {
                            branches.add(1, branchName);
                        } else {
                            branches.add(0, branchName);
                        }
                    } else {
                        branches.add(branchWithPrefix);
                    }
                }
            }
        }
        for (Ref ref : tags.values()) {
            String refName = ref.getName();
            if (refName.startsWith(Constants.R_TAGS)) {
                branches.add("tags/" + Repository.shortenRefName(refName));
            }
        }
    }

    /**
     * With isLocalOnly the remote-tracking refs and tags are left out and only local heads are
     * returned.
     */
    private List<String> getBranchesFromLocalRepository(Repository repository, boolean isLocalOnly) throws IOException {
        List<String> branches = getLocalBranches(repository);
        if (!isLocalOnly) {
            getRemoteBranchesFromLocalRepository(repository, branches);
        }
        return branches;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.core.services.IGITProviderService#isGITProject(org.talend.core
     * .model.general.Project)
     */
    public boolean isGITProject(Project p) throws PersistenceException {

        // A null project or a null URL gives false; a URL that cannot be parsed propagates as
        // PersistenceException.
        if (p == null || p.getEmfProject().getUrl() == null) {
            return false;
        }

        ProjectUrl fromUrl = ProjectUrlHelper.fromUrl(p.getEmfProject().getUrl());
        ProjectUrl.ProjectStorage pStorage = fromUrl.getStorage();
        if (pStorage == ProjectUrl.ProjectStorage.GIT) {
            return true;
        }
        return false;
    }

    public void gitEclipseHandlerDelete(IProject eclipseProject, Project currentProject, String filePath) {

    }

    /**
     * Lists remote heads and tags with ls-remote. When the handler has no Git object, a bare
     * temporary repository with initial branch "main" is initialised under the workspace's
     * .repositories/temp folder, named from the absolute hash code of the clean server URL, only
     * to run the command; it is closed in the finally block. The returned list is not sorted.
     */
    public List<String> getShallowCloneBranches(Project project) throws Exception {
        List<String> branches = new ArrayList<>();
        GitHandler gitHandler = getMainHandler(project);
        Git git = gitHandler.getGit();
        Git tempGit = null;
        if (git == null) {
            String location = gitHandler.getGitServerUrlClean();
            String tempRepositoryName = Math.abs(location.hashCode()) + "temp";
            String tempRepositoryLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + java.io.File.separator + ".repositories" + java.io.File.separator + "temp" //$NON-NLS-1$ //$NON-NLS-2$
                    + java.io.File.separator + tempRepositoryName
                    + java.io.File.separator + ".git"; //$NON-NLS-1$

            File tempRepositoryFile = new File(tempRepositoryLocation);
            InitCommand init = Git.init();
            init.setInitialBranch("main");
            git = tempGit = init.setDirectory(tempRepositoryFile).setBare(true).call();
        }
        LsRemoteCommand lrc = gitHandler.getLsRemoteCommand(git.getRepository());
        Collection<Ref> branchList = null;
        final Authenticator defaultAuth = NetworkUtil.getDefaultAuthenticator();
        try {
            Authenticator.setDefault(null); // avoid default authenticator intervene in here
            branchList = lrc.call();
        } catch (Exception e) {
            // Headless runs propagate the first failure. Interactive runs retry once: for SSH the
            // cached SSH user is cleared, the git info is rebuilt and the ls-remote command is
            // recreated with it; the credential provider is then reset. If the retry fails, the
            // first error is reported and the second is thrown.
            if (CommonsPlugin.isHeadless()) {
                throw e;
            }

            try {
                GitInfoResolver gitInfo = gitHandler.getGitInfo();
                if ("protocolType.ssh".equals(gitInfo.getProtocol())) {
                    GitCredentialProviderFactory.getInstance().clearSshUser(gitInfo.getGitServerOrigin());
                    gitInfo = new GitInfoResolver(gitInfo.getProject(), gitInfo.getCredProviderType());
                    gitHandler.setGitInfo(gitInfo);
                    // re-create the ls-remote command with the updated git info
                    lrc = gitHandler.getLsRemoteCommand(git.getRepository());
                }
                gitHandler.getCredentialProvider().reset(null);
                branchList = lrc.call();
            } catch (Exception e1) {
                ExceptionHandler.process(e);
                throw e1;
            }
        } finally {
            Authenticator.setDefault(defaultAuth);
            if (tempGit != null) {
                tempGit.close();
            }
        }

        // Heads are placed first with the same main/master ordering as getLocalBranches; tags are
        // added in a second pass so they follow all branches.
        for (Ref ref : branchList) {
            String refName = ref.getName();
            if (refName.contains(Constants.R_HEADS)) {
                String branchName = refName.substring(Constants.R_HEADS.length());
                if ("main".equals(branchName)) {
                    branches.add(0, branchName);
                } else if ("master".equals(branchName)) {
                    if (branches.contains("main")) {
                        branches.add(1, branchName);
                    } else {
                        branches.add(0, branchName);
                    }
                } else {
                    branches.add("branches/" + branchName);
                }
            }
        }

        // to show the tags
        for (Ref ref : branchList) {
            String refName = ref.getName();
            if (refName.contains(Constants.R_TAGS)) {
                String tagName = refName.substring(Constants.R_TAGS.length());
                branches.add("tags/" + tagName);
            }
        }

        // An empty remote has no refs, so it is offered as a single "main" branch.
        if (branches.isEmpty()) {// for the empty repository
            branches.add("main");
        }

        return branches;
    }

    /** The project's handler of its main branch, looked up with the repository context set to that project. */
    private static GitHandler getMainHandler(Project project) throws Exception {
        Project curProject = ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject();
        try {
            ProxyRepositoryFactory.getInstance().getRepositoryContext().setProject(project);
            return GitHandlerFactory.getHandler(project, "main", false);
        } finally {
            ProxyRepositoryFactory.getInstance().getRepositoryContext().setProject(curProject);
        }
    }

    /**
     * Fetches into the main handler's repository with a monitor whose cancellation follows the
     * calling thread's interrupt flag. Interruptions are swallowed and reported only in debug
     * mode, which leaves the caller to detect them afterwards. Other failures follow the same
     * headless/SSH retry rules as ls-remote.
     */
    private void fetchBranches(Project project) throws Exception {
        GitHandler gitHandler = getMainHandler(project);
        final Thread curThread = Thread.currentThread();
        try {
            // isInterrupted does not clear the flag, so getBranchList can still see the
            // cancellation after this returns.
            if (curThread.isInterrupted()) {
                throw new InterruptedException();
            }
            gitHandler.fetch(new NullProgressMonitor() {

                @Override
                public boolean isCanceled() {
                    return curThread.isInterrupted();
                }
            });
        } catch (InterruptedException e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        } catch (Exception e) {
            if (CommonsPlugin.isHeadless()) {
                throw e;
            }

            try {
                GitInfoResolver gitInfo = gitHandler.getGitInfo();
                if ("protocolType.ssh".equals(gitInfo.getProtocol())) {
                    GitCredentialProviderFactory.getInstance().clearSshUser(gitInfo.getGitServerOrigin());
                    gitInfo = new GitInfoResolver(gitInfo.getProject(), gitInfo.getCredProviderType());
                    gitHandler.setGitInfo(gitInfo);
                }
                if (curThread.isInterrupted()) {
                    throw new InterruptedException();
                }

                // Resetting the credential provider before the second fetch means credentials are
                // not reused from the failed attempt.
                gitHandler.getCredentialProvider().reset(null);
                gitHandler.fetch(new NullProgressMonitor() {

                    @Override
                    public boolean isCanceled() {
                        return curThread.isInterrupted();
                    }
                });
            } catch (InterruptedException e2) {
                if (CommonsPlugin.isDebugMode()) {
                    ExceptionHandler.process(e);
                    ExceptionHandler.process(e2);
                }
            } catch (Exception e2) {
                ExceptionHandler.process(e);
                throw e2;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.core.services.IGITProviderService#clean()
     */
    public void clean() {
        GitHandlerFactory.clean();
    }

    public void createOrUpdateGitIgnoreFile(IProject eclipseProject) throws CoreException {
        GITUtil.createGitIgnoreFile(eclipseProject, true);
    }

    /**
     * Gives "main" only when an existing repository's remote branches include origin/main;
     * otherwise, including when the handler lookup fails, the result is "master".
     */
    @Override
    public String getDefaultBranch(Project project) {
        String defaultBranch = "master";
        try {
            GitHandler handler = GitHandlerFactory.getHandler(project, defaultBranch, false);
            if (handler.existedRepository()) {
                List<String> remoteBranches = handler.getRemoteBranchsWithoutTags();
                if (remoteBranches.contains("origin/main")) {
                    defaultBranch = "main";
                } else {
                    defaultBranch = "master";
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        if (StringUtils.isBlank(defaultBranch)) {
            System.getProperty("talend.studio.git.conf.defaultBranch");
            if (StringUtils.isBlank(defaultBranch)) {
                defaultBranch = "master";
                ExceptionHandler.process(new IllegalArgumentException(
                        "Try to use " + defaultBranch + " as default branch, to change default branch: -Dtalend.studio.git.conf.defaultBranch=<branch>"),
                        Priority.WARN);
            }

        }
        return defaultBranch;
    }

    @Override
    public boolean isStandardMode() {
        return GITUtil.isStandardMode();
    }

    @Override
    public int getMode(Project project) {
        // The mode comes from the project's cached handler, not from a stored setting.
        GitHandler handler = GitHandlerFactory.getHandler(project);
        return handler.getMode();
    }

    @Override
    public boolean isManualCommitMode() {
        return GitProjectSettingsManager.instance().useManualCommitMode();
    }

    @Override
    public boolean isGitModeInPreference() {
        return GITUtil.isGitModeInPreference();
    }

    @Override
    public String getCleanGitRepositoryUrl(org.talend.core.model.properties.Project project) {
        return GITUtil.getCleanGitRepositoryUrl(project);
    }

    @Override
    public void setStandardMode(boolean standardMode) {
        GITUtil.setStandardMode(standardMode);
    }

    @Override
    public boolean canShowSwitchGitModePopup() {
        return IGitUIProviderService.get().canShowSwitchGitModePopup();
    }

    @Override
    public void showSwithGitModePopup() {
        IGitUIProviderService.get().showSwithGitModePopup();
    }

    @Override
    public String getProjectLocationKey(Project project) throws PersistenceException {
        return GITUtil.getProjectLocationKey(project);
    }

    @Override
    public void clearOldStorage(IProgressMonitor monitor, Project project) throws PersistenceException {
        GITUtil.clearOldStorage(monitor, project);
    }

    @Override
    public boolean isReadOnlyMode() {
        // Only in non-legacy mode can a project be read-only, and only when its main branch is a
        // tag such as "tags/v1".
        if (!IGITNavigatorService.get().isLegacyMode()) {
            Project project = ProjectManager.getInstance().getCurrentProject();
            String currentBranch = ProjectManager.getInstance().getMainProjectBranch(project);
            if (currentBranch.startsWith("tags/")) {
                return true;
            }
        }
        return false;
    }

}

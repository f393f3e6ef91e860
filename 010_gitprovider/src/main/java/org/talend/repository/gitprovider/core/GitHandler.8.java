package org.talend.repository.gitprovider.core;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCache;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffCacheEntry;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffChangedListener;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.general.Project;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.core.utils.ReflectionUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.xml.XmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GitHandler extends RemoteHandler {

    /**
     * Boolean.getBoolean reads the system property once, at class load, and is true only for
     * "true" in any letter case.
     */
    private static boolean isForceRefreshResources = Boolean.getBoolean("talend.studio.git.resource.forceRefresh");

    private Repository repoHandler;

    protected Git git;

    private File baseGitRepositoryPath;

    /**
     * This set is replaced as a whole from the index-diff listener.
     */
    private Set<String> modifiedFiles = Collections.synchronizedSet(new HashSet<String>());

    private Field repositoryCacheField;

    private RepositoryViewRefresher repoViewRefresher;

    private static final DocumentBuilderFactory docFactory = XmlUtils.getSecureDocumentBuilderFactory(true);

    /**
     * The listener is kept in a field so that the very instance that was added can be removed
     * later.
     */
    private IndexDiffChangedListener myIndexDiffListener = new IndexDiffChangedListener() {

        @Override
        public void indexDiffChanged(Repository repository, IndexDiffData indexDiffData) {
            onIndexDiffChanged(repository, indexDiffData);
        }
    };

    public IndexDiffCacheEntry getIndexDiffCacheEntry() throws Exception {
        return IndexDiffCache.INSTANCE.getIndexDiffCacheEntry(getRepository());
    }

    private void registIndexDiffChangedListener() throws Exception {
        getIndexDiffCacheEntry().addIndexDiffChangedListener(myIndexDiffListener);
        IGITNavigatorService.get().addGitEventListener(this);
    }

    private void unregistIndexDiffChangedListener() throws Exception {
        getIndexDiffCacheEntry().removeIndexDiffChangedListener(myIndexDiffListener);
        IGITNavigatorService.get().removeGitEventListener(this);
    }

    private void onIndexDiffChanged(Repository repository, IndexDiffData indexDiffData) {
        try {
            // EGit's shared cache reports changes for every repository it knows, so only events
            // whose work tree equals this handler's are taken.
            if (repository == null || repository.getWorkTree() == null || getRepository() == null
                    || !repository.getWorkTree().equals(getRepository().getWorkTree())) {
                return;
            }
            if (indexDiffData == null) {
                return;
            }
            // All seven change categories are merged into one set, so a path listed in several of
            // them, such as both modified and conflicting, is kept once.
            Set<String> files = new HashSet<String>();
            files.addAll(indexDiffData.getMissing());
            files.addAll(indexDiffData.getAdded());
            files.addAll(indexDiffData.getUntracked());
            files.addAll(indexDiffData.getModified());
            files.addAll(indexDiffData.getChanged());
            files.addAll(indexDiffData.getRemoved());
            files.addAll(indexDiffData.getConflicting());
            // Locking the set makes the clear and the refill one step for any reader that also
            // locks it; the synchronized set alone covers single calls only, so such a reader
            // could otherwise see it empty in between.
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
            Field repositoryCacheField = getRepositoryCacheField();
            Map<File, Reference<Repository>> repoMap = (Map<File, Reference<Repository>>) repositoryCacheField
                    .get(repositoryCache);
            // A handle kept from an earlier call is dropped when it belongs to another work tree,
            // or to none, so that a new one is built for this repository.
            if (repoHandler != null && (repoHandler.getWorkTree() == null || repository == null
                    || !repoHandler.getWorkTree().equals(repository.getWorkTree()))) {
                resetRepoHandler();
            }

            ClassLoader cl = org.eclipse.egit.core.RepositoryCache.class.getClassLoader();
            Field queueField = org.eclipse.egit.core.RepositoryCache.class.getDeclaredField("queue");
            queueField.setAccessible(true);
            if (repoHandler == null) {
                repoHandler = (Repository) ReflectionUtils.newInstance("org.eclipse.egit.core.RepositoryHandle", cl,
                        new Object[] { repository }, new Class<?>[] { Repository.class });
            }
            // This builds EGit's own cache entry through reflection and ties it to EGit's
            // reference queue, so it is treated like entries EGit creates itself. The class names,
            // constructor signatures and the field name "queue" must match the EGit in use, or a
            // RuntimeException is thrown.
            WeakReference<Repository> repo = (WeakReference<Repository>) ReflectionUtils.newInstance(
                    "org.eclipse.egit.core.RepositoryCache$RepositoryReference", cl,
                    new Object[] { repoHandler, repository, queueField.get(repositoryCache) }, new Class<?>[] {
                            Class.forName("org.eclipse.egit.core.RepositoryHandle"), Repository.class, ReferenceQueue.class });
            // Entries are keyed by the .git directory, so any earlier entry for the same directory
            // is replaced.
            repoMap.put(repository.getDirectory(), repo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void removeRepositoryCache(Repository repository) {
        try {
            org.eclipse.egit.core.RepositoryCache repositoryCache = org.eclipse.egit.core.RepositoryCache.INSTANCE;
            Field repositoryCacheField = getRepositoryCacheField();
            Map<File, Reference<Repository>> repoMap = (Map<File, Reference<Repository>>) repositoryCacheField
                    .get(repositoryCache);
            // Removal uses the same .git directory key that is used when an entry is added.
            repoMap.remove(repository.getDirectory());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void resetRepoHandler() {
        repoHandler = null;
    }

    /**
     * The field is looked up once and then reused; setAccessible lets it be read whatever its
     * access modifier is.
     */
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

    @Override
    public String getBranchProjectLocation(String gitRepoLocation, String branchName, Project project) {
        // Example: "/repo", "dev" and project label "P" give "/repo/dev/P".
        return gitRepoLocation + "/" + branchName + "/" + project.getTechnicalLabel();
    }

    @Override
    public void checkoutBranchStandalone(String checkoutFolder, String branchName) throws Exception {
        File checkoutDir = new File(checkoutFolder);
        if (!checkoutDir.exists()) {
            checkoutDir.mkdirs();
        }
        File currentBranchGitDir = getRepository().getDirectory();
        // The current branch's git configuration is synced into the base repository before the
        // standalone repository is built on top of it.
        syncGitConfigurations(currentBranchGitDir, baseGitRepositoryPath);
        // Each branch gets its own git directory, checkoutFolder/.git/<branch>, and its own work
        // tree, checkoutFolder/<branch>.
        File gitWorkDir = new File(checkoutFolder, ".git" + File.separator + branchName);
        File workTreeDir = new File(checkoutFolder, branchName);

        Git customGit = null;
        try {
            Repository customGitRepository = buildRepository(FS.DETECTED, baseGitRepositoryPath, gitWorkDir, workTreeDir);
            customGit = Git.wrap(customGitRepository);
            String refsRemoteBranch = null;
            String originBranchName = null;
            // A tag name maps straight to its ref, for example "tags/v1" becomes "refs/tags/v1".
            if (branchName.startsWith("tags/")) {
                // it's a tag
                refsRemoteBranch = "refs/tags/" + branchName.substring("tags/".length());

                // just clean name for output
                originBranchName = branchName;
            } else {
                // This drops "branches" plus one more character, so "branches/dev" and "dev" both
                // give "origin/dev" and then "refs/remotes/origin/dev".
                String checkBranch = branchName.startsWith("branches") ? branchName.substring("branches"
                        .length() + 1) : branchName;

                originBranchName = "origin/" + checkBranch;
                refsRemoteBranch = "refs/remotes/" + originBranchName;
            }

            if (StringUtils.isBlank(originBranchName) || StringUtils.isBlank(refsRemoteBranch)) {
                throw new Exception(Messages.getString("GitHandler.exception.invalidBranch"));
            }
            // The fetch runs only when the ref is missing, and a ref still missing after the fetch
            // is an error.
            if (customGit.getRepository().getAllRefs().get(refsRemoteBranch) == null) {
                fetch(customGit, null);
                if (customGit.getRepository().getAllRefs().get(refsRemoteBranch) == null) {
                    throw new Exception(Messages.getString("GitHandler.exception.notFindBranch", originBranchName));
                }
            }
            // A hard reset overwrites the index and the work tree with the ref's content.
            customGit.reset().setMode(ResetCommand.ResetType.HARD).setRef(refsRemoteBranch).call();
        } finally {
            // The repository and the Git wrapper are closed even when the checkout fails.
            if (customGit != null) {
                customGit.getRepository().close();
                customGit.close();
            }
        }
    }

    @Override
    public Set<String> requiredFeatureTempFile() throws Exception {
        Set<String> ret = new HashSet<String>();
        IStudioLiteP2Service p2Svc = IStudioLiteP2Service.get();
        if (p2Svc != null) {
            List<Project> projects = getAllProjectsInSameGitBranch();
            // HEAD is resolved once so that every project is read from the same commit.
            ObjectId oid = getRepository().resolve("HEAD");
            projects.forEach((p) -> {
                List<String> filters = new ArrayList<String>();
                ObjectStream os = null;
                try {
                    filters.add(p.getTechnicalLabel() + "/" + p2Svc.getSettingsFilePath());
                    Map<String, ObjectStream> streamsMap = getContentStreamsFor(null, oid, filters);
                    os = streamsMap.get(filters.get(0));
                    if (os != null) {
                        // The settings content is copied to a temp file, and the caller receives
                        // its path.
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

    /**
     * Only referenced projects served by this same handler instance (identity check) count as
     * sharing the branch. The current project is added last, and the list is empty when there is
     * no current project.
     */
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
        // Examples: "branches/origin/dev" becomes refs/remotes/origin/dev, "tags/v1" becomes
        // refs/tags/v1, and "dev" becomes refs/heads/dev.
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
        // One talend.project file is read per project, at <technical label>/talend.project.
        allProjects.forEach((p) -> filters.add(p.getTechnicalLabel() + "/talend.project"));
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Map<String, ObjectStream> streams = getContentStreamsFor(null, oid, filters);
        streams.forEach((k, v) -> {
            String projectLabel = null;
            // A stream is credited to the first project whose technical label occurs in its path.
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
                // The version comes from the productVersion attribute of the first
                // TalendProperties:Project element and is stored without branding.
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
        IStudioLiteP2Service p2 = IStudioLiteP2Service.get();
        // The check is on by default, and setting talend.studio.gitmerge.checkProjVersion to false
        // turns it off. Without the P2 service, merging is always allowed.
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

    @Override
    public File getBaseGitRepoDir() throws Exception {
        return new File(getBaseRepositoryPath(), ".git");
    }

    @Override
    public boolean isStandardMode() {
        return false;
    }

    @Override
    public boolean refHeadExists(String branch) {
        // The branch name is cleaned before it is looked up under refs/heads.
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

    @Override
    public IPath getWorktreePath(String branchName) throws Exception {
        return new Path(getRepositoryPath()).append(branchName);
    }

    @Override
    public String getCurrentGitBranch() {
        try {
            return git.getRepository().getBranch();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        // An empty string is returned when the branch cannot be read.
        return "";
    }

}

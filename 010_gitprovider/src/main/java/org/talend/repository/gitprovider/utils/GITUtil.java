/*
 * Provides static helpers, plus one lazily resolved project field, for a Talend project kept in
 * git. It lists branches, derives storage folders from the cleaned server URL, and recreates the
 * Eclipse workspace project along with its .gitignore. It collects commits with RevWalk or git log
 * and stores the per-branch "local" flags and the standard-mode switch in preferences. It keeps
 * reference_projects.settings in the work tree in line with the main branch and reads credential
 * helper entries from the user's global git config. Instance methods share only the project field,
 * read through getProject; the rest works through ProjectManager, GitInfoResolver and the
 * workspace.
 */
package org.talend.repository.gitprovider.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.ui.internal.commit.RepositoryCommit;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

public class GITUtil {

    /**
     * Used by the storage cleanup and config readers to report failures that are logged rather
     * than thrown.
     */
    private static Logger log = Logger.getLogger(GITUtil.class);

    /**
     * Filled lazily by getProject from the current project and replaced by setProject;
     * isGITProject, getBranchesChild and isOldStorageCleared read it only through getProject.
     */
    private Project project;

    /**
     * Cached after the first successful lookup; while the service is not registered it stays null,
     * so the lookup is tried again on each call.
     */
    private static IGitMergeUIService gitMergeUIService;

    /**
     * Section and key names that createConfig reads from [credential] entries of the global git
     * config.
     */
    private static final String CONFIG_CREDENTIAL = "credential";

    private static final String CONFIG_CREDENTIAL_HELPER = "helper";

    private static final String CONFIG_CREDENTIAL_USE_HTTP_PATH = "useHttpPath";

    /**
     * Ends with a space so "--debug " can be appended directly in getCredentialHelperCmd.
     */
    private static final String CONFIG_CREDENTIAL_HELPER_CMD_CODECOMMIT = "aws codecommit credential-helper ";

    /**
     * If setProject was given null, the next call falls back to the current project again.
     */
    public Project getProject() {
        if (project == null) {
            project = ProjectManager.getInstance().getCurrentProject();
        }
        return project;
    }

    public void setProject(Project currentProject) {
        this.project = currentProject;
    }

    /**
     * The stored URL is first mapped to the current branch URL, then reduced to its location part;
     * if parsing fails the error is reported and the branch URL is returned unchanged.
     */
    public static String getGITProjectURL(org.talend.core.model.properties.Project emfProject) {
        String urlPath = ProjectManager.getInstance().getCurrentBranchURL(emfProject.getUrl());
        try {
            urlPath = ProjectUrlHelper.fromUrl(urlPath).getLocation();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return urlPath;
    }

    /**
     * In offline mode only local branches are listed; otherwise branches and tags are read from
     * the repository, in the order the handler's collection yields them.
     */
    public String[] getBranchesChild() throws Exception {
        GitHandler gitHandler = GitHandlerFactory.getHandler(getProject());
        int mode = gitHandler.getMode();
        Collection<String> branches;
        if (mode == RemoteHandler.OFFLINE_MODE) {
            branches = gitHandler.getLocalBranchs();
        } else {
            branches = gitHandler.getAllBranchTagListfromRepository(getProject());
        }
        return branches.toArray(new String[0]);
    }

    public String[] getAllJobs(String folder, String input) {
        return null;
    }

    public String getProcessORJobletFolder(String input, String input2, String folderSort) {
        return null;
    }

    /**
     * Checks whether the current project is stored in a git repository.
     */
    public boolean isGITProject() {
        String url = null;
        String emfProUrl = getProject().getEmfProject().getUrl();
        // A missing project URL, a missing branch URL, or a URL that ProjectUrlHelper cannot parse
        // all count as "not git" rather than raising an error.
        if (emfProUrl == null) {
            return false;
        }
        url = ProjectManager.getInstance().getCurrentBranchURL(emfProUrl);
        if (url == null) {
            return false;
        } else {
            try {
                if (ProjectUrlHelper.fromUrl(url).getStorage() != ProjectUrl.ProjectStorage.GIT) {
                    return false;
                } else {
                    return true;
                }
            } catch (PersistenceException e) {
                return false;
            }
        }
    }

    /**
     * 
     * get eclipse project.
     * 
     * @param project
     * @return
     */
    public static IProject getEclipseProject(Project project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Returns a workspace handle whether or not the project exists, so callers must check
        // exists() themselves.
        IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
        return eclipseProject;
    }

    /**
     * Convenience overload with no progress reporting; it uses the technical label as the
     * description and the Talend nature as the single nature.
     */
    public static void createNewEmptyProject(Project project, IProject eclipseProject, String projectPath)
            throws PersistenceException {
        createNewEmptyProject(new NullProgressMonitor(), eclipseProject, projectPath, project.getTechnicalLabel(),
                new String[] { "org.talend.core.talendnature" });
    }

    /**
     * Any existing project is first removed with deleteContent false, so its files on disk survive
     * and the new project is recreated over projectPath; a null monitor is replaced with a
     * NullProgressMonitor.
     */
    public static void createNewEmptyProject(IProgressMonitor progressMonitor, IProject eclipseProject, String projectPath,
            String description, String[] natureIds) throws PersistenceException {
        IProgressMonitor monitor = progressMonitor;
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        try {
            if (eclipseProject.exists()) {
                eclipseProject.delete(false, true, monitor);
            }
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProjectDescription desc = workspace.newProjectDescription(description);
            desc.setLocation(new Path(projectPath));
            // With a null or empty array, no natures are set on the description.
            if (natureIds != null && natureIds.length != 0) {
                desc.setNatureIds(natureIds);
            }
            eclipseProject.create(desc, monitor);
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
        // After creation, the project is opened and fully refreshed so files already at
        // projectPath become resources; then the temp folder is ensured and .gitignore is written
        // only if absent. Any CoreException in either block is rethrown as PersistenceException.
        try {
            eclipseProject.open(monitor);
            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
            IFolder tempFolder = eclipseProject.getFolder("temp");
            if (!tempFolder.exists()) {
                tempFolder.create(true, true, monitor);
            }
            createGitIgnoreFile(eclipseProject);
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Keeps an existing .gitignore untouched.
     */
    public static void createGitIgnoreFile(IProject eclipseProject) throws CoreException {
        createGitIgnoreFile(eclipseProject, false);
    }

    /**
     * Returns silently for a null or missing project; with forceUpdate, an existing file's content
     * is replaced by the getGitIgnores patterns.
     */
    public static void createGitIgnoreFile(IProject eclipseProject, boolean forceUpdate) throws CoreException {
        if (eclipseProject == null || !eclipseProject.exists()) {// no need refresh eclipse project
            return;
        }
        // Depth-one refresh, so exists() sees a .gitignore that was written to disk outside the
        // workspace.
        eclipseProject.refreshLocal(1, new NullProgressMonitor());
        IFile ignoreFile = eclipseProject.getFile(".gitignore");
        if (ignoreFile.exists() && !forceUpdate) {
            return;
        }

        // Writes each pattern on its own line, using println's platform line separator, then
        // encodes the text as UTF-8.
        StringWriter writer = new StringWriter();
        PrintWriter print = new PrintWriter(writer);
        for (String ignoreLine : getGitIgnores()) {
            print.println(ignoreLine);
        }
        print.flush();
        try {
            ByteArrayInputStream source = new ByteArrayInputStream(writer.toString().getBytes("UTF-8"));
            if (!ignoreFile.exists()) {
                ignoreFile.create(source, IResource.FORCE, new NullProgressMonitor());
            } else {
                ignoreFile.setContents(source, IResource.FORCE, new NullProgressMonitor());
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
    }

    /**
     * All three overloads delegate to ProjectManager's main-project branch lookup and differ only
     * in how the project is identified.
     */
    public static String getCurrentBranch(Project project) {
        return ProjectManager.getInstance().getMainProjectBranch(project);
    }

    public static String getCurrentBranch(org.talend.core.model.properties.Project project) {
        return ProjectManager.getInstance().getMainProjectBranch(project);
    }

    public static String getCurrentBranch(String technicalLabel) {
        return ProjectManager.getInstance().getMainProjectBranch(technicalLabel);
    }

    /**
     * Parses each id in the order given; an id that fails to parse is reported and skipped, so the
     * list can be shorter than merges. Bodies are retained so RepositoryCommit has the commit
     * message.
     */
    public static List<RepositoryCommit> getCommits(Repository repository, ObjectId[] merges) {
        ObjectReader objectReader = repository.newObjectReader();
        List<RepositoryCommit> commits = new ArrayList<>();
        RevWalk walk = new RevWalk(objectReader);
        walk.setRetainBody(true);
        for (ObjectId merge : merges) {
            try {
                commits.add(new RepositoryCommit(repository, walk.parseCommit(merge)));
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
        objectReader.close();
        return commits;
    }

    /**
     * Walks commits reachable from toObjectId but not from fromObjectId. For example, if
     * fromObjectId is the direct parent of toObjectId, the list holds one commit, and equal ids
     * give an empty list. On an IOException the error is reported and the commits gathered so far
     * are returned.
     */
    public static List<RepositoryCommit> getCommits(Repository repository, ObjectId fromObjectId, ObjectId toObjectId) {
        List<RepositoryCommit> repCommits = new ArrayList<>();
        try (ObjectReader objectReader = repository.newObjectReader()) {
            try (RevWalk walk = new RevWalk(objectReader)) {
                walk.setRetainBody(true);
                walk.markStart(walk.parseCommit(toObjectId));
                walk.markUninteresting(walk.parseCommit(fromObjectId));
                for (RevCommit commit : walk) {
                    repCommits.add(new RepositoryCommit(repository, commit));
                }
            }
        } catch (IOException e) {
            ExceptionHandler.process(new Exception("Error parsing commits from fetch result", e)); //$NON-NLS-1$
        }
        return repCommits;
    }

    /**
     * Collects the commits in the range from fromObjectId (excluded) to toObjectId using the git log.
     */
    public static List<RepositoryCommit> getCommits(GitHandler gitHandler, ObjectId fromObjectId, ObjectId toObjectId) {
        List<RepositoryCommit> repCommits = new ArrayList<>();
        RevWalk walk = null;
        ObjectReader objectReader = null;
        try {
            Repository repository = gitHandler.getRepository();
            Git git = gitHandler.getGit();
            objectReader = repository.newObjectReader();
            walk = new RevWalk(objectReader);

            // addRange(from, to) asks git log for the same from..to set: commits reachable from to
            // but not from from.
            Iterator<RevCommit> revCommitsIter = git.log().addRange(fromObjectId, toObjectId).call().iterator();
            if (revCommitsIter != null) {
                while (revCommitsIter.hasNext()) {
                    RevCommit revCommit = revCommitsIter.next();
                    repCommits.add(new RepositoryCommit(repository, revCommit));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(new Exception("Error parsing commits from fetch result", e)); //$NON-NLS-1$
        } finally {
            if (walk != null) {
                walk.close();
            }
            if (objectReader != null) {
                objectReader.close();
            }
        }
        return repCommits;
    }

    /**
     * Formats the current time in the default time zone with millisecond precision, as yyyy-MM-dd
     * HH:mm:ss.SSS.
     */
    public static String getTimeWithMillisecond() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
    }

    // recreates the eclipse project at the given location with the Talend nature
    public static void adjustEclipseProject(String projectTechnicalLabel, IProject eclipseProject, String projectPath)
            throws PersistenceException {
        // Unlike createNewEmptyProject, this creates no temp folder and writes no .gitignore.
        // deleteContent is false here as well, so the files at projectPath are kept.
        try {
            if (eclipseProject.exists()) {
                eclipseProject.delete(false, true, null);
            }
            NullProgressMonitor npm = new NullProgressMonitor();
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProjectDescription desc = workspace.newProjectDescription(projectTechnicalLabel);
            desc.setLocation(new Path(projectPath));
            desc.setNatureIds(new String[] { "org.talend.core.talendnature" });
            eclipseProject.create(desc, npm);
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
        try {
            eclipseProject.open(new NullProgressMonitor());
            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * * Return all uncommited changes for project.
     * 
     * @param status the {@link Status} for repository.
     */
    public static Collection<String> getUnstangingFiles(Status status) {
        // A set, so a path that falls into several categories is listed once. Only missing,
        // modified, conflicting and untracked paths are gathered; added and changed entries from
        // the status are not.
        Set<String> uncommittedChanges = new HashSet<String>();

        uncommittedChanges.addAll(status.getMissing());
        uncommittedChanges.addAll(status.getModified());
        uncommittedChanges.addAll(status.getConflicting());
        uncommittedChanges.addAll(status.getUntracked());
        return uncommittedChanges;
    }

    /**
     * Returns null whenever no IGitMergeUIService is registered.
     */
    public static IGitMergeUIService getGitMergeUIService() {
        if (gitMergeUIService == null && GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault().getService(IGitMergeUIService.class);
        }
        return gitMergeUIService;
    }

    public static String getRepositoryPathFromLocation(String location) throws JSONException, URISyntaxException {
        // The same location string always maps to the same folder, <workspace>/.repositories/<abs
        // hashCode>; different branches then live below it (see getProjectPath).
        String repositoryId = String.valueOf(Math.abs(location.hashCode()));
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/" + ".repositories" + "/"
                + repositoryId;
    }

    public static String getRepositoryPathFromLocationDefault(String location) throws JSONException, URISyntaxException {
        String repositoryId = String.valueOf(Math.abs(location.hashCode()));
        int idx = location.lastIndexOf("/");
        String repo = location.substring(idx + 1, location.length());
        if (repo.endsWith(".git")) {
            repo = repo.substring(0, repo.lastIndexOf(".git"));
        }
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/" + repo + "-" + repositoryId;
    }

    /**
     * 
     * when there is -Dgit.mode.standard=true/false, the system properties will override the preference property.
     * 
     * @return
     */
    public static boolean isStandardMode() {
        if (System.getProperty("git.mode.standard") != null) {
            // Boolean.getBoolean is true only for "true", ignoring case, so any other value set
            // with -D, such as "yes", means false.
            return Boolean.getBoolean("git.mode.standard");
        }

        return CoreUIPlugin.getDefault().getPreferenceStore().getBoolean("git.mode.standard");
    }

    /**
     * Checks only whether the key is known to the store, not its value, so an unset preference can
     * be told apart from an explicit false.
     */
    public static boolean isGitModeInPreference() {
        return CoreUIPlugin.getDefault().getPreferenceStore().contains("git.mode.standard");
    }

    public static void setStandardMode(boolean isStandardMode) {
        // Stored as the string "true" or "false", which isStandardMode reads back through
        // getBoolean.
        CoreUIPlugin.getDefault().getPreferenceStore().putValue("git.mode.standard", String.valueOf(isStandardMode));
    }

    /**
     * At most one prefix is removed, tested in the order tags/, branches/, origin/. For example
     * "origin/main" becomes "main", but "tags/origin/x" becomes "origin/x"; null and empty values
     * come back unchanged.
     */
    public static String getCleanBranchName(String branchName) {
        if (StringUtils.isEmpty(branchName)) {
            return branchName;
        }
        if (branchName.startsWith("tags/")) {
            return branchName.substring("tags/".length());
        }
        if (branchName.startsWith("branches/")) {
            return branchName.substring("branches/".length());
        }
        if (branchName.startsWith("origin/")) {
            return branchName.substring("origin/".length());
        }
        return branchName;
    }

    /**
     * 
     * Checks whether both lists reference the same projects with the same branches.
     * 
     * @param oldRefList - from the setting file
     * @param newRefList - changed list
     * @return
     */
    public static boolean sameReferencedProjects(List<ProjectReference> oldRefList, List<ProjectReference> newRefList) {
        // Null and empty lists count as equal to each other, and as unequal to any non-empty list.
        if (oldRefList == null || oldRefList.isEmpty()) {
            if (newRefList == null || newRefList.isEmpty()) {
                return true;
            }
            return false;
        } else if (newRefList == null || newRefList.isEmpty()) {
            return false;
        }

        // Matching requires equal sizes, and each old entry must find some new entry with the same
        // technical label and branch. Duplicates are not counted, so old [A, A] against new [A, B]
        // gives true.
        if (oldRefList.size() != newRefList.size()) {
            return false;
        }

        boolean canFind = false;
        for (ProjectReference pr : oldRefList) {
            canFind = false;
            for (ProjectReference prn : newRefList) {
                if (StringUtils.equals(pr.getReferencedProject().getTechnicalLabel(),
                        prn.getReferencedProject().getTechnicalLabel())
                        && StringUtils.equals(pr.getReferencedBranch(), prn.getReferencedBranch())) {
                    canFind = true;
                    break;
                }
            }
            if (!canFind) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless the handler is open. It ensures the Eclipse project exists and returns
     * early when no reference settings file exists. It then rebuilds the reference list and writes
     * it only when a project/branch pair changed.
     */
    public static void updateProjectReferenceSettings(GitHandler gh, Project proj, String projectPath) throws Exception {
        if (!gh.isOpened()) {
            return;
        }

        IProject ep = getEclipseProject(proj);
        if (!ep.exists()) {
            createNewEmptyProject(proj, ep, projectPath);
        }

        if (!refProjectSettingsFileExist(gh, proj)) {
            return;
        }

        List<ProjectReference> oldRefList = proj.getProjectReferenceList();
        List<ProjectReference> newRefList = new ArrayList<>();

        // find out changed refer list
        for (ProjectReference rp : oldRefList) {
            String refBranch = null;
            // A referenced project in the same git repository as the main project is pinned to the
            // main project's branch; references to other repositories keep their stored branch.
            if (GITUtil.sameGitRepo(proj, rp.getReferencedProject())) {
                refBranch = ProjectManager.getInstance().getMainProjectBranch(proj);
            } else {
                refBranch = rp.getReferencedBranch();
            }

            ProjectReference pr = PropertiesFactory.eINSTANCE.createProjectReference();
            pr.setReferencedProject(rp.getReferencedProject());
            pr.setReferencedBranch(refBranch);
            newRefList.add(pr);
        }

        if (!sameReferencedProjects(oldRefList, newRefList)) {
            saveReferenceProjectSettings(newRefList, gh, proj);
        }

    }

    /**
     * Looks at <workTree>/<technical label>/.settings/reference_projects.settings, the same path
     * that saveReferenceProjectSettings writes.
     */
    public static boolean refProjectSettingsFileExist(GitHandler gh, Project proj) throws Exception {
        File workTree = gh.getRepository().getWorkTree();
        File settingsFolder = new File(workTree, proj.getTechnicalLabel() + "/.settings");
        File refProjSettingsFile = new File(settingsFolder, "reference_projects.settings");
        return refProjSettingsFile.exists();
    }

    public static void saveReferenceProjectSettings(List<ProjectReference> newRefList, GitHandler gh, Project proj)
            throws Exception {
        // An empty list is never written, so this method never empties an existing settings file.
        if (newRefList == null || newRefList.isEmpty()) {
            return;
        }

        File workTree = gh.getRepository().getWorkTree();

        File settingsFolder = new File(workTree, proj.getTechnicalLabel() + "/.settings");
        settingsFolder.mkdirs();
        File refProjSettingsFile = new File(settingsFolder, "reference_projects.settings");

        ReferenceProjectProvider refProvider = new ReferenceProjectProvider(proj.getEmfProject());
        refProvider.setProjectReference(newRefList);
        String fileContents = refProvider.toFileContents();
        // Replaces any previous content; writing a one-element list leaves the contents followed
        // by a line separator.
        Files.write(refProjSettingsFile.toPath(), Arrays.asList(fileContents), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
    }

    /**
     * Reports any failure and returns null.
     */
    public static String getCleanGitRepositoryUrl(org.talend.core.model.properties.Project project) {
        try {
            GitInfoResolver resolver = new GitInfoResolver(project, false);
            return resolver.getGitServerClean();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    public static boolean sameGitRepo(Project mainProject, org.talend.core.model.properties.Project refProject) {
        String mainProjectGitUrl = getCleanGitRepositoryUrl(mainProject.getEmfProject());
        String refProjectGitUrl = getCleanGitRepositoryUrl(refProject);

        // If neither URL can be resolved, both are null and StringUtils.equals treats them as
        // equal, so the projects count as the same repository.
        return StringUtils.equals(refProjectGitUrl, mainProjectGitUrl);
    }

    /**
     * In standard mode the path is <workspace>/<repo>-<id>/<label>, with no branch segment.
     * Otherwise it is <workspace>/.repositories/<id>/<branch>/<label>, where id is the absolute
     * hash of the clean server URL.
     */
    public static String getProjectPath(Project project, String branch, boolean isStandard) throws Exception {
        GitInfoResolver resolver = new GitInfoResolver(project.getEmfProject(), false);
        if (isStandard) {
            return getRepositoryPathFromLocationDefault(resolver.getGitServerClean()) + "/" + project.getTechnicalLabel();
        } else {
            return getRepositoryPathFromLocation(resolver.getGitServerClean()) + "/" + branch + "/"
                    + project.getTechnicalLabel();
        }
    }

    public static List<String> getGitIgnores() {
        // An immutable list whose order is the line order written to .gitignore.
        return List.of(new String[] { "/temp/", "/documentations/generated/", "*.log", "poms/", ".Work_MapDB/",
                ".settings/com.oaklandsw.base.projectProps", "target/", "bin/", "class/", "classes/", "**/.DS_Store" });
    }

    /**
     * 
     * In standard mode, deletes the old storage of the repository when it has not been accessed for more than 15
     * days.
     */
    public static void clearOldStorage(IProgressMonitor monitor, org.talend.core.model.general.Project proj)
            throws PersistenceException {
        try {
            // Only in standard mode does this look for the other-mode storage,
            // <workspace>/.repositories/<id>/.git. When that storage's last access is old enough,
            // its parent folder is deleted recursively; every failure is rethrown as
            // PersistenceException.
            if (GITUtil.isStandardMode()) {
                GitInfoResolver resolver = new GitInfoResolver(proj.getEmfProject(), false);
                java.nio.file.Path oldPath = Paths
                        .get(GITUtil.getRepositoryPathFromLocation(resolver.getGitServerClean()) + "/.git");

                if (oldPath != null && oldPath.toFile().exists()) {
                    BasicFileAttributeView view = Files.getFileAttributeView(oldPath, BasicFileAttributeView.class);
                    BasicFileAttributes attribute = view.readAttributes();
                    FileTime lastAccessTime = attribute.lastAccessTime();
                    // The last access time comes from the file system. toDays truncates, so an age
                    // of 15.9 days counts as 15, and deletion needs the whole-day count to exceed
                    // the timeout constant.
                    Duration duration = Duration.ofMillis(System.currentTimeMillis() - lastAccessTime.toMillis());
                    log.info("Last access time for old repository of " + oldPath + " is " + lastAccessTime);
                    if (duration.toDays() > GITConstants.GIT_OLDSTORAGE_TIMEOUT_DAYS) {
                        log.info("Deleting old git repository of " + oldPath.getParent() + " to save storage ");
                        FilesUtils.deleteFile(oldPath.getParent().toFile(), true);
                    }
                }
            }
        } catch (Exception e) {
            throw new PersistenceException("Failed to clean git old storage " + " " + e.getMessage(), e); //$NON-NLS-1$
        }
    }

    /**
     * Returns true only when the <workspace>/.repositories/<id> folder is absent. It checks that
     * folder, not its .git child, and any error is logged and reported as false.
     */
    public boolean isOldStorageCleared() {
        boolean cleared = false;
        try {
            GitInfoResolver resolver = new GitInfoResolver(getProject().getEmfProject(), false);
            java.nio.file.Path oldPath = Paths
                    .get(GITUtil.getRepositoryPathFromLocation(resolver.getGitServerClean()));
            if (oldPath == null || !oldPath.toFile().exists()) {
                cleared = true;
            }
        } catch (Exception e) {
            log.warn("Failed to access git old storage:" + e);
        }
        return cleared;
    }

    /**
     * Uses the mode currently in force from isStandardMode.
     */
    public static String getProjectLocationKey(Project project) throws PersistenceException {
        return getProjectLocationKey(project, GITUtil.isStandardMode());
    }

    /**
     * The key is the location part of the project URL, with "/true" appended in standard mode, so
     * the two modes keep separate preference entries. A project without a URL gets "" or "/true".
     */
    public static String getProjectLocationKey(Project project, boolean isStandard) throws PersistenceException {
        String location = "";
        if (!StringUtils.isEmpty(project.getEmfProject().getUrl())) {
            location = ProjectUrlHelper.fromProject(project.getEmfProject()).getLocation();
        }
        if (isStandard) {
            location = location + "/" + isStandard;
        }
        return location;
    }

    public static boolean isLocal(Project project, String branch) throws PersistenceException, JSONException {
        return isLocal(project, branch, GITUtil.isStandardMode());
    }

    /**
     * Looks up the cleaned branch name, so "origin/main" and "main" share one flag. A missing JSON
     * object or branch entry gives false; stored values are the booleans written by
     * saveBranchNameIntoPreference.
     */
    public static boolean isBranchLocal(Project project, String branch, boolean isStandard)
            throws PersistenceException, JSONException {
        String cleanBranch = GITUtil.getCleanBranchName(branch);
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        String location = getProjectLocationKey(project, isStandard);
        String projectName = project.getTechnicalLabel();
        JSONObject json = prefManipulator.getLogonLocalBranchStatus(location, projectName);
        if (json != null && json.has(cleanBranch)) {
            Object noUpdateWhenLogon = json.get(cleanBranch);
            return (Boolean) noUpdateWhenLogon;
        }
        return false;
    }

    /**
     * Same result as isBranchLocal; kept as an overload alongside the mode-defaulting isLocal.
     */
    public static boolean isLocal(Project project, String branch, boolean isStandard)
            throws PersistenceException, JSONException {
        return isBranchLocal(project, branch, isStandard);
    }

    /**
     * The key comes from the current mode, and nothing is saved for a project with a null URL. A
     * true flag is always recorded; a false flag is written only for a branch that already has an
     * entry, so unknown branches never gain a false entry.
     */
    public static void saveBranchNameIntoPreference(Project project, String branch, boolean isLocal)
            throws PersistenceException, JSONException {
        PreferenceManipulator prefManipulator = new PreferenceManipulator();

        String projectUrl = getProjectLocationKey(project);
        branch = GITUtil.getCleanBranchName(branch);
        String projectName = project.getTechnicalLabel();
        if (project.getEmfProject().getUrl() != null) {
            JSONObject json = prefManipulator.getLogonLocalBranchStatus(projectUrl, projectName);
            if (json == null) {
                json = new JSONObject();
            }
            if (!isLocal) {
                String[] names = JSONObject.getNames(json);
                if (names == null) {
                    return; // no names, no need save.
                }
                List<String> list = Arrays.asList(names);
                if (!list.contains(branch)) {
                    return; // branch not existed, no need save.
                }
            }
            json.put(branch, isLocal);
            prefManipulator.setLogonLocalBranchStatus(projectUrl, projectName, json);
        }
    }

    /**
     * 
     * in old mode, the branch name will not display it's path. so this method for getting all path.
     * 
     */
    public static void getAllBranchesForOldMode(Set<String> branches, File dir, File talendDir) {
        // Descends until a folder holds a file named "index"; the branch is that folder's path
        // relative to talendDir with "/" separators. For example, talendDir /t with file
        // /t/feature/x/index gives "feature/x". Once a folder yields a branch, its subfolders are
        // not searched.
        File[] files = dir.listFiles();
        boolean foundBranch = false;
        for (File f : files) {
            if (f.isFile() && StringUtils.equals(f.getName(), "index")) {
                String branch = f.getPath().substring(talendDir.getPath().length() + 1,
                        f.getPath().length() - "index".length() - 1);
                branch = branch.replace(File.separator, "/");
                foundBranch = true;
                branches.add(branch);
                break;
            }
        }

        if (!foundBranch) {
            for (File f : files) {
                if (f.isDirectory()) {
                    getAllBranchesForOldMode(branches, f, talendDir);
                }
            }
        }
    }

    public static FileBasedConfig getSystemConfig() {
        // Opens JGit's system-level git config with FS.DETECTED and no parent config; the caller
        // loads it.
        return SystemReader.getInstance().openSystemConfig(null, FS.DETECTED);
    }

    public static File getGlobalConfigFile() {
        // Only <user.home>/.gitconfig is considered as the global config location.
        return java.nio.file.Paths.get(System.getProperty("user.home"), ".gitconfig").toFile();
    }

    /**
     * Returns null when the file is absent; a malformed file makes load throw
     * ConfigInvalidException.
     */
    public static FileBasedConfig getGlobalConfig() throws IOException, ConfigInvalidException {
        File configFile = getGlobalConfigFile();
        if (configFile.exists()) {
            FileBasedConfig conf = new FileBasedConfig(configFile, FS.DETECTED);
            conf.load();
            return conf;
        } else {
            return null;
        }
    }

    /**
     * Sections are matched case-insensitively by the "credential" prefix. If a section has exactly
     * one subsection, such as a URL-scoped entry, one config is built from it and the
     * section-level values are not read. Otherwise a single config is built from the section
     * itself. Any failure, including an absent global file, is logged as a warning, and the
     * configs gathered so far are returned.
     */
    public static List<CredentialConfig> getCredentialHelperFromGlobalConf() {
        List<CredentialConfig> configs = new ArrayList<>();
        FileBasedConfig conf = null;
        try {
            conf = getGlobalConfig();
            Set<String> sections = conf.getSections();
            for (String section : sections) {
                if (StringUtils.startsWithIgnoreCase(section, CONFIG_CREDENTIAL)) {
                    Set<String> subSections = conf.getSubsections(section);
                    if (subSections != null && subSections.size() == 1) {// exactly one
                        for (String subSection : subSections) {// there is only one item
                            CredentialConfig config = createConfig(conf, section, subSection);
                            configs.add(config);
                        }
                    } else {// otherwise use the section itself
                        CredentialConfig config = createConfig(conf, section, null);
                        configs.add(config);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Failed to read config from global:" + e);
        }
        return configs;
    }

    private static CredentialConfig createConfig(FileBasedConfig conf, String section, String subSection)
            throws MalformedURLException {
        CredentialConfig config = new CredentialConfig(subSection);
        // The helper value is trimmed, then loses its first character and its last two: a
        // 10-character value keeps the characters at indexes 1 through 7.
        String helperCmd = StringUtils.trim(conf.getString(section, subSection, CONFIG_CREDENTIAL_HELPER));
        if (!StringUtils.isEmpty(helperCmd)) {
            helperCmd = StringUtils.substring(helperCmd, 1, helperCmd.length() - 2);
            config.setHelper(helperCmd);
        }

        String useHttpPath = conf.getString(section, subSection, CONFIG_CREDENTIAL_USE_HTTP_PATH);
        if (!StringUtils.isEmpty(useHttpPath)) {
            // Only "true", ignoring case, parses to true; when the key is unset, the setter is not
            // called.
            config.setUseHttpPath(Boolean.parseBoolean(useHttpPath));
        }
        return config;
    }

    /**
     * Returns a command only for URLs that CredentialConfig recognises as CodeCommit repositories;
     * in debug or dev mode "--debug " is appended. An unparseable URL is logged and gives null.
     */
    public static String getCredentialHelperCmd(String gitUrl) {
        try {
            if (!CredentialConfig.isCodeCommitRepo(gitUrl)) { // do it for codecommit repository only, others let git
                                                              // deal with it, user should config the global config.
                return null;
            }

            return (CommonsPlugin.isDebugMode() || CommonsPlugin.isDevMode()) ? CONFIG_CREDENTIAL_HELPER_CMD_CODECOMMIT
                    + "--debug " : CONFIG_CREDENTIAL_HELPER_CMD_CODECOMMIT;
        } catch (MalformedURLException e) {
            log.warn("getCredentialHelperCmd: " + e);
            return null;
        }
    }

    /**
     * Compares two versions such as "0.9" and "0.10" segment by segment, as numbers where both
     * segments are numbers and as text otherwise; a missing segment counts as "0".
     */
    public static int compareVersions(String v1, String v2) {
        // Example: "0.9" against "0.10" compares 9 with 10 at the second segment and returns a
        // negative value, while "1.0" against "1" returns 0. "1.2" against "1.rc" falls back to
        // text and returns '2' minus 'r', which is -64, so only the sign is meaningful.
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String s1 = i < p1.length ? p1[i] : "0";
            String s2 = i < p2.length ? p2[i] : "0";
            int cmp;
            try {
                cmp = Integer.compare(Integer.parseInt(s1), Integer.parseInt(s2));
            } catch (NumberFormatException e) {
                cmp = s1.compareTo(s2);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

}

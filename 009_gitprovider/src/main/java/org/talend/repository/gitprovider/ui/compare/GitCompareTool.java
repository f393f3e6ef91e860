/*
 * Lists Git branches and gathers the item files of one repository type from a branch's working
 * tree, so they can be picked and compared. initCurrentBranchJob walks the branch folder and fills
 * two lists: jobList with one file per formatted item name, and allVersionsJobList with every
 * version found. When the branch is not the current one, the walk uses a standalone checkout under
 * the temp branches store. The version lookups and the name-and-version overload of checkDifferent
 * read only allVersionsJobList, so they see the files from the most recent initCurrentBranchJob
 * call. checkDifferent copies the chosen item and its properties into the temp folder and hands
 * them to the inherited comparison.
 */
package org.talend.repository.gitprovider.ui.compare;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.repository.IRepositorySelectionDialog;
import org.talend.core.tis.showchanges.tool.IGitCompareTool;
import org.talend.core.tis.showchanges.tool.RemoteCompareTool;
import org.talend.core.utils.WorkspaceUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

public class GitCompareTool extends RemoteCompareTool implements IGitCompareTool {

    private static final String TEMP_BRANCH_FOLDER = "temp_compareBranch"; //$NON-NLS-1$

    /**
     * Files offered for selection, rebuilt by each initCurrentBranchJob call; after deduplication
     * it holds one file per formatted name, in discovery order. It is null until that call, and
     * getAllItemFiles adds to it, so the walk must only run after it has been assigned.
     */
    private List<File> jobList;

    /**
     * Every accepted item file from the last walk, including several versions of one item; cleared
     * at the start of each initCurrentBranchJob and read by the version and comparison methods.
     */
    private List<File> allVersionsJobList = new ArrayList<>();

    @Override
    public void setProject(Project project) {
        super.setProject(project);
    }

    @Override
    public String getCurrentBranch() {
        return ProjectManager.getInstance().getMainProjectBranch(getProject());
    }

    /**
     * Builds the branch array from the handler's mixed result: plain strings are kept in arrival
     * order, and for map entries whose value is a list, each element's toString is a branch name.
     * Any exception goes to ExceptionHandler and an empty array is returned.
     */
    @Override
    public String[] getAllBranches() {
        List<String> branches;
        GitHandler gh = GitHandlerFactory.getHandler(getProject());
        try {
            branches = new ArrayList<>();
            List<Object> branchsfromRepository = gh.getBranchsfromRepository(getProject());
            Object value;
            for (Object obj : branchsfromRepository) {
                if (obj instanceof String) {
                    branches.add((String) obj);
                    continue;
                }
                if (obj instanceof Entry) {
                    value = ((Entry) obj).getValue();
                    if (value instanceof List) {
                        for (Object v : (List) value) {
                            String branch = v.toString();
                            // "main" always goes to the front, and "master" goes to index 0, or to
                            // index 1 when "main" is already listed, so both end up first in that
                            // order; e.g. [dev, master, main] in one entry gives [dev], then
                            // [master, dev], then [main, master, dev].
                            if ("main".equals(branch)) {//$NON-NLS-1$
                                branches.add(0, branch);
                            } else if ("master".equals(branch)) {//$NON-NLS-1$
                                int index = 0;
                                if (branches.contains("main")) {//$NON-NLS-1$
                                    index = 1;
                                }
                                branches.add(index, branch);
                            } else {
                                branches.add(v.toString());
                            }
                        }
                    }
                }

            }
            return branches.toArray(new String[branches.size()]);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return new String[0];
    }

    /**
     * Null arguments fall back to the tool's project and current branch before the project's
     * handler is asked for that branch's path.
     */
    private IPath getProjectPath(Project project, String branch) throws Exception {
        if (project == null) {
            project = getProject();
        }
        if (branch == null) {
            branch = getCurrentBranch();
        }
        GitHandler gh = GitHandlerFactory.getHandler(project);
        String projectPath = gh.getProjectPath(project, branch);
        return new Path(projectPath);
    }

    /**
     * A null repositoryType leaves both lists untouched, and a null project or branch means the
     * tool's project and current branch. Errors go to ExceptionHandler, and the lists keep
     * whatever was collected before the failure.
     */
    @Override
    public void initCurrentBranchJob(Project project, ERepositoryObjectType repositoryType, String branch) {
        if (repositoryType == null) {
            return;
        }
        if (project == null) {
            project = getProject();
        }
        if (branch == null) {
            branch = getCurrentBranch();
        }
        jobList = new ArrayList<>();
        allVersionsJobList.clear();
        try {
            IPath projectPath = getProjectPath(project, branch);
            // A branch other than the current one is read from its own checkout in the temp
            // branches store, fetched by getBranchProjectPath if not yet present, in place of the
            // path from getProjectPath.
            boolean outOfProject = !getCurrentBranch().equals(branch);
            if (outOfProject) {
                String branchProjectPath = getBranchProjectPath(project, branch);
                projectPath = new Path(branchProjectPath);
            }
            final File projectFolder = projectPath.toFile();
            final Project workProject = project;
            final String workBranch = branch;
            IWorkspaceRunnable action = new IWorkspaceRunnable() {

                @Override
                public void run(IProgressMonitor pm) throws CoreException {
                    try {
                        boolean needUpdate = false;
                        if (isTagProject()) {
                            needUpdate = false;
                        }

                        GitHandler workBranchHandler = GitHandlerFactory.getHandler(workProject, workBranch);

                        if (needUpdate) {
                            workBranchHandler.update(workProject, pm);
                        }
                    } catch (Exception e) {
                        throw new CoreException(new Status(Status.ERROR, "org.talend.repository.gitprovider.ui", e.getMessage(), e));
                    }
                }
            };
            // The runnable runs under the project's default Git scheduling rule with AVOID_UPDATE,
            // so it waits for other workspace work holding a conflicting rule.
            ResourcesPlugin.getWorkspace().run(action,
                    GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(project),
                    IWorkspace.AVOID_UPDATE, new NullProgressMonitor());

            // Only the type's own subfolder of the project is searched; if it does not exist,
            // getAllItemFiles returns at once and both lists stay empty.
            File typerRootFolder = new File(projectFolder, repositoryType.getFolder());
            FileFilter filter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the walk can descend into them; a file counts
                    // only if it ends in .item and a .properties file with the same base name sits
                    // beside it, e.g. foo_0.1.item needs foo_0.1.properties.
                    if (f.isDirectory()) {
                        return true;
                    } else if (f.isFile()) {
                        IPath itemPath = new Path(f.getName());
                        if ("item".equals(itemPath.getFileExtension())) {//$NON-NLS-1$
                            IPath propertiesPath = itemPath.removeFileExtension().addFileExtension("properties");//$NON-NLS-1$

                            if (new File(f.getParentFile(), propertiesPath.toString()).exists()) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };
            getAllItemFiles(typerRootFolder, filter);

            // keep only the first file found for each item name
            Map<String, File> filesMap = new LinkedHashMap<String, File>();
            for (File f : jobList) {
                String name = formatString(f.getName());
                // A later version of an already seen name is dropped from jobList but stays in
                // allVersionsJobList for the version lookups.
                if (!filesMap.containsKey(name)) {
                    filesMap.put(name, f);
                }
            }
            jobList = new ArrayList<File>(filesMap.values());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public String getBranchProjectPath(Project project, String branchName) {
        String branchProjectPath = null;
        try {
            GitHandler gitHandler = GitHandlerFactory.getHandler(project);
            String tempFolder = WorkspaceUtils.getBranchesStoreTempFolderLocation();
            branchProjectPath = gitHandler.getBranchProjectLocation(tempFolder, branchName, project);
            File branchProject = new File(branchProjectPath);
            if (branchProject.exists()) {
                return branchProjectPath;
            }
            gitHandler.checkoutBranchStandalone(tempFolder, branchName);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return branchProjectPath;
    }

    /**
     * Depth-first recursion that adds each accepted file to both lists; a missing parent, or a
     * null listing (not a directory, or an I/O error), ends that part of the walk.
     */
    private void getAllItemFiles(File parent, FileFilter filter) {
        if (parent == null || !parent.exists()) {
            return;
        }
        File[] listFiles = parent.listFiles(filter);
        if (listFiles == null) {
            return;
        }
        for (File f : listFiles) {
            if (f.isDirectory()) {
                getAllItemFiles(f, filter);
            } else if (f.isFile()) {
                jobList.add(f);
                allVersionsJobList.add(f);
            }
        }
    }

    @Override
    public IRepositorySelectionDialog getSelectionJobDialog(Shell parent, Project project, ERepositoryObjectType repositoryType,
            String branch) {
        // Rebuilds the lists for the branch first; a null branch means the current one, so
        // outOfProject stays false and the dialog keeps its default tree.
        initCurrentBranchJob(project, repositoryType, branch);
        boolean outOfProject = branch != null && !getCurrentBranch().equals(branch);
        return new GitRepositorySelectionDialog(parent, jobList, outOfProject);
    }

    @Override
    public IRepositorySelectionDialog getSelectionJobDialog(Shell parent, ERepositoryObjectType repositoryType) {
        return new GitRepositorySelectionDialog(parent, repositoryType);
    }

    @Override
    protected boolean isRemoteStorage(String url) {
        try {
            if (ProjectUrlHelper.fromUrl(url).getStorage() == ProjectUrl.ProjectStorage.GIT) {
                return true;
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    @Override
    public List<Object> getVersions(Object obj) {
        // For a File, collects the version part of every collected file whose formatted name
        // matches; any other object goes to the superclass.
        if (obj instanceof File) {
            File itemFile = (File) obj;
            String name = formatString(itemFile.getName());
            List<String> gitVersions = new ArrayList<>();
            for (File f : allVersionsJobList) {
                String fullName = f.getName();
                String otherName = formatString(fullName);
                if (otherName.equals(name)) {
                    // The formatted name is cut from the front, then the text between the first
                    // underscore and the dot before "item" is kept; if formatString gives "foo"
                    // for "foo_0.1.item", the rest is "_0.1.item" and substring(1, 4) yields
                    // "0.1".
                    String v = fullName.replaceFirst(otherName, ""); //$NON-NLS-1$
                    v = v.substring(v.indexOf("_") + 1, v.indexOf("item") - 1);//$NON-NLS-1$//$NON-NLS-2$
                    gitVersions.add(v);
                }
            }
            return new ArrayList<>(gitVersions);
        }
        return super.getVersions(obj);
    }

    @Override
    public List<Object> getJobVersionsFromLocal(String jobName) {
        List<String> gitVersions = new ArrayList<>();
        for (File f : allVersionsJobList) {
            String fullName = f.getName();
            String otherName = formatString(fullName);
            if (otherName.equals(jobName)) {
                String v = fullName.replaceFirst(otherName, ""); //$NON-NLS-1$
                v = v.substring(v.indexOf("_") + 1, v.indexOf("item") - 1);//$NON-NLS-1$//$NON-NLS-2$
                gitVersions.add(v);
            }
        }
        return new ArrayList<>(gitVersions);
    }

    @Override
    public String getLabel(Object obj) {
        // Files are labelled by their formatted name, the same key used for deduplication and
        // version lookup.
        if (obj instanceof File) {
            return formatString(((File) obj).getName());
        }
        return super.getLabel(obj);
    }

    @Override
    public void checkDifferent(IRepositoryViewObject version1, String name, String version) {
        // diffRoot is cleared first, so when name_version.item or its sibling .properties is
        // missing, no result from an earlier comparison is left behind.
        diffRoot = null;
        String fullName = name + "_" + version + ".item";//$NON-NLS-1$//$NON-NLS-2$
        File itemFile = null;
        for (File f : allVersionsJobList) {
            if (f.getName().equals(fullName)) {
                itemFile = f;
                break;
            }
        }
        if (itemFile == null) {
            return;
        }
        String propName = name + "_" + version + ".properties";//$NON-NLS-1$//$NON-NLS-2$
        File propFile = new File(itemFile.getParentFile(), propName);
        if (propFile.exists() && itemFile.exists()) {
            try {
                IFolder tempFolder = getTempFolder();
                // The temp folder is refreshed before and after the copies, so the workspace
                // resources match the files on disk when the inherited checkDifferent reads them.
                refreshLocal(tempFolder);
                copyFileToTemp(fullName, new FileInputStream(itemFile));
                copyFileToTemp(propName, new FileInputStream(propFile));
                refreshLocal(tempFolder);
                checkDifferent(version1, tempFolder.getFile(fullName), tempFolder.getFile(propName), false);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }
}

/*
 * Handles the conflicts of a project in the git tree other than the host's open one.
 * initRepositoryFactoryAndProject runs initConflictProject as one workspace operation on the
 * workspace root. That step reads the project files and creates an empty Eclipse project with the
 * Talend nature over the git folder if none exists. It then reads the project model through the
 * local repository factory, unwrapping a remote one. isAddedByUs records that creation, so
 * unloadResources removes only a project this manager made. The static deleteNewUntrackedFiles is
 * shared with the unknown-folder manager.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import java.io.File;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Status;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;

/**
 * The conflicts of another project of the git tree (a folder holding a project file): its Eclipse project is made
 * when missing, and removed again, with the files the merge left untracked in it, when its resources are unloaded.
 */
public abstract class AbstractOtherProjectConflictManager extends ProjectConflictManager {

    /**
     * Set by initRepositoryFactoryAndProject, or lazily by the first getter call.
     */
    private IProxyRepositoryFactory proxyRepositoryFactory;

    /**
     * True only after initConflictProject created the Eclipse project; an existing project is
     * never flagged, so it is never deleted on unload.
     */
    private boolean isAddedByUs;

    public AbstractOtherProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }

    protected void initConflictProject(IProgressMonitor progressMonitor) throws Exception {
        initProjectFiles(progressMonitor);
        // The project files are read on every call, but a project already set is neither created
        // nor read again.
        if (super.getConflictProject() != null) {
            return;
        }
        IProject eclipseProject = getEclipseProject();
        if (!eclipseProject.exists()) {
            isAddedByUs = true;
            // The folder path is the git root string with the project name appended, e.g. a root
            // of "/repo/" and a project "P" give "/repo/P".
            IPath projectPath = new Path(getConflictItemsManager().getGitRootDirectoryStr() + getProjectName());
            GITUtil.createNewEmptyProject(new NullProgressMonitor(), eclipseProject, projectPath.toPortableString(),
                    getProjectName(), new String[] { "org.talend.core.talendnature" }); //$NON-NLS-1$
        }
        IRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider();
        // A remote factory is unwrapped to its delegate before the project is read from the
        // Eclipse project.
        if (repositoryFactory instanceof RemoteRepositoryFactory) {
            repositoryFactory = ((RemoteRepositoryFactory) repositoryFactory).getDelegateRepositoryFactory();
        }
        // Only this one Eclipse project is read, so the first entry is its project, which may be
        // null.
        Project[] projects = repositoryFactory.readProject(true, false, new IProject[] { eclipseProject });
        Project project = projects[0];
        // The project is kept as a side project: a main flag set by the read is cleared before the
        // project is stored.
        if (project != null && project.isMainProject()) {
            project.setMainProject(false);
        }
        setConflictProject(project);
    }

    @Override
    public void clearStatus() throws Exception {
        super.clearStatus();
        // Reset after the base reset, so the next run starts with no project marked as made here.
        isAddedByUs = false;
    }

    @Override
    protected void clearRecycleBinManagerCache() throws Exception {
        Project project = getConflictProject();
        if (project != null) {
            RecycleBinManager.getInstance().clearCache(project);
        }
    }

    @Override
    public boolean isConflictPathContainsProjectName() {
        return true;
    }

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() throws Exception {
        if (proxyRepositoryFactory == null) {
            proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
        }
        return proxyRepositoryFactory;
    }

    @Override
    public void refreshProject(IProgressMonitor progressMonitor) throws Exception {
        GitMergeUtils.refreshProject(progressMonitor, getEclipseProject());
    }

    @Override
    protected void initRepositoryFactoryAndProject(final IProgressMonitor progressMonitor) throws Exception {
        proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
        // Wrapped in a Callable so the project creation and read run inside the workspace
        // runnable.
        Callable<Boolean> initConflictProject = () -> {
            initConflictProject(progressMonitor);
            return true;
        };
        GitMergeUtils.runInWorkspaceRunnable(initConflictProject, ResourcesPlugin.getWorkspace().getRoot(), progressMonitor);
    }

    @Override
    protected ConflictProjectNode createConflictProjectNode() throws Exception {
        ConflictProjectNode projectNode = new ConflictProjectNode();
        projectNode.setDisplayLabel(getProjectName());
        projectNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/project.png", true)); //$NON-NLS-1$
        // Category 2, against 1 for the current project and 3 for unknown folders.
        projectNode.setCategory(2);
        projectNode.setProjectType(ConflictProjectNode.ProjectType.OTHER_PROJECT);
        return projectNode;
    }

    @Override
    public void unloadResources() throws Exception {
        // The base unload runs before the Eclipse project is removed.
        super.unloadResources();
        IProject eclipseProject = getEclipseProject();
        if (isAddedByUs && eclipseProject != null && eclipseProject.exists()) {
            try {
                // With deleteContent false, only the workspace project is removed and its files
                // stay on disk; a failure is logged, and the untracked-file cleanup still runs.
                eclipseProject.delete(false, false, new NullProgressMonitor());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        // Runs whether or not the Eclipse project was made here.
        deleteNewUntrackedFiles(getConflictItemsManager(), getGitHandler(), getProjectName());
    }

    /** Deletes the files of the project that the merge left untracked (untracked now, not before the merge). */
    static void deleteNewUntrackedFiles(ConflictItemsManager conflictItemsManager, GitHandler gitHandler, String projectName)
            throws Exception {
        String rootPathStr = conflictItemsManager.getGitRootDirectoryStr();
        Status status = conflictItemsManager.getOriginalGitStatus();
        // Without a handler, the status taken before the merge, or a root path, nothing is
        // deleted.
        if (gitHandler == null || status == null || rootPathStr == null) {
            return;
        }
        Set<String> newUntrackedFiles = gitHandler.status().getUntracked();
        // Keeps only files untracked now but not before the merge, e.g. before {a}, now {a, P/x}
        // leaves {P/x}. This removal changes the set returned by the fresh status call.
        newUntrackedFiles.removeAll(status.getUntracked());
        for (String untrackedFileStr : newUntrackedFiles) {
            // A file is kept only when its first path segment is the project name; with a null
            // name, every new untracked file in the tree is deleted.
            if (projectName != null && !projectName.equals(new Path(untrackedFileStr).segment(0))) {
                continue;
            }
            File untrackedFile = new File(rootPathStr + untrackedFileStr);
            // A failed delete is logged and the loop goes on with the next file.
            if (untrackedFile.exists() && !untrackedFile.delete()) {
                ExceptionHandler.log("Can't delete " + untrackedFile); //$NON-NLS-1$
            }
        }
    }

    @Override
    public String getProjectName() throws Exception {
        // The name is taken from the Eclipse project once one is set; until then it stays null.
        if (projectName == null && super.getEclipseProject() != null) {
            projectName = super.getEclipseProject().getName();
        }
        return projectName;
    }
}

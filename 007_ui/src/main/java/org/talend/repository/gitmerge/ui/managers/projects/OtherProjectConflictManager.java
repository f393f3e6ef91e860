/*
 * Manages a conflicting project that is read from its own Eclipse project rather than from the
 * current one. initRepositoryFactoryAndProject runs initConflictProject through a workspace
 * runnable. initConflictProject creates an empty Talend-nature project at the git root plus the
 * project name when none exists in the workspace. It then reads the repository Project from that
 * project and clears its main-project flag. unloadResources reverses that setup: it empties the
 * merge folder and deletes the Eclipse project only when this manager created it. It also removes
 * files that became untracked since the original git status and lie under the project's folder.
 * isAddedByUs carries the "we created it" fact from initialisation to unloading, and clearStatus
 * resets it.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import java.io.File;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Status;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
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

public class OtherProjectConflictManager extends ProjectConflictManager {

    private IProxyRepositoryFactory proxyRepositoryFactory;

    /**
     * True only when initConflictProject had to create the Eclipse project; unloadResources
     * deletes the project only in that case.
     */
    private boolean isAddedByUs;

    public OtherProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
        isAddedByUs = false;
    }

    protected void initConflictProject(final IProgressMonitor progressMonitor) throws Exception {
        // Runs before the already-initialised check, so project files are refreshed on every call;
        // it is relied on to set eclipseProject, which the next steps dereference.
        initProjectFiles(progressMonitor);

        // if already initialized, don't do anything
        if (this.conflictProject != null) {
            return;
        }

        // The root string is concatenated directly with the name, so it must end with a separator,
        // e.g. root "/repo/" and name "P1" give "/repo/P1".
        if (!this.eclipseProject.exists()) {
            isAddedByUs = true;
            String projectPathStr = this.conflictItemsManager.getGitRootDirectoryStr() + this.getProjectName();
            IPath projectPath = new Path(projectPathStr);
            GITUtil.createNewEmptyProject(new NullProgressMonitor(), this.eclipseProject, projectPath.toPortableString(),
                    this.getProjectName(), new String[] { "org.talend.core.talendnature" });
        }
        Project[] projects = null;
        IRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider();
        // A remote factory is unwrapped, so the project is read through its delegate factory.
        if (repositoryFactory instanceof RemoteRepositoryFactory) {
            repositoryFactory = ((RemoteRepositoryFactory) repositoryFactory).getDelegateRepositoryFactory();
        }
        // Only this one Eclipse project is passed in, and the first element of the result is taken
        // as the conflict project.
        projects = repositoryFactory.readProject(true, false, new IProject[] { this.eclipseProject });
        this.conflictProject = projects[0];
        // Forced to a non-main project, so it is never treated as the main project while conflicts
        // are resolved.
        if (this.conflictProject != null && this.conflictProject.isMainProject()) {
            this.conflictProject.setMainProject(false);
        }
    }

    @Override
    public void clearStatus() throws Exception {
        super.clearStatus();
        // Reset after the parent clears its state, so a later unload cannot delete a project that
        // this run did not create.
        this.isAddedByUs = false;
    }

    @Override
    protected void clearRecycleBinManagerCache() throws Exception {
        Project project = this.getConflictProject();
        // The project is null until initConflictProject has run, so the cache is cleared only once
        // it exists.
        if (project != null) {
            RecycleBinManager.getInstance().clearCache(project);
        }
    }

    @Override
    public boolean isConflictPathContainsProjectName() {
        return true;
    }

    @Override
    public IProject getEclipseProject() throws Exception {
        // Returned as stored; nothing here resolves it lazily, so it stays null until
        // initProjectFiles sets it.
        return eclipseProject;
    }

    @Override
    public Project getConflictProject() throws Exception {
        return conflictProject;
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
        this.proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
        // Project creation and reading happen inside GitMergeUtils.runInWorkspaceRunnable, scoped
        // to the workspace root, and use the caller's monitor.
        Callable<Boolean> initConflictProject = new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                OtherProjectConflictManager.this.initConflictProject(progressMonitor);
                return true;
            }

        };
        GitMergeUtils.runInWorkspaceRunnable(initConflictProject, ResourcesPlugin.getWorkspace().getRoot(), progressMonitor);
    }

    @Override
    protected ConflictProjectNode createConflictProjectNode() throws Exception {
        ConflictProjectNode projectNode = new ConflictProjectNode();
        projectNode.setDisplayLabel(this.getProjectName());
        projectNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/project.png", true)); //$NON-NLS-N$
        // Category 2 for other projects, between the current project's 1 and the unknown project's
        // 3.
        projectNode.setCategory(2);
        projectNode.setProjectType(ConflictProjectNode.ProjectType.OTHER_PROJECT);
        return projectNode;
    }

    @Override
    public void unloadResources() throws Exception {
        super.unloadResources();
        IFolder tempFolder = this.getMergeFolder();
        if (tempFolder != null) {
            try {
                // Failures are logged and cleanup continues with the project and untracked-file
                // steps.
                ResourceUtils.emptyFolder(this.mergeFolder);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        if (isAddedByUs && (this.eclipseProject != null) && this.eclipseProject.exists()) {
            try {
                // IProject.delete with deleteContent false removes the project from the workspace
                // but leaves its files on disk.
                this.eclipseProject.delete(false, false, new NullProgressMonitor());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        String rootPathStr = this.conflictItemsManager.getGitRootDirectoryStr();
        GitHandler gitHandler = this.getGitHandler();
        Status status = this.conflictItemsManager.getOriginalGitStatus();
        // Cleanup needs the git handler, the status saved before merging and the root path; if any
        // of them is missing, it is skipped.
        if ((gitHandler != null) && (status != null) && (rootPathStr != null)) {

            // if there are new untracked files, which mean they are coming from the merging process, then remove them.
            Set<String> newUntrackedFiles = gitHandler.status().getUntracked();
            if ((newUntrackedFiles != null) && !newUntrackedFiles.isEmpty()) {

                Set<String> untrackedFiles = status.getUntracked();
                if ((untrackedFiles != null) && !untrackedFiles.isEmpty()) {
                    // Set difference between the untracked files now and those in the original
                    // status, e.g. original {a.txt} and now {a.txt, P1/x.item} leave {P1/x.item}.
                    newUntrackedFiles.removeAll(untrackedFiles);
                }
                String iProjectName = this.getProjectName();
                if (!newUntrackedFiles.isEmpty()) {
                    for (String untrackedFileStr : newUntrackedFiles) {
                        // Keeps only paths whose first segment is this project's name, e.g.
                        // "P1/items/x.item" for project "P1"; if the name is null, every new
                        // untracked file is deleted.
                        if (iProjectName != null) {
                            IPath untrackedFilePath = new Path(untrackedFileStr);
                            if (!iProjectName.equals(untrackedFilePath.segment(0))) {
                                continue;
                            }
                        }
                        String untrackedFilePathStr = rootPathStr + untrackedFileStr;
                        File untrackedFile = new File(untrackedFilePathStr);
                        try {
                            if (untrackedFile.exists()) {
                                // The boolean result of delete is ignored; only thrown exceptions
                                // are logged, and the loop goes on with the next file.
                                untrackedFile.delete();
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getProjectName() throws Exception {
        // Derived from the Eclipse project's name; it stays null while that project is null, so a
        // later call tries again.
        if (this.projectName == null) {
            IProject iEclipseProject = this.getEclipseProject();
            if (iEclipseProject != null) {
                this.projectName = iEclipseProject.getName();
            }
        }
        return this.projectName;
    }
}

/*
 * Handles a top-level folder of the git tree that holds no project, so no Talend project is ever
 * read. getConflictProject always returns null, the repository factory is just the proxy
 * singleton, and the recycle bin, internal managers and integrity check do nothing. Conflict files
 * become general-file conflict items through the default adviser, then UI items through the
 * general-file adviser, all under one node. The Eclipse project is made lazily, with the Java
 * nature, inside a workspace runnable. isAddedByUs lets unloadResources remove only a project made
 * here.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.managers.ConflictItemResolveAdvisersManager;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * The conflicts of a folder of the git tree that is no project: every file is a plain file, shown under a node of the
 * folder's name; an Eclipse project is made over the folder to read them, and removed again when they are unloaded.
 */
public abstract class AbstractUnknownProjectConflictManager extends ProjectConflictManager {

    /**
     * Set only by initRepositoryFactoryAndProject and returned without a lazy lookup, so it is
     * null before init.
     */
    private IProxyRepositoryFactory proxyRepositoryFactory;

    /**
     * True only when initEclipseProject created the Eclipse project, which limits deletion on
     * unload to that case.
     */
    private boolean isAddedByUs;

    public AbstractUnknownProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }

    @Override
    protected void initInternalManagers() {
        // no recycle bin and no system files outside a project
    }

    @Override
    public void clearStatus() throws Exception {
        super.clearStatus();
        // Reset after the base reset, so the next run starts with no project marked as made here.
        isAddedByUs = false;
    }

    @Override
    protected void init(IProgressMonitor progressMonitor) throws Exception {
        // The base init is not called, so setting the factory and showing the progress message are
        // the only init steps.
        initRepositoryFactoryAndProject(progressMonitor);
        showProgressMessage(progressMonitor, Messages.getString(
                "mergeService.resolveConflict.progress.conflictItemsManager.init.prepareMergeFolder", getProjectName())); //$NON-NLS-1$
    }

    @Override
    public List<AbstractConflictItem> getConflictItems(IProgressMonitor progressMonitor) throws Exception {
        // Built once, and only when files exist; with no conflict files the item list stays null.
        if (getConflictItems() == null && getConflictFiles() != null && !getConflictFiles().isEmpty()) {
            List<AbstractConflictItem> items = new LinkedList<>();
            for (ConflictFile conflictFile : getConflictFiles()) {
                // Every file is typed as a general file, whatever its extension.
                conflictFile.setRepObjType(ERepositoryObjectType.GENERAL_FILE);
                items.add(ConflictItemResolveAdvisersManager.getInstance().getDefaultAdviser().createGeneralConflictItem(this,
                        conflictFile));
            }
            setConflictItems(items);
            // The Eclipse project is refreshed once, right after the items are first built.
            refreshProject(progressMonitor);
        }
        return getConflictItems();
    }

    @Override
    public List<AbstractConflictUIItem> getConflictUIItems(IProgressMonitor progressMonitor) throws Exception {
        if (getConflictUIItems() == null) {
            List<AbstractConflictItem> items = getConflictItems(progressMonitor);
            // With no items, the still-null UI list is returned, so a later call tries again.
            if (items == null || items.isEmpty()) {
                return getConflictUIItems();
            }
            List<AbstractConflictUIItem> uiItems = getConflictItemsManager().getAdviser(ERepositoryObjectType.GENERAL_FILE)
                    .convertConflictUIItems(progressMonitor, "none", items, this); //$NON-NLS-1$
            if (uiItems != null && !uiItems.isEmpty()) {
                List<AbstractConflictUIItem> projectNodes = new LinkedList<>();
                // All UI items go under a single folder node, so the stored list has exactly one
                // element.
                projectNodes.add(addConflictProjectNode(uiItems));
                setConflictUIItems(projectNodes);
            }
        }
        return getConflictUIItems();
    }

    @Override
    protected void initRepositoryFactoryAndProject(IProgressMonitor progressMonitor) throws Exception {
        proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
    }

    @Override
    protected void clearRecycleBinManagerCache() {
        // no recycle bin
    }

    @Override
    public void unloadResources() throws Exception {
        // Uses the base getter rather than the overridden one, so unloading never creates an
        // Eclipse project only to delete it.
        IProject eclipseProject = super.getEclipseProject();
        if (isAddedByUs && eclipseProject != null && eclipseProject.exists()) {
            try {
                eclipseProject.delete(false, false, new NullProgressMonitor());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        // Removes the files the merge left untracked under this folder's name; with a null name it
        // removes them across the whole tree.
        AbstractOtherProjectConflictManager.deleteNewUntrackedFiles(getConflictItemsManager(), getGitHandler(),
                getProjectName());
    }

    @Override
    public void refreshProject(IProgressMonitor progressMonitor) throws Exception {
        GitMergeUtils.refreshProject(progressMonitor, getEclipseProject());
    }

    @Override
    public void checkIntegrity(IProgressMonitor progressMonitor) throws Exception {
        // plain files only: nothing to check
    }

    @Override
    protected ConflictProjectNode createConflictProjectNode() throws Exception {
        ConflictProjectNode projectNode = new ConflictProjectNode();
        projectNode.setDisplayLabel(getProjectName());
        projectNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/project.png", true)); //$NON-NLS-1$
        // Category 3, against 1 for the current project and 2 for other projects.
        projectNode.setCategory(3);
        projectNode.setProjectType(ConflictProjectNode.ProjectType.UNKNOWN_PROJECT);
        return projectNode;
    }

    @Override
    public boolean isConflictPathContainsProjectName() {
        return true;
    }

    @Override
    public Project getConflictProject() {
        // Always null, so base code that reads the project finds none for this folder.
        return null;
    }

    @Override
    public String getProjectName() {
        // No lookup from the Eclipse project, unlike the other-project manager: the name is only
        // what the base class holds.
        return projectName;
    }

    @Override
    public IProject getEclipseProject() throws Exception {
        // Created on first request; after a failure it stays null and the next call tries again.
        if (super.getEclipseProject() == null) {
            GitMergeUtils.runInWorkspaceRunnable(this::initEclipseProject, ResourcesPlugin.getWorkspace().getRoot(),
                    new NullProgressMonitor());
        }
        return super.getEclipseProject();
    }

    protected Boolean initEclipseProject() throws Exception {
        // The project files are read before the name is used to find or create the Eclipse
        // project.
        initProjectFiles(new NullProgressMonitor());
        try {
            IProject eclipseProject = GitMergeUtils.getEclipseProject(getProjectName());
            // An existing project is reused without being flagged, so unloadResources leaves it in
            // place.
            if (!eclipseProject.exists()) {
                isAddedByUs = true;
                IPath projectPath = new Path(getConflictItemsManager().getGitRootDirectoryStr() + getProjectName());
                GITUtil.createNewEmptyProject(new NullProgressMonitor(), eclipseProject, projectPath.toPortableString(),
                        getProjectName(), new String[] { "org.eclipse.jdt.core.javanature" }); //$NON-NLS-1$
            }
            setEclipseProject(eclipseProject);
            return true;
        } catch (Exception e) {
            // On failure the project is reset to null, the error is logged and false is returned,
            // so getEclipseProject returns null.
            setEclipseProject(null);
            ExceptionHandler.process(e);
            return false;
        }
    }

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() throws Exception {
        return proxyRepositoryFactory;
    }
}

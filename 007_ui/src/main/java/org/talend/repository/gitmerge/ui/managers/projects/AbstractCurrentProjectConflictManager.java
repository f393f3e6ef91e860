/*
 * Binds the conflict handling to the project the host has open. The project, repository factory
 * and relationship builder are taken from host singletons, and the Eclipse project is derived from
 * that project. getConflictProject falls back to the current project whenever none is set.
 * getEclipseProject builds on its EMF model, so the Eclipse project can only be found once the
 * conflict project is. Nothing is created or removed in the workspace here, and refreshing goes
 * through the helper for the current project.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * The conflicts of the project open in the host: its project, Eclipse project and repository factory are the
 * host's current ones.
 */
public abstract class AbstractCurrentProjectConflictManager extends ProjectConflictManager {

    /**
     * Set by initRepositoryFactoryAndProject, or lazily by the first getProxyRepositoryFactory
     * call.
     */
    private IProxyRepositoryFactory proxyRepositoryFactory;

    public AbstractCurrentProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }

    @Override
    protected void clearRecycleBinManagerCache() {
        // Goes through the overridden getter, so a missing project is looked up first; if it is
        // still null, no cache is cleared.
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
    public IProject getEclipseProject() throws Exception {
        // Looked up only once. While the conflict project is null the Eclipse project stays null,
        // and each call tries again.
        if (super.getEclipseProject() == null && getConflictProject() != null) {
            setEclipseProject(ProjectManager.getInstance().getResourceProject(getConflictProject().getEmfProject()));
        }
        return super.getEclipseProject();
    }

    @Override
    public Project getConflictProject() {
        // A failed lookup is logged and null is returned; the next call tries again.
        if (super.getConflictProject() == null) {
            try {
                setConflictProject(ProjectManager.getInstance().getCurrentProject());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return super.getConflictProject();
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
        GitMergeUtils.refreshCurrentProject(progressMonitor);
    }

    @Override
    protected void initRepositoryFactoryAndProject(IProgressMonitor progressMonitor) throws Exception {
        // Unlike the lazy getters, this overwrites both values, so a new init picks up the host's
        // current project even when one was already set.
        proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
        setConflictProject(ProjectManager.getInstance().getCurrentProject());
    }

    @Override
    protected ConflictProjectNode createConflictProjectNode() throws Exception {
        ConflictProjectNode projectNode = new ConflictProjectNode();
        projectNode.setDisplayLabel(getProjectName());
        projectNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/project.png", true)); //$NON-NLS-1$
        // Category 1 here, against 2 for other projects and 3 for unknown folders in the sibling
        // managers.
        projectNode.setCategory(1);
        projectNode.setProjectType(ConflictProjectNode.ProjectType.CURRENT_PROJECT);
        return projectNode;
    }

    @Override
    protected void createRelationshipItemBuilder() throws Exception {
        // the builder of the current project is the host's shared one
        setRelationshipItemBuilder(RelationshipItemBuilder.getInstance());
    }
}

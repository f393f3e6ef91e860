/*
 * Ties conflict handling to the workspace's current project. The project comes from
 * ProjectManager's current project, and the Eclipse resource project is derived from it. The
 * repository factory and relationship builder come from their singletons. Each is cached in a
 * field the first time a getter needs it. getEclipseProject calls getConflictProject, so the
 * current project is always resolved before its resource project. initRepositoryFactoryAndProject
 * assigns the factory and project unconditionally, replacing anything cached earlier.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.model.IProxyRepositoryFactory;

public class CurrentProjectConflictManager extends ProjectConflictManager {

    private IProxyRepositoryFactory proxyRepositoryFactory;

    public CurrentProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }

    @Override
    protected void clearRecycleBinManagerCache() {
        // Going through getConflictProject means the cache is cleared for the current project even
        // if it had not been resolved yet.
        Project project = this.getConflictProject();
        RecycleBinManager.getInstance().clearCache(project);
    }

    @Override
    public boolean isConflictPathContainsProjectName() {
        return true;
    }

    @Override
    public IProject getEclipseProject() {
        // Resolved only once; later calls return the cached resource project even if the current
        // project changes, until the field is reset.
        if (this.eclipseProject == null) {
            this.eclipseProject = ProjectManager.getInstance().getResourceProject(this.getConflictProject().getEmfProject());
        }
        return this.eclipseProject;
    }

    @Override
    public Project getConflictProject() {
        if (this.conflictProject == null) {
            // Cached on first use, so later calls keep this project object rather than asking
            // ProjectManager again.
            this.conflictProject = ProjectManager.getInstance().getCurrentProject();
        }
        return this.conflictProject;
    }

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() throws Exception {
        if (proxyRepositoryFactory == null) {
            // Lazily taken from the singleton; initRepositoryFactoryAndProject may already have
            // set it.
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
        // Overwrites both fields rather than checking for null, so each initialisation picks up
        // the project that is current at that moment.
        this.proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
        this.conflictProject = ProjectManager.getInstance().getCurrentProject();
    }
    
    @Override
    protected ConflictProjectNode createConflictProjectNode() throws Exception {
        ConflictProjectNode projectNode = new ConflictProjectNode();
        projectNode.setDisplayLabel(this.getProjectName());
        projectNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/project.png", true)); //$NON-NLS-N$
        // Category 1 for the current project; the other-project and unknown-project managers use 2
        // and 3.
        projectNode.setCategory(1);
        projectNode.setProjectType(ConflictProjectNode.ProjectType.CURRENT_PROJECT);
        return projectNode;
    }
    
    @Override
    protected void createRelationshipItemBuilder() throws Exception {
        this.relationshipItemBuilder = RelationshipItemBuilder.getInstance();
    }
}

package org.talend.repository.remoteprovider;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;

/**
 * The storage of the test projects, registered by the tests' plugin.xml for the storage "git": the project folder
 * of the workspace, made from the project the server gives at the first logon. The url check wants the location to
 * be a folder.
 */
public class FolderStorageRepositoryFactory extends AbstractRemoteProviderRepositoryFactory {

    public FolderStorageRepositoryFactory() {
        messageHelper = new MessageHelper();
    }

    /** The project url check of the folder storage. */
    public static class FolderCheck implements IProjectUrlCheck {

        @Override
        public void check(org.talend.core.model.properties.Project project) throws Exception {
            File folder = new File(URI.create(ProjectUrlHelper.fromProject(project).getLocation()));
            if (!folder.isDirectory()) {
                throw new PersistenceException("No storage folder " + folder); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void initProjectRepository(Project project, String branchForMainProject) throws PersistenceException {
        File folder = getProjectFolder(project);
        if (!xmiResourceManager.hasTalendProjectFile(folder)) {
            // the project and what the server gave with it (users, authorizations) go to talend.project
            Resource resource = xmiResourceManager.createProjectResource(folder);
            resource.getContents().addAll(project.getEmfProject().eResource().getContents());
            xmiResourceManager.saveResource(resource);
        }
        computeStrategies(getEclipseProject(project), project);
    }

    @Override
    public String getDefaultBranch(Project project) {
        return "master"; //$NON-NLS-1$
    }

    @Override
    protected void doInitialize() {
    }

    @Override
    protected String getViewDescriptionPrefix() {
        return "folder"; //$NON-NLS-1$
    }

    @Override
    public boolean isOnTag(Project project) {
        return false;
    }

    @Override
    protected void migrateRefProjectSettingForTag(Project mainProject, List<ProjectReference> projectReferenceList) {
    }
}

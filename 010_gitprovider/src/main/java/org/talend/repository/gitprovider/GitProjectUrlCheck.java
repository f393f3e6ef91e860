package org.talend.repository.gitprovider;

import org.eclipse.jgit.transport.URIish;
import org.talend.core.model.properties.Project;
import org.talend.repository.remoteprovider.IProjectUrlCheck;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;

/**
 * Checks the url of a git project before logon: it must name the git storage and a remote location
 * that parses as a git URI.
 */
public class GitProjectUrlCheck implements IProjectUrlCheck {

    @Override
    public void check(Project project) throws Exception {
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project);
        if (projectUrl.getStorage() != ProjectUrl.ProjectStorage.GIT) {
            throw new IllegalArgumentException("Not a git project: " + project.getTechnicalLabel()); //$NON-NLS-1$
        }
        String location = projectUrl.getLocation();
        if (location == null || location.trim().isEmpty()) {
            throw new IllegalArgumentException("The git project has no remote location: " + project.getTechnicalLabel()); //$NON-NLS-1$
        }
        new URIish(location);
    }
}

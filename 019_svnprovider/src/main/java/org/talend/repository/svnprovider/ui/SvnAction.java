package org.talend.repository.svnprovider.ui;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Project;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.actions.AbstractRemoteAction;

public abstract class SvnAction extends AbstractRemoteAction {

    protected boolean isProjectInSvn() {
        Project emfProject = getRepositoryContext().getProject().getEmfProject();
        try {
            ProjectUrl projectUrl = ProjectUrlHelper.fromProject(emfProject);
            if (projectUrl == null) {
                // when remote url was no set, then the project is only for local usage, so not using svn.
                return false;
            }
            return projectUrl.useSvn();
        } catch (PersistenceException e) {
            // an unreadable project url is treated as not using svn
            return false;
        }
    }

}

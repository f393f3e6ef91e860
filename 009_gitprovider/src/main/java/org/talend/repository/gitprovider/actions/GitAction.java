/*
 * Base for remote actions that need to know whether the logged-in project is stored in Git, which
 * is read from the EMF project's URL settings through ProjectUrlHelper.
 */
package org.talend.repository.gitprovider.actions;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Project;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.actions.AbstractRemoteAction;

public abstract class GitAction extends AbstractRemoteAction {

    protected boolean isProjectInGit() {
        Project emfProject = getRepositoryContext().getProject().getEmfProject();
        // A PersistenceException while reading the URL settings is reported as "not in Git", so
        // callers get false rather than an exception.
        try {
            return ProjectUrlHelper.fromProject(emfProject).useGit();
        } catch (PersistenceException e) {
            return false;
        }
    }
}

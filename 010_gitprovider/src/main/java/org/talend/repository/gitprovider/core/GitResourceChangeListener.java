package org.talend.repository.gitprovider.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Keeps the git status of the logged-on project up to date: when resources of the project change,
 * the handler's status (and so its modified files) is read again and the repository view is asked
 * to refresh.
 */
public class GitResourceChangeListener implements IResourceChangeListener {

    private IProject project;

    private GitHandler gitHandler;

    private GitBaseRepositoryFactory repositoryFactory;

    private volatile boolean shouldWork;

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        IProject currentProject = project;
        GitHandler handler = gitHandler;
        if (!shouldWork || currentProject == null || handler == null || handler.getGit() == null) {
            return;
        }
        IResourceDelta delta = event.getDelta();
        if (delta == null || delta.findMember(currentProject.getFullPath()) == null) {
            return;
        }
        try {
            handler.status(currentProject);
            if (!CommonsPlugin.isHeadless()) {
                handler.getRepositoryViewRefresher().scheduleRefresh();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    public void setGitHandler(GitHandler gitHandler) {
        this.gitHandler = gitHandler;
    }

    public void setRepositoryFactory(GitBaseRepositoryFactory repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    public void setShouldWork(boolean shouldWork) {
        this.shouldWork = shouldWork;
    }

}

/*
 * Shows the Git history of the whole current workspace project instead of a single repository
 * item, so the parent gets null for its item arguments. The constructor calls setInput, which
 * resolves the project's Eclipse resource and wraps it with currentRepo in a HistoryPageInput;
 * inputSet then starts the revision walk. initLocally gathers the branch, repository and helper
 * paths from the current project's GitHandler. getPartSite returns a workbench site for the view,
 * falling back to the Git history view when the active part has none.
 */
package org.talend.repository.gitprovider.ui.history;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.ui.Activator;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;

public class ProcessGitHistoryCompositeForProject extends ProcessGitHistoryComposite {

    private IResource eclipseProject;

    public static final String fileExtension = "properties"; //$NON-NLS-1$

    /**
     * Create the composite.
     */
    public ProcessGitHistoryCompositeForProject(Composite parent, IViewSite viewSite, int style) {
        super(parent, viewSite, style, null, null);
        setInput(input);
    }

    @Override
    public boolean setInput(Object object) {
        // Resolved once from the workspace root by the current project's technical label and
        // cached; initLocally shares this same lazy lookup.
        if (eclipseProject == null) {
            Workspace ws = (Workspace) ResourcesPlugin.getWorkspace();
            eclipseProject = ws.getRoot()
                    .getProject(ProjectManager.getInstance().getCurrentProject().getTechnicalLabel());
        }
        // The argument is not read: the input is built once from currentRepo and the project
        // resource and then reused on later calls.
        if (input == null) {
            input = new HistoryPageInput(currentRepo, new IResource[] { eclipseProject });
        }
        // Any warning from an earlier input is cleared before the walk restarts.
        setWarningText(null);
        return inputSet();
    }

    @Override
    public boolean inputSet() {

        Object o = super.getInput();
        if (o == null) {
            return false;
        }

        RevCommit selection = null;
        // Yields null unless the input adapts to a commit, in which case that commit is reselected
        // after the walk starts.
        selection = Adapters.adapt(o, RevCommit.class);
        try {
            // An IllegalStateException from starting the walk is reported through the EGit
            // activator and makes the method return false without touching the selection.
            initAndStartRevWalk(false);
        } catch (IllegalStateException e) {
            Activator.handleError(e.getMessage(), e, true);
            return false;
        }
        if (selection != null) {
            graph.selectCommitStored(selection);
        }
        return true;
    }

    @Override
    protected List<IResource> initLocally(IRepositoryViewObject iRepositoryViewObject) {
        if (this.eclipseProject == null) {
            Workspace ws = (Workspace) ResourcesPlugin.getWorkspace();
            eclipseProject = ws.getRoot()
                    .getProject(ProjectManager.getInstance().getCurrentProject().getTechnicalLabel());
        }
        List<IResource> affectedResources = new ArrayList<IResource>();
        // The history always covers the single project resource, whatever item is passed.
        affectedResources.add(eclipseProject);

        currentBranch = ProjectManager.getInstance()
                .getMainProjectBranch(ProjectManager.getInstance().getCurrentProject());
        // The worktree base follows the main project branch, not a branch of the passed item.
        helper.setWorktreeBasePath(currentBranch);

        try {
            GitHandler gitHandler = GitHandlerFactory
                    .getHandler(ProjectManager.getInstance().getCurrentProject());
            // With no handler, currentRepo and the helper's repository paths keep their previous
            // values.
            if (gitHandler != null) {
                currentRepo = gitHandler.getRepository();
                helper.setBaseRepositoryPath(new Path(gitHandler.getRepositoryPath()));
                helper.setRepository(currentRepo);
            }
        } catch (Exception e) {
            // A failure in the handler lookup is only logged, so the method still returns the
            // project list.
            ExceptionHandler.process(e);
        }

        return affectedResources;
    }

    @Override
    protected IWorkbenchPartSite getPartSite() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPartSite site = null;
        // Without an active window or page the method returns null.
        IWorkbenchPage activePage = window != null ? window.getActivePage() : null;
        if (window != null && activePage != null) {
            if (activePage.getActivePart() != null) {
                site = activePage.getActivePart().getSite();
            }
            if (site == null) {
                // Used only when the active part gives no site; the history view is activated so
                // its site can serve as the part site.
                IViewPart viewPart = activePage.findView("org.talend.repository.gitprovider.ui.history.gitHistoryView"); //$NON-NLS-1$
                activePage.activate(viewPart);
                site = viewPart.getSite();
            }
        }
        return site;
    }

}

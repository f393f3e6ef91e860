/*
 * Opens or activates the git history view. If that view reacts on the selection, it is handed the
 * current selection of the repository view. It does nothing when the workbench is not running or
 * there is no active page, and a failure to open the view is passed to the exception handler.
 */
package org.talend.repository.gitprovider.ui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.history.GitHistoryView;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Opens the git history view; when it reacts on the selection, the view shows the history of what is selected in
 * the repository view, else of the whole project.
 */
public class ShowHistoryAction extends Action {

    /**
     * Defaults to true; reactOnSelection returns this, so it can be chained after the constructor.
     */
    private boolean reactOnSelection = true;

    public ShowHistoryAction() {
        super("Show History", GitImages.getImageDescriptor(GitImages.IMAGE_HISTORY)); //$NON-NLS-1$
    }

    public ShowHistoryAction reactOnSelection(boolean react) {
        this.reactOnSelection = react;
        return this;
    }

    public boolean isReactOnSelection() {
        return reactOnSelection;
    }

    @Override
    public void run() {
        // Outside a running workbench there is no page to open the view in, so the action returns
        // at once.
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        if (page == null) {
            return;
        }
        try {
            // showView opens the view or brings an open one to the front, and it throws
            // PartInitException when the view cannot be created.
            IViewPart view = page.showView(GitHistoryView.ID);
            if (reactOnSelection && view instanceof GitHistoryView) {
                IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                // The selection is passed only when a repository view with a viewer is found;
                // otherwise the view is left as showView opened it.
                if (repositoryView != null && repositoryView.getViewer() != null) {
                    ((GitHistoryView) view).inputChange(repositoryView.getViewer().getSelection());
                }
            }
        } catch (PartInitException e) {
            ExceptionHandler.process(e);
        }
    }
}

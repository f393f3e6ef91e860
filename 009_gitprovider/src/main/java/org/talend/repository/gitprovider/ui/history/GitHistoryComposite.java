package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.IRepositoryNode;

/**
 * The history of the git history view: the commits of the whole project, or, once an item is selected in the
 * repository view, the commits of that item.
 */
public class GitHistoryComposite extends Composite {

    private final IViewSite viewSite;

    private ProcessGitHistoryComposite history;

    private IRepositoryViewObject shownObject;

    public GitHistoryComposite(Composite parent, IViewSite viewSite) {
        super(parent, SWT.NONE);
        this.viewSite = viewSite;
        setLayout(new FillLayout());
        showProject();
    }

    private void showProject() {
        disposeHistory();
        shownObject = null;
        history = new ProcessGitHistoryCompositeForProject(this, viewSite, SWT.NONE);
        layout(true, true);
    }

    private void showItem(IRepositoryViewObject object) {
        disposeHistory();
        shownObject = object;
        history = new ProcessGitHistoryComposite(this, viewSite, SWT.NONE, null, object);
        layout(true, true);
    }

    private void disposeHistory() {
        if (history != null && !history.isDisposed()) {
            history.dispose();
        }
        history = null;
    }

    /** Shows the history of the item of the node selected; a selection of no item shows the project's. */
    public void inputChange(ISelection selection) {
        IRepositoryViewObject object = null;
        if (selection instanceof IStructuredSelection) {
            Object first = ((IStructuredSelection) selection).getFirstElement();
            if (first instanceof IRepositoryNode) {
                object = ((IRepositoryNode) first).getObject();
            }
        }
        if (object == null || object.getProperty() == null) {
            if (shownObject != null) {
                showProject();
            }
        } else if (shownObject == null || !object.getId().equals(shownObject.getId())) {
            showItem(object);
        }
    }

    /** Reads the history again; a reset goes back to the history of the project. */
    public void refresh(boolean reset) {
        if (reset || history == null || history.isDisposed()) {
            showProject();
        } else {
            history.refresh();
        }
    }

    /** What is shown: the item, or null for the project. */
    public IRepositoryViewObject getShownObject() {
        return shownObject;
    }
}

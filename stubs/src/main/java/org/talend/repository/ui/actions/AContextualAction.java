// Stand-in for the host's contextual action of the repository view: a JFace action that the host asks, for the
// selected nodes, to init(viewer, selection) (it then sets its enablement) and, if visible, shows in the node's
// menu; a click runs doRun().
package org.talend.repository.ui.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.IRepositoryView;

public abstract class AContextualAction extends Action implements ITreeContextualAction {

    /** The node an action keeps from its selection (set by the action itself). */
    protected RepositoryNode repositoryNode;

    private ISelectionProvider selectionProvider;

    private IWorkbenchPart workbenchPart;

    private ISelection specialSelection;

    private boolean useDefaultPath;

    @Override
    public abstract void init(TreeViewer viewer, IStructuredSelection selection);

    /** Whether a creating action puts the new item in the type's default folder rather than in the selected one. */
    public void setUseDefaultPath(boolean useDefaultPath) {
        this.useDefaultPath = useDefaultPath;
    }

    public boolean isUseDefaultPath() {
        return useDefaultPath;
    }

    protected abstract void doRun();

    @Override
    public void run() {
        doRun();
    }

    /** Visible in the menu when enabled, unless the action says otherwise. */
    public boolean isVisible() {
        return isEnabled();
    }

    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    public void setSelectionProvider(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    public void setSpecialSelection(ISelection selection) {
        this.specialSelection = selection;
    }

    public ISelection getSelection() {
        if (specialSelection != null) {
            return specialSelection;
        }
        return selectionProvider == null ? StructuredSelection.EMPTY : selectionProvider.getSelection();
    }

    public IWorkbenchPart getWorkbenchPart() {
        return workbenchPart;
    }

    public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
        this.workbenchPart = workbenchPart;
    }

    public IRepositoryView getViewPart() {
        return workbenchPart instanceof IRepositoryView ? (IRepositoryView) workbenchPart : null;
    }

    /** The first selected node. */
    protected Object getCurrentRepositoryNode() {
        ISelection selection = getSelection();
        return selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
    }

    /** The first selected element, whatever it is. */
    protected Object getSelectionElement() {
        ISelection selection = getSelection();
        return selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
    }

    /** True when a selected mapper file belongs to a project other than the current one. */
    protected boolean isOtherProjectsMapper(IStructuredSelection selection) {
        Project current = ProjectManager.getInstance().getCurrentProject();
        for (Object o : selection.toList()) {
            if (o instanceof IResource && current != null
                    && !current.getTechnicalLabel().equals(((IResource) o).getProject().getName())) {
                return true;
            }
        }
        return false;
    }
}

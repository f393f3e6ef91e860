// Stand-in for the host's action provider of the nodes of the repository view: the node menu shows the contextual
// actions registered on org.talend.core.repository.repository_action that are visible for the selection.
package org.talend.repository.viewer.action;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.ui.actions.AContextualAction;

public class RepoNodeActionProvider extends AbstractRepositoryActionProvider {

    public static final String ACTION_POINT = "org.talend.core.repository.repository_action"; //$NON-NLS-1$

    @Override
    public void fillContextMenu(IMenuManager menu) {
        if (getContext() == null || !(getContext().getSelection() instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
        StructuredViewer viewer = getActionSite().getStructuredViewer();
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
            if (!"Action".equals(element.getName())) { //$NON-NLS-1$
                continue;
            }
            try {
                Object o = element.createExecutableExtension("class"); //$NON-NLS-1$
                if (o instanceof AContextualAction) {
                    AContextualAction action = (AContextualAction) o;
                    action.setSelectionProvider(viewer);
                    action.init(viewer instanceof TreeViewer ? (TreeViewer) viewer : null, selection);
                    if (action.isVisible()) {
                        menu.add(action);
                    }
                } else if (o instanceof IAction && ((IAction) o).isEnabled()) {
                    menu.add((IAction) o);
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
    }
}

// Stand-in for the host's action provider of the nodes of the repository view: the node menu shows the host's Copy
// on items and the contextual actions registered on org.talend.core.repository.repository_action that are visible
// for the selection (each asked init(viewer, selection) as the host does; an action naming a registered Group shows
// in that group's sub-menu); an action another provider already put in the menu is not shown twice.
package org.talend.repository.viewer.action;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.repository.ui.actions.AContextualGroup;

public class RepoNodeActionProvider extends AbstractRepositoryActionProvider {

    public static final String ACTION_POINT = "org.talend.core.repository.repository_action"; //$NON-NLS-1$

    @Override
    public void fillContextMenu(IMenuManager menu) {
        if (getContext() == null || !(getContext().getSelection() instanceof IStructuredSelection)
                || getContext().getSelection().isEmpty()) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
        StructuredViewer viewer = getActionSite().getStructuredViewer();
        if (!contains(menu, "host.copy") && selection.toList().stream() //$NON-NLS-1$
                .allMatch(o -> o instanceof IRepositoryNode && ((IRepositoryNode) o).getType() == ENodeType.REPOSITORY_ELEMENT)) {
            // the host's Copy of items: a paste action of a part reads the copied nodes from the local selection transfer
            Action copy = new Action("Copy") { //$NON-NLS-1$

                @Override
                public void run() {
                    LocalSelectionTransfer.getTransfer().setSelection(selection);
                }
            };
            copy.setId("host.copy"); //$NON-NLS-1$
            menu.add(copy);
        }
        Map<String, IMenuManager> groups = new HashMap<>();
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
            if (!"Action".equals(element.getName()) || contains(menu, element.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            Action action = createAction(element, viewer, selection);
            if (action != null && (action instanceof AContextualAction ? ((AContextualAction) action).isVisible() : action.isEnabled())) {
                groupMenu(menu, groups, element.getAttribute("group")).add(action); //$NON-NLS-1$
            }
        }
    }

    /** Whether the menu or one of its sub-menus holds an action of that id. */
    private static boolean contains(IMenuManager menu, String id) {
        for (IContributionItem item : menu.getItems()) {
            if (item instanceof ActionContributionItem && id != null && id.equals(((ActionContributionItem) item).getAction().getId())
                    || item instanceof IMenuManager && contains((IMenuManager) item, id)) {
                return true;
            }
        }
        return false;
    }

    /** The registered action, prepared for the selection as the host does; null when it cannot be made. */
    public static Action createAction(IConfigurationElement element, StructuredViewer viewer, IStructuredSelection selection) {
        try {
            Object o = element.createExecutableExtension("class"); //$NON-NLS-1$
            if (!(o instanceof Action)) {
                return null;
            }
            Action action = (Action) o;
            if (action.getText() == null && element.getAttribute("name") != null) { //$NON-NLS-1$
                action.setText(element.getAttribute("name")); //$NON-NLS-1$
            }
            if (action.getId() == null) {
                action.setId(element.getAttribute("id")); //$NON-NLS-1$
            }
            if (action instanceof AContextualAction) {
                AContextualAction ca = (AContextualAction) action;
                ca.setSelectionProvider(viewer);
                ca.setSpecialSelection(selection);
                ca.init(viewer instanceof TreeViewer ? (TreeViewer) viewer : null, selection);
            }
            return action;
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            return null;
        }
    }

    /**
     * The sub-menu of the group registered on the actions point (a Group element whose class is an AContextualGroup:
     * its label and icon) that an action names by its group attribute; the menu itself for an action of no group.
     */
    private static IMenuManager groupMenu(IMenuManager manager, Map<String, IMenuManager> groups, String groupId) {
        if (groupId == null) {
            return manager;
        }
        return groups.computeIfAbsent(groupId, id -> {
            for (IConfigurationElement g : host.Registry.get().getConfigurationElementsFor(ACTION_POINT)) {
                if ("Group".equals(g.getName()) && id.equals(g.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        AContextualGroup group = (AContextualGroup) g.createExecutableExtension("class"); //$NON-NLS-1$
                        MenuManager sub = new MenuManager(group.getLabel(), group.getImageDescriptor(), id);
                        manager.add(sub);
                        return sub;
                    } catch (CoreException ex) {
                        ExceptionHandler.process(ex);
                    }
                }
            }
            return manager;
        });
    }
}

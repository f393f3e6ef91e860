// Stand-in for the host's base of the "create metadata" repository actions: finds the system folder of a type,
// where the new item goes by default; sets the action up for the selected node (init(node)), and gathers the
// names in use that the action's wizard checks a new name against.
package org.talend.core.repository.ui.actions.metadata;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public abstract class AbstractCreateAction extends AContextualAction {

    private boolean toolbar;

    private final Set<String> existingNames = new LinkedHashSet<>();

    /** Keeps the first selected node and sets the action up for it; disabled without a node. */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        Object first = selection == null ? null : selection.getFirstElement();
        if (first instanceof RepositoryNode) {
            repositoryNode = (RepositoryNode) first;
            init(repositoryNode);
        } else {
            setEnabled(false);
        }
    }

    /** Sets the action up for the node: enablement, label, names in use. */
    protected void init(RepositoryNode node) {
        // the actions set themselves up
    }

    /** Whether the action runs from the toolbar rather than from a node's menu. */
    public void setToolbar(boolean toolbar) {
        this.toolbar = toolbar;
    }

    public boolean isToolbar() {
        return toolbar;
    }

    @Override
    protected RepositoryNode getCurrentRepositoryNode() {
        Object node = super.getCurrentRepositoryNode();
        return node instanceof RepositoryNode ? (RepositoryNode) node : null;
    }

    /** The names gathered by the last collectChildNames or collectSiblingNames. */
    protected String[] getExistingNames() {
        return existingNames.toArray(new String[0]);
    }

    /** Gathers the names of the items in the folder and its sub folders. */
    protected void collectChildNames(RepositoryNode folder) {
        existingNames.clear();
        collectNames(folder, null);
    }

    /** Gathers the names of the other items of the element's folder and its sub folders. */
    protected void collectSiblingNames(RepositoryNode element) {
        existingNames.clear();
        if (element.getParent() != null) {
            collectNames(element.getParent(), element);
        }
    }

    private void collectNames(IRepositoryNode folder, IRepositoryNode skipped) {
        for (IRepositoryNode child : folder.getChildren()) {
            if (child == skipped) {
                continue;
            }
            if (child.getType() == ENodeType.REPOSITORY_ELEMENT) {
                if (child.getObject() != null) {
                    existingNames.add(child.getObject().getLabel());
                }
            } else {
                collectNames(child, skipped);
            }
        }
    }

    /** Whether the node's item is the last version of it. */
    protected boolean isLastVersion(RepositoryNode node) {
        IRepositoryViewObject object = node.getObject();
        if (object == null) {
            return false;
        }
        try {
            IRepositoryViewObject last = ProxyRepositoryFactory.getInstance().getLastVersion(object.getId());
            return last == null || last.getVersion() == null || last.getVersion().equals(object.getVersion());
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    /** The host refreshes the search filter of its repository view; the stand-in's tree has none. */
    protected void updateRepoSearchFilter(IRepositoryViewObject object) {
        // no search filter in the stand-in's tree
    }

    /** The item class whose nodes a double click opens with this action; none by default. */
    public Class getClassForDoubleClick() {
        return null;
    }

    /** The type's system folder of the project tree; a new one when the tree has none yet (no item of the type). */
    public RepositoryNode getRepositoryNodeForDefault(ERepositoryObjectType type) {
        RepositoryNode node = ProjectRepositoryNode.getInstance().getRootRepositoryNode(type);
        if (node == null && ProjectRepositoryNode.getInstance().getProject() != null) {
            node = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), RepositoryNode.ENodeType.SYSTEM_FOLDER);
            node.setProperties(EProperties.LABEL, type.getLabel());
            node.setProperties(EProperties.CONTENT_TYPE, type);
        }
        return node;
    }
}

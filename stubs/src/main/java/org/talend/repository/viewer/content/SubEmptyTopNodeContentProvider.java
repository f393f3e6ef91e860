// Stand-in for the host's repository-tree content that shows the top node of one type under another node (a
// "root node type"): the subclass names both. The top node is looked up once for each project and kept.
package org.talend.repository.viewer.content;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public abstract class SubEmptyTopNodeContentProvider implements ITreeContentProvider {

    private final Map<ProjectRepositoryNode, RepositoryNode> topLevelNodes = new HashMap<ProjectRepositoryNode, RepositoryNode>();

    protected abstract boolean isRootNodeType(Object element);

    protected abstract ProjectRepositoryNode getProjectRepositoryNode(RepositoryNode element);

    protected abstract RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode projectNode);

    /** The top node of the element's project, kept for later calls. */
    protected RepositoryNode getAndStoreTopLevelNode(RepositoryNode repositoryNode) {
        ProjectRepositoryNode projectNode = getProjectRepositoryNode(repositoryNode);
        return topLevelNodes.computeIfAbsent(projectNode, this::getTopLevelNodeFromProjectRepositoryNode);
    }

    /** Reads the top node's children again at the next expansion. */
    protected void refreshTopLevelNode(RepositoryNode repoNode) {
        repoNode.getChildren().clear();
        repoNode.setInitialized(false);
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object element) {
        if (isRootNodeType(element)) {
            RepositoryNode topLevelNode = getAndStoreTopLevelNode((RepositoryNode) element);
            return topLevelNode == null ? new Object[0] : new Object[] { topLevelNode };
        }
        if (element instanceof RepositoryNode) {
            return ((RepositoryNode) element).getChildren().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof RepositoryNode ? ((RepositoryNode) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}

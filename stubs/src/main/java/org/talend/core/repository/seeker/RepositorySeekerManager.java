// Stand-in for the host's finder of repository nodes: searches the repository tree of the current project for the
// node of an item id.
package org.talend.core.repository.seeker;

import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;

public final class RepositorySeekerManager {

    private static final RepositorySeekerManager INSTANCE = new RepositorySeekerManager();

    private RepositorySeekerManager() {
    }

    public static RepositorySeekerManager getInstance() {
        return INSTANCE;
    }

    /** The node of the item with that id in the repository tree, or null. */
    public IRepositoryNode searchRepoViewNode(String id) {
        if (id == null) {
            return null;
        }
        ProjectRepositoryNode root = ProjectRepositoryNode.getInstance();
        root.initialize();
        return search(root, id);
    }

    private IRepositoryNode search(IRepositoryNode node, String id) {
        if (node.getObject() != null && id.equals(node.getObject().getId())) {
            return node;
        }
        for (IRepositoryNode child : node.getChildren()) {
            IRepositoryNode found = search(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

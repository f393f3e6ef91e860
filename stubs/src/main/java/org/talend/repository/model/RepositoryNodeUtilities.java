// Stand-in for the host's repository node helpers, as far as the parts call them.
package org.talend.repository.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.repository.model.IRepositoryNode.ENodeType;

public final class RepositoryNodeUtilities {

    private RepositoryNodeUtilities() {
    }

    /**
     * The folder path of the node under its type's root folder: a folder's own path, the path of an item's folder,
     * the empty path for the root folder (or no node).
     */
    public static IPath getPath(RepositoryNode node) {
        if (node == null) {
            return Path.EMPTY;
        }
        if (node.getType() == ENodeType.REPOSITORY_ELEMENT) {
            if (node.getObject() != null && node.getObject().getPath() != null) {
                return new Path(node.getObject().getPath());
            }
            return getPath(node.getParent());
        }
        if (node.getType() == ENodeType.SIMPLE_FOLDER) {
            return getPath(node.getParent()).append(node.getLabel());
        }
        return Path.EMPTY;
    }

    /** The node above the node of the object in the repository tree, or null. */
    public static RepositoryNode getParentRepositoryNodeFromSelection(org.talend.core.model.repository.IRepositoryViewObject object) {
        IRepositoryNode node = object.getRepositoryNode();
        return node == null ? null : (RepositoryNode) node.getParent();
    }
}

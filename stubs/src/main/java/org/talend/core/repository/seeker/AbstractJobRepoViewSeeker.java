// Stand-in for the host's finder of an item's node in the repository tree: it looks under the top nodes of its
// validation types for the node of the item id.
package org.talend.core.repository.seeker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractJobRepoViewSeeker {

    /** The types whose top nodes are expanded before searching. */
    protected List<ERepositoryObjectType> getPreExpandTypes() {
        return new ArrayList<ERepositoryObjectType>(Arrays.asList(ERepositoryObjectType.PROCESS));
    }

    /** The types whose items this seeker finds. */
    protected List<ERepositoryObjectType> getValidationTypes() {
        return new ArrayList<ERepositoryObjectType>(Arrays.asList(ERepositoryObjectType.PROCESS));
    }

    /** The node of the item with that id under the project's top nodes of the validation types, or null. */
    public IRepositoryNode searchNode(ProjectRepositoryNode projectNode, String itemId) {
        for (ERepositoryObjectType type : getValidationTypes()) {
            RepositoryNode top = projectNode.getRootRepositoryNode(type);
            IRepositoryNode found = top == null ? null : search(top, itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static IRepositoryNode search(IRepositoryNode node, String itemId) {
        if (node.getObject() != null && itemId.equals(node.getObject().getId())) {
            return node;
        }
        for (IRepositoryNode child : node.getChildren()) {
            IRepositoryNode found = search(child, itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

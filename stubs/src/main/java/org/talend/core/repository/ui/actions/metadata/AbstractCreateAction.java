// Stand-in for the host's base of the "create metadata" repository actions: finds the system folder of a type,
// where the new item goes by default.
package org.talend.core.repository.ui.actions.metadata;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public abstract class AbstractCreateAction extends AContextualAction {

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

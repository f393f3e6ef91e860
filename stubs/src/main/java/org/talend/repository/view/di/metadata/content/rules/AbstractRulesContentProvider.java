// Stand-in for the host's repository-tree content of a rules metadata type: the type's top node shown under the
// Rules node of its project; the subclass names the top node.
package org.talend.repository.view.di.metadata.content.rules;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.viewer.content.SubEmptyTopNodeContentProvider;

public abstract class AbstractRulesContentProvider extends SubEmptyTopNodeContentProvider {

    /** The top folder of the rules, where the rules types show their own top nodes. */
    @Override
    protected boolean isRootNodeType(Object element) {
        return element instanceof RepositoryNode && ((RepositoryNode) element).getType() == ENodeType.SYSTEM_FOLDER
                && ERepositoryObjectType.METADATA_FILE_RULES.equals(((RepositoryNode) element).getContentType());
    }

    @Override
    protected ProjectRepositoryNode getProjectRepositoryNode(RepositoryNode element) {
        return element.getRoot() instanceof ProjectRepositoryNode ? (ProjectRepositoryNode) element.getRoot()
                : ProjectRepositoryNode.getInstance();
    }
}

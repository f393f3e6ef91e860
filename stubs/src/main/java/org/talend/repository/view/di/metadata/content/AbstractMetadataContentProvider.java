// Stand-in for the host's repository-tree content of a metadata type: the type's top node shown under the
// Metadata node of its project; the subclass names the top node.
package org.talend.repository.view.di.metadata.content;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.viewer.content.SubEmptyTopNodeContentProvider;

public abstract class AbstractMetadataContentProvider extends SubEmptyTopNodeContentProvider {

    @Override
    protected boolean isRootNodeType(Object element) {
        return element instanceof RepositoryNode && ((RepositoryNode) element).getParent() instanceof ProjectRepositoryNode
                && ERepositoryObjectType.METADATA.equals(((RepositoryNode) element).getContentType());
    }

    @Override
    protected ProjectRepositoryNode getProjectRepositoryNode(RepositoryNode element) {
        return element.getRoot() instanceof ProjectRepositoryNode ? (ProjectRepositoryNode) element.getRoot()
                : ProjectRepositoryNode.getInstance();
    }
}

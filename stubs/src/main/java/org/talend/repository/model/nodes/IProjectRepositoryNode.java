// Stand-in for the host's root node of a project in the repository tree.
package org.talend.repository.model.nodes;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public interface IProjectRepositoryNode extends IRepositoryNode {

    /** The top node of the given type in the project, or null. */
    RepositoryNode getRootRepositoryNode(ERepositoryObjectType type);
}

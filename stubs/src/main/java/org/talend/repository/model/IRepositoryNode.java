// Stand-in for the host's repository tree node.
package org.talend.repository.model;

import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * Declares the tree node that RepositoryNode implements, with node kinds and property keys.
 */
public interface IRepositoryNode {

    enum ENodeType {
        SYSTEM_FOLDER,
        STABLE_SYSTEM_FOLDER,
        SIMPLE_FOLDER,
        REPOSITORY_ELEMENT,
        REFERENCED_PROJECT
    }

    enum EProperties {
        LABEL,
        CONTENT_TYPE
    }

    String getId();

    String getLabel();

    ENodeType getType();

    IRepositoryViewObject getObject();

    ERepositoryObjectType getObjectType();

    ERepositoryObjectType getContentType();

    RepositoryNode getParent();

    List<IRepositoryNode> getChildren();

    IRepositoryNode getRoot();

    Object getProperties(EProperties key);
}

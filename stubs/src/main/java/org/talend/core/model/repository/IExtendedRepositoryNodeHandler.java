// Stand-in for the host's handler of extra repository nodes (nodes that are no item of the usual repository
// objects): the parts declare them on org.talend.core.repository.repository_content (element
// "extendedNodeHandler", attribute "class").
package org.talend.core.model.repository;

import java.util.List;

import org.talend.core.model.properties.Property;

public interface IExtendedRepositoryNodeHandler {

    /** The property of the node's object, or null when the handler does not know it. */
    Property getProperty(Object node);

    /** The type of the node's object, or null when the handler does not know it. */
    ERepositoryObjectType getObjectType(Object node);

    /** The nodes of the object and of what it depends on. */
    List getRepositoryNodeAndDependencies(Object object);

    /** The parent node, or null when the handler does not know it. */
    Object getParent(Object node);
}

// Stand-in for the host's filter of the components offered when a repository item is dropped on a job: a filter
// may add components (valid) or take some away (except); by default it does neither.
package org.talend.core.repository;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public class DefaultRepositoryComponentDndFilter {

    /** The repository type value the dropped item gives its component: the type's name by default. */
    public String getRepositoryType(Item item, ERepositoryObjectType type) {
        return type == null ? null : type.getType();
    }

    /** Whether the component is taken away from those offered for the item. */
    public boolean except(Item item, ERepositoryObjectType type, RepositoryNode selectedNode, IComponent component,
            String repositoryType) {
        return false;
    }

    /** Whether the component is offered for the item besides those of the drag-and-drop handlers. */
    public boolean valid(Item item, ERepositoryObjectType type, RepositoryNode selectedNode, IComponent component,
            String repositoryType) {
        return false;
    }
}

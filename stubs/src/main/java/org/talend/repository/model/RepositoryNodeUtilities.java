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

    /**
     * Adds to the list the objects (last versions) the item depends on, from its relations: with their own
     * dependencies when recursive; built-in items only when asked.
     */
    public static void checkItemDependencies(org.talend.core.model.properties.Item item,
            java.util.List<org.talend.core.model.repository.IRepositoryViewObject> repositoryObjects, boolean includeSystemItems,
            boolean recursive) {
        if (item == null) {
            return;
        }
        org.talend.core.repository.model.ProxyRepositoryFactory factory = org.talend.core.repository.model.ProxyRepositoryFactory
                .getInstance();
        for (org.talend.core.model.relationship.Relation relation : org.talend.core.model.relationship.RelationshipItemBuilder
                .getInstance().getItemRelations(item)) {
            try {
                org.talend.core.model.repository.IRepositoryViewObject object = factory.getLastVersion(relation.getId());
                if (object == null || repositoryObjects.stream().anyMatch(o -> o.getId().equals(object.getId()))) {
                    continue;
                }
                org.talend.core.model.properties.Item dependency = object.getProperty().getItem();
                if (!includeSystemItems && dependency instanceof org.talend.core.model.properties.RoutineItem
                        && ((org.talend.core.model.properties.RoutineItem) dependency).isBuiltIn()) {
                    continue;
                }
                repositoryObjects.add(object);
                if (recursive) {
                    checkItemDependencies(dependency, repositoryObjects, includeSystemItems, recursive);
                }
            } catch (org.talend.commons.exception.PersistenceException e) {
                org.talend.commons.exception.ExceptionHandler.process(e);
            }
        }
    }

    /** The node of the object in the repository tree of the current project, or null. */
    public static RepositoryNode getRepositoryNode(org.talend.core.model.repository.IRepositoryViewObject object,
            org.eclipse.core.runtime.IProgressMonitor monitor) {
        return object == null ? null : getRepositoryNode(object.getId());
    }

    /** The node of the item with that id in the repository tree of the current project, or null. */
    public static RepositoryNode getRepositoryNode(String id) {
        return getRepositoryNode(id, true);
    }

    /** The node of the item with that id in the repository tree, or null (the tree is read either way). */
    public static RepositoryNode getRepositoryNode(String id, boolean expand) {
        return (RepositoryNode) org.talend.core.repository.seeker.RepositorySeekerManager.getInstance().searchRepoViewNode(id);
    }
}

// Stand-in for the host's repository tree node: a folder or an item of the logged-on project.
package org.talend.repository.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * Keeps a node's object, parent, kind, children and property map. The constructor links the object
 * back to this node. The label and the content type are read from the properties first, then fall
 * back to the object's label and to the nearest parent's content type. A path is built from the
 * labels of folders, stopping at a system folder.
 */
public class RepositoryNode implements IRepositoryNode {

    private final String id;

    private IRepositoryViewObject object;

    private RepositoryNode parent;

    private ENodeType type;

    private final List<IRepositoryNode> children = new ArrayList<>();

    private final Map<EProperties, Object> properties = new EnumMap<>(EProperties.class);

    private boolean initialized;

    public RepositoryNode(IRepositoryViewObject object, RepositoryNode parent, ENodeType type) {
        this.object = object;
        this.parent = parent;
        this.type = type;
        this.id = object == null ? null : object.getId();
        if (object != null) {
            object.setRepositoryNode(this);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        Object label = properties.get(EProperties.LABEL);
        if (label != null) {
            return label.toString();
        }
        return object == null ? null : object.getLabel();
    }

    @Override
    public ENodeType getType() {
        return type;
    }

    public void setType(ENodeType type) {
        this.type = type;
    }

    @Override
    public IRepositoryViewObject getObject() {
        return object;
    }

    public void setObject(IRepositoryViewObject object) {
        this.object = object;
    }

    /** The type of the node's item, else the content type of its folder. */
    @Override
    public ERepositoryObjectType getObjectType() {
        if (object != null && type == ENodeType.REPOSITORY_ELEMENT) {
            return object.getRepositoryObjectType();
        }
        return getContentType();
    }

    /** The content type of this node or of the nearest parent that has one. */
    @Override
    public ERepositoryObjectType getContentType() {
        Object contentType = properties.get(EProperties.CONTENT_TYPE);
        if (contentType != null) {
            return (ERepositoryObjectType) contentType;
        }
        return parent == null ? null : parent.getContentType();
    }

    @Override
    public RepositoryNode getParent() {
        return parent;
    }

    public void setParent(RepositoryNode parent) {
        this.parent = parent;
    }

    @Override
    public List<IRepositoryNode> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public IRepositoryNode getRoot() {
        RepositoryNode node = this;
        while (node.getParent() != null) {
            node = node.getParent();
        }
        return node;
    }

    @Override
    public Object getProperties(EProperties key) {
        return properties.get(key);
    }

    public void setProperties(EProperties key, Object value) {
        properties.put(key, value);
    }

    public boolean isBin() {
        return false;
    }

    /** The folder path of the node below its type's root folder ("" for the root). */
    public String getRepositoryPath() {
        if (parent == null || type == ENodeType.SYSTEM_FOLDER || type == ENodeType.STABLE_SYSTEM_FOLDER) {
            return ""; //$NON-NLS-1$
        }
        String parentPath = parent.getRepositoryPath();
        String label = getLabel();
        if (type == ENodeType.REPOSITORY_ELEMENT) {
            return parentPath;
        }
        return parentPath.isEmpty() ? label : parentPath + "/" + label; //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return getLabel();
    }
}

/*
 * Tree node that describes one repository change for a change view: the object's type, name,
 * version, path, full path and the kind of change taken from EContentType. Nodes form a tree
 * through parent and children, but the two links are independent: addChild and addChildren only
 * append to this node's list and never set the child's parent, so callers must also call
 * setParent. Every field starts null except the children list.
 */
package org.talend.repository.remoteprovider.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.remoteprovider.i18n.Messages;

public class ChangeViewModel {

    /**
     * Kinds of change. Each constant's display name is resolved from the message bundle once, when
     * the enum class is initialized, so it keeps the text of the locale active at that time.
     */
    public static enum EContentType {
        
        conflict(Messages.getString("ChangeViewModel_conflict")), //$NON-NLS-1$
        modified(Messages.getString("ChangeViewModel_modified")), //$NON-NLS-1$
        deleted(Messages.getString("ChangeViewModel_deleted")), //$NON-NLS-1$
        added(Messages.getString("ChangeViewModel_added")), //$NON-NLS-1$
        locked(Messages.getString("ChangeViewModel_locked")); //$NON-NLS-1$
        private String displayName;
        
        private EContentType(String displayName) {
            this.displayName = displayName;
        }
        
        /**
         * Getter for displayName.
         * @return the displayName
         */
        public String getDisplayName() {
            return this.displayName;
        }
        
    }

    public static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Shared zero-length array; being empty, it can be handed out repeatedly without copying.
     */
    public static final ChangeViewModel[] EMPTY_ARRAY = new ChangeViewModel[0];

    private ERepositoryObjectType type;

    private String name;

    private String version;

    private String path;

    private String fullPath;// for DeletedVersionModel, here is project path, for file, here is version string.

    private EContentType content;

    private ChangeViewModel parent;

    /**
     * Created eagerly so getChildren never returns null; the live list is returned, so changes
     * made through it alter this node.
     */
    private List<ChangeViewModel> children = new ArrayList<ChangeViewModel>();

    public ERepositoryObjectType getType() {
        return this.type;
    }

    public void setType(ERepositoryObjectType type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFullPath() {
        return this.fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public ChangeViewModel getParent() {
        return parent;
    }

    public void setParent(ChangeViewModel parent) {
        this.parent = parent;
    }

    public List<ChangeViewModel> getChildren() {
        return children;
    }

    public void addChild(ChangeViewModel child) {
        this.children.add(child);
    }

    /**
     * Appends in the given order and keeps duplicates; a null list throws NullPointerException.
     */
    public void addChildren(List<ChangeViewModel> children) {
        this.children.addAll(children);
    }

    public EContentType getContent() {
        return this.content;
    }

    public void setContent(EContentType content) {
        this.content = content;
    }

}

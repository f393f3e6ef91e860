package org.talend.repository.gitmerge.ui.items.ui;

import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;

/**
 * A folder of the conflict tree: it holds other nodes and has no conflict of its own.
 */
public class ConflictFolderNode extends AbstractConflictUIItem {

    private Integer category;

    private Boolean isVisibleWithChildren;

    @Override
    public void addIndex() throws Exception {
        // a folder has no file of its own
    }

    @Override
    public void markAsResolved(ConflictStatus conflictStatus) throws Exception {
        // a folder has no conflict of its own
    }

    @Override
    public int getCategory() {
        return category == null ? getBaseCategory() : category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** Set for the nodes shown even when nothing under them is visible (the recycle bin folders). */
    public void setIsVisibleWithChildren(Boolean isVisibleWithChildren) {
        this.isVisibleWithChildren = isVisibleWithChildren;
    }

    @Override
    public boolean isVisibleWithChildren() {
        if (isVisibleWithChildren != null) {
            return isVisibleWithChildren;
        }
        return super.isVisibleWithChildren();
    }

    /** Moves this node under the target and answers the parent it left. */
    @Override
    public AbstractConflictUIItem moveTo(AbstractConflictUIItem target) {
        AbstractConflictUIItem oldParent = getParent();
        if (oldParent != null) {
            oldParent.getChildren().remove(this);
        }
        if (target != null) {
            target.addChild(this);
        }
        setParent(target);
        return oldParent;
    }
}

// Stand-in for the host's node of the Recent view: a category ("Recent", a month, a year) or an item opened then.
package org.talend.core.repository.model;

import java.util.Date;

import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.RepositoryNode;

public class RecentRepositoryNode extends RepositoryNode {

    private final boolean categoryNode;

    private final long modifyDate;

    /** A category node with that label. */
    public RecentRepositoryNode(String label, RepositoryNode parent) {
        super(null, parent, ENodeType.SYSTEM_FOLDER);
        setProperties(EProperties.LABEL, label);
        this.categoryNode = true;
        this.modifyDate = 0;
    }

    /** An item node; its date is the item's modification date. */
    public RecentRepositoryNode(IRepositoryViewObject object, RepositoryNode parent) {
        super(object, parent, ENodeType.REPOSITORY_ELEMENT);
        this.categoryNode = false;
        Date date = object.getModificationDate();
        this.modifyDate = date == null ? 0 : date.getTime();
    }

    public boolean isCategoryNode() {
        return categoryNode;
    }

    public long getModifyDate() {
        return modifyDate;
    }
}

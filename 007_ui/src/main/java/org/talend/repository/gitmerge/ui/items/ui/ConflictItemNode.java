package org.talend.repository.gitmerge.ui.items.ui;

import org.talend.repository.gitmerge.enums.ConflictStatus;

/**
 * The node of one conflict item in the conflict tree; the items that hang under it (the sub-items of a cluster, the
 * test cases of a job) are its children.
 */
public class ConflictItemNode extends ConflictFolderNode {

    @Override
    public void addIndex() throws Exception {
        getConflictItem().addIndex();
    }

    @Override
    public void markAsResolved(ConflictStatus conflictStatus) throws Exception {
        getConflictItem().markAsResolved(conflictStatus);
    }

    @Override
    public boolean isItemNode() {
        return true;
    }

    @Override
    public int getBaseCategory() {
        return 10;
    }
}

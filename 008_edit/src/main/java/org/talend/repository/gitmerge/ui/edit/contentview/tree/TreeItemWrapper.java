package org.talend.repository.gitmerge.ui.edit.contentview.tree;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree row seen through the members the painting of the merge viewer needs.
 */
public class TreeItemWrapper {

    private final TreeItem item;

    private TreeItemWrapper(TreeItem item) {
        this.item = item;
    }

    /** The wrapper of a tree row; null for another kind of item. */
    public static TreeItemWrapper create(Item item) {
        return item instanceof TreeItem ? new TreeItemWrapper((TreeItem) item) : null;
    }

    public Object getData() {
        return item.getData();
    }

    public Rectangle getBounds() {
        return item.getBounds();
    }

    public Rectangle getBounds(int columnIndex) {
        return item.getBounds(columnIndex);
    }

    public Rectangle getImageBounds(int columnIndex) {
        return item.getImageBounds(columnIndex);
    }

    public Tree getParent() {
        return item.getParent();
    }

    /** The parent row, or null for a top row. */
    public TreeItemWrapper getParentItem() {
        TreeItem parent = item.getParentItem();
        return parent == null ? null : new TreeItemWrapper(parent);
    }
}

/*
 * Models one node of a tree of merge-conflict entries for display, wrapping an
 * AbstractConflictItem and passing status, adviser and version queries through to it. Each node
 * keeps its parent and child list, and nodes are sorted by display label. Several derived values
 * (compare ability, self-version editability, recycle status, view path) are worked out on first
 * request and cached in fields, and their setters override or reset the cache. Subclasses supply
 * indexing, resolution marking, category, node moving and whether the node is an item node, which
 * the visibility walk relies on.
 */
package org.talend.repository.gitmerge.items;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.enums.RecycleStatus;

public abstract class AbstractConflictUIItem implements Comparable<AbstractConflictUIItem> {

    private Image icon;

    /**
     * Kept linked both ways: setConflictItem also points the wrapped item back at this node.
     */
    protected AbstractConflictItem conflictItem;

    protected AbstractConflictUIItem parent;

    /**
     * Starts as an empty list; setChildren may replace it, and hasChildren treats a null list the
     * same as an empty one.
     */
    protected List<AbstractConflictUIItem> children = new LinkedList<AbstractConflictUIItem>();

    private String displayLabel;

    /**
     * Null means not yet computed; canCompare fills it on first call and setCanCompare overrides
     * or resets it.
     */
    private Boolean canCompare;

    private Boolean canEditSelfVersion;

    /**
     * Null means no explicit choice, so isVisible falls back to the system-item rule.
     */
    private Boolean isVisible;

    /**
     * Cached by getViewPath on first call and not recomputed if the parent or label changes later,
     * unless set again.
     */
    private String viewPath;

    private RecycleStatus recycleStatus;

    public AbstractConflictUIItem() {
    }

    public boolean hasChildren() {
        List<AbstractConflictUIItem> myChildren = getChildren();
        if (myChildren == null || myChildren.isEmpty()) {
            return false;
        }
        return true;
    }

    public List<AbstractConflictUIItem> getChildren() {
        return this.children;
    }

    public void setChildren(List<AbstractConflictUIItem> children) {
        this.children = children;
    }

    public void addChild(AbstractConflictUIItem child) {
        children.add(child);
    }

    public AbstractConflictUIItem getParent() {
        return this.parent;
    }

    public void setParent(AbstractConflictUIItem parent) {
        this.parent = parent;
    }

    public String getDisplayLabel() {
        return this.displayLabel;
    }

    public void setDisplayLabel(String labelName) {
        this.displayLabel = labelName;
    }

    public AbstractConflictItem getConflictItem() {
        return conflictItem;
    }

    /**
     * Clears the old item's back-reference before attaching the new one, so an item displaced from
     * this node no longer points here.
     */
    public void setConflictItem(AbstractConflictItem conflictItem) {
        if (this.conflictItem != null) {
            this.conflictItem.setConflictUIItem(null);
        }
        this.conflictItem = conflictItem;
        if (this.conflictItem != null) {
            this.conflictItem.setConflictUIItem(this);
        }
    }

    public AbstractConflictItemResolveAdviser getConflictResolveAdviser() {
        if (conflictItem != null) {
            return conflictItem.getConflictResolveAdviser();
        }
        return null;
    }

    public void setConflictResolveAdviser(AbstractConflictItemResolveAdviser conflictResolveAdviser) {
        if (conflictItem != null) {
            conflictItem.setConflictResolveAdviser(conflictResolveAdviser);
        }
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public ConflictStatus getConflictStatus() {
        if (conflictItem != null) {
            return conflictItem.getConflictStatus();
        }
        return null;
    }

    public void setConflictStatus(ConflictStatus conflictStatus) {
        if (conflictItem != null) {
            conflictItem.setConflictStatus(conflictStatus);
        }
    }

    /**
     * A node with no wrapped item counts as resolved.
     */
    public boolean isConflictResolved() {
        if (conflictItem != null) {
            return conflictItem.isConflictReolved();
        }
        return true;
    }

    public ERepositoryObjectType getRepObjType() {
        if (conflictItem != null) {
            return conflictItem.getRepositoryObjectType();
        }
        return null;
    }

    /**
     * Orders by display label; a null label here sorts first, a null argument or a null label on
     * the other side sorts after this one, e.g. "a" against "b" gives a negative result.
     */
    @Override
    public int compareTo(AbstractConflictUIItem o) {
        String label = getDisplayLabel();
        if (label == null) {
            return -1;
        }
        if (o == null) {
            return 1;
        }
        String label2 = o.getDisplayLabel();
        if (label2 == null) {
            return 1;
        }
        return label.compareTo(label2);
    }

    public abstract void addIndex() throws Exception;

    public void markAsResolved() throws Exception {
        markAsResolved(ConflictStatus.MERGED);
    }

    public abstract void markAsResolved(ConflictStatus conflictStatus) throws Exception;

    /**
     * Asks the wrapped item's project conflict manager once and caches the answer, so it needs a
     * wrapped item unless a value was set first.
     */
    public Boolean canEditSelfVersion() {
        if (canEditSelfVersion != null) {
            return canEditSelfVersion;
        }
        canEditSelfVersion = conflictItem.getProjectConflictManager().isSelfVersionEditable();
        return canEditSelfVersion;
    }

    public void setCanEditSelfVersion(Boolean canEditSelfVersion) {
        this.canEditSelfVersion = canEditSelfVersion;
    }

    /**
     * Decides in order: explicit or cached value, then file status rules, then the adviser, then
     * false. For example CONFLICTING with DELETED_BY_US yields false at once, while CONFLICTING
     * with BOTH_MODIFIED or a MODIFIED status leaves the choice to the adviser. The result is
     * cached, so the adviser is asked at most once until setCanCompare resets it.
     */
    public boolean canCompare() {
        if (canCompare != null) {
            return canCompare.booleanValue();
        }
        if (conflictItem != null) {
            CommitFileStatus commitFileStatus = conflictItem.getCommitFileStatus();
            if (CommitFileStatus.CONFLICTING == commitFileStatus) {
                ConflictType conflictType = conflictItem.getConflictType();
                if (conflictType != null) {
                    switch (conflictType) {
                    case BOTH_DELETED:
                    case DELETED_BY_THEM:
                    case DELETED_BY_US:
                        canCompare = Boolean.FALSE;
                        break;
                    default:
                    }
                }
            } else {
                switch (commitFileStatus) {
                case MISSING:
                case MISSING_AND_CHANGED:
                case UNTRACKED:
                case ADDED:
                case CONFLICTING:
                case REMOVED:
                    canCompare = Boolean.FALSE;
                    break;
                default:
                }
            }
        }
        // Only reached when the status rules did not already rule comparison out.
        if (canCompare == null && getConflictResolveAdviser() != null) {
            canCompare = getConflictResolveAdviser().canCompare(this);
        }
        if (canCompare == null) {
            canCompare = Boolean.FALSE;
        }
        return canCompare;
    }

    public ITalendCompareEditorInput openConflictEditor() throws Exception {
        ITalendCompareEditorInput editorInput = null;
        if (getConflictResolveAdviser() != null) {
            editorInput = getConflictResolveAdviser().openConflictEditor(this);
        }
        return editorInput;
    }

    public void afterConflictResolved() throws Exception {
        if (conflictItem != null && getConflictResolveAdviser() != null) {
            getConflictResolveAdviser().afterConflictResolved(conflictItem);
        }
    }

    public void setCanCompare(Boolean canCompare) {
        this.canCompare = canCompare;
    }

    public abstract int getCategory();

    /**
     * Fixed value of 1, independent of getCategory.
     */
    public int getBaseCategory() {
        return 1;
    }

    /**
     * An explicit flag wins; otherwise only nodes wrapping a system item are hidden.
     */
    public boolean isVisible() {
        if (isVisible == null) {
            if (conflictItem != null && conflictItem.isSystemItem()) {
                return false;
            }
            return true;
        }
        return isVisible;
    }

    public void setVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isItemNode() {
        return false;
    }

    /**
     * Recursive: a node shows if any descendant shows, and otherwise only item nodes fall back to
     * their own visibility, so a non-item node with no visible descendants is hidden.
     */
    public boolean isVisibleWithChildren() {
        List<AbstractConflictUIItem> iChildren = getChildren();
        if (iChildren != null && !iChildren.isEmpty()) {
            for (AbstractConflictUIItem uiItem : iChildren) {
                if (uiItem.isVisibleWithChildren()) {
                    return true;
                }
            }
        }
        if (isItemNode()) {
            return isVisible();
        }
        return false;
    }

    public abstract AbstractConflictUIItem moveTo(AbstractConflictUIItem target);

    /**
     * Cached lazily from the wrapped item; a null result is not cached, so the item is asked again
     * on the next call.
     */
    public RecycleStatus getRecycleStatus() {
        if (recycleStatus != null) {
            return recycleStatus;
        }
        @SuppressWarnings("rawtypes")
        AbstractConflictItem iItem = getConflictItem();
        if (iItem != null) {
            recycleStatus = iItem.getRecycleStatus();
        }
        return recycleStatus;
    }

    public void setRecycleStatus(RecycleStatus recycleStatus) {
        this.recycleStatus = recycleStatus;
    }

    public void refreshLocalVersion() throws Exception {
        if (conflictItem != null) {
            conflictItem.refreshLocalVersion();
        }
    }

    /**
     * Builds the path by prefixing the parent's path, e.g. root "A" gives "/A" and its child "B"
     * gives "/A/B"; a null label appears as "null".
     */
    public String getViewPath() {
        if (viewPath != null) {
            return viewPath;
        }
        String parentPath = "";
        AbstractConflictUIItem parentUIItem = getParent();
        if (parentUIItem != null) {
            parentPath = parentUIItem.getViewPath();
        }
        viewPath = parentPath + "/" + this.getDisplayLabel();
        return viewPath;
    }

    /**
     * Joins the label and the other side's version name with " <> "; needs a wrapped item.
     */
    public String getEditorTitle() {
        return this.getDisplayLabel() + " <> " + this.getConflictItem().getTheirVersionName();
    }

}

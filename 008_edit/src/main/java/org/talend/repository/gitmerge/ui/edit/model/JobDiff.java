package org.talend.repository.gitmerge.ui.edit.model;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

/**
 * A node of the job compare tree: the local (left) and remote (right) elements of one difference, with the
 * differences found under it as children. A new node is a change; the comparator marks additions and deletions.
 */
public class JobDiff extends DiffNode {

    public JobDiff(LinkedDiffElement left, LinkedDiffElement right) {
        super(null, Differencer.CHANGE, null, left, right);
    }

    @Override
    public LinkedDiffElement getLeft() {
        return (LinkedDiffElement) super.getLeft();
    }

    @Override
    public LinkedDiffElement getRight() {
        return (LinkedDiffElement) super.getRight();
    }

    @Override
    public JobDiff getParent() {
        IDiffContainer parent = super.getParent();
        return parent instanceof JobDiff ? (JobDiff) parent : null;
    }

    /**
     * Removes the child and takes its elements out of the element tree too, so the tree can be built again without
     * the old elements.
     */
    @Override
    public void remove(IDiffElement child) {
        super.remove(child);
        if (child instanceof JobDiff) {
            detach(((JobDiff) child).getLeft());
            detach(((JobDiff) child).getRight());
        }
    }

    private static void detach(LinkedDiffElement element) {
        if (element != null && element.getParent() != null) {
            element.getParent().removeChild(element);
        }
    }

    public CompareType getCompareType() {
        LinkedDiffElement element = getLeft() != null ? getLeft() : getRight();
        return element == null ? null : element.getCompareType();
    }

    public CompareType getStepType() {
        LinkedDiffElement element = getLeft() != null ? getLeft() : getRight();
        return element == null ? null : element.getStepType();
    }

    /** The designers show the root, the design unit and the design step; the property trees show the rest. */
    public CompareType.ContentViewType getViewType() {
        CompareType type = getCompareType();
        if (getStepType() == CompareType.DESIGN_STEP || type == CompareType.COMPARE_ROOT || type == CompareType.JOB_DESIGN_UNIT
                || type == CompareType.DESIGN_STEP) {
            return CompareType.ContentViewType.GRAPHICAL;
        }
        return CompareType.ContentViewType.PROPERTIES;
    }

    public JobDiff getRootDiff() {
        JobDiff root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** The job design unit of the tree: the child of the root of that type, or null. */
    public JobDiff getJobDesignUnit() {
        for (IDiffElement child : getRootDiff().getChildren()) {
            if (child instanceof JobDiff && ((JobDiff) child).getCompareType() == CompareType.JOB_DESIGN_UNIT) {
                return (JobDiff) child;
            }
        }
        return null;
    }

    /** Marks both elements, and every difference under this one, resolved or not. */
    public void setConflictResolved(boolean resolved) {
        if (getLeft() != null) {
            getLeft().setConflictResolved(resolved);
        }
        if (getRight() != null) {
            getRight().setConflictResolved(resolved);
        }
        for (IDiffElement child : getChildren()) {
            if (child instanceof JobDiff) {
                ((JobDiff) child).setConflictResolved(resolved);
            }
        }
    }

    /** Resolved when its element is, and every difference under it is. */
    public boolean isConflictResolved() {
        LinkedDiffElement element = getLeft() != null ? getLeft() : getRight();
        if (element != null && !element.isConflictResolved()) {
            return false;
        }
        for (IDiffElement child : getChildren()) {
            if (child instanceof JobDiff && !((JobDiff) child).isConflictResolved()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Image getImage() {
        if (isConflictResolved()) {
            return ImageProvider.getImage(EGitMergeImage.RESOLVED);
        }
        CompareType type = getCompareType();
        return type == null ? null : ImageProvider.getImage(type.getImage());
    }

    /** The names from the design unit down to this node, e.g. "Parameters/Components/tLogRow_1". */
    public String getPath() {
        JobDiff parent = getParent();
        if (parent == null) {
            return getCompareType() == null ? null : getCompareType().getDisplayName();
        }
        String name = getName();
        if (parent.getParent() == null) {
            return name;
        }
        return parent.getPath() + "/" + name; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        LinkedDiffElement element = getLeft() != null && getLeft().getName() != null ? getLeft() : getRight();
        return element == null ? null : element.getName();
    }

    /** Tells the listeners of this node (the viewers showing it) that the difference changed. */
    @Override
    public void fireChange() {
        super.fireChange();
    }

    /** Nodes are the same only when they are the same object: two nodes of one name stand in different places. */
    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getCompareType() + ":" + getName(); //$NON-NLS-1$
    }
}

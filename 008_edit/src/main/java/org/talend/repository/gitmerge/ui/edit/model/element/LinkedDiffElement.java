package org.talend.repository.gitmerge.ui.edit.model.element;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.ITypedElement;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * One side of a compare node: a key (the unique name) that finds the compared model object in the job of its side
 * when asked, so the element follows the changes made to the job. A null key stands for an object the side lacks.
 * An element made with a parent joins the parent's children; the elements of both sides are built in the same order
 * so children pair by index.
 */
public class LinkedDiffElement implements ITypedElement {

    private LinkedDiffElement parent;

    private final List<LinkedDiffElement> children = new ArrayList<LinkedDiffElement>();

    private String uniqueName;

    private final String originalUniqueName;

    private final CompareType compareType;

    private final CompareType stepType;

    private LinkedDiffElement linkedElement;

    private Boolean conflictResolved;

    private boolean showImage = true;

    public LinkedDiffElement(LinkedDiffElement parent, String uniqueName, CompareType compareType) {
        this(parent, uniqueName, compareType, null);
    }

    public LinkedDiffElement(LinkedDiffElement parent, String uniqueName, CompareType compareType, CompareType stepType) {
        this.uniqueName = uniqueName;
        this.originalUniqueName = uniqueName;
        this.compareType = compareType;
        this.stepType = stepType;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    /** The job of this side: the one of the root element. */
    public IProcess2 getProcess() {
        return parent == null ? null : parent.getProcess();
    }

    /** The model object that holds this element's object: by default the parent's object. */
    public Object getElementOwner() {
        return parent == null ? null : parent.getElement();
    }

    /** The compared model object of this side, or null when the side lacks it. */
    public Object getElement() {
        return null;
    }

    /** The value shown and edited for this element. */
    public Object getElementValue() {
        return getElement();
    }

    public void setElementValue(Object value) {
        // a plain element has no value of its own
    }

    public LinkedDiffElement getParent() {
        return parent;
    }

    public LinkedDiffElement[] getChildren() {
        return children.toArray(new LinkedDiffElement[children.size()]);
    }

    /** Moves the child under this element (out of its former parent). */
    public void addChild(LinkedDiffElement child) {
        if (child.parent != null && child.parent != this) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    public void removeChild(LinkedDiffElement child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public int getChildIndex(LinkedDiffElement child) {
        return children.indexOf(child);
    }

    /** The key of the element, whatever the element finds in the job. */
    protected String getKey() {
        return uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /** The key the element was made with. */
    public String getOriginalUniqueName() {
        return originalUniqueName;
    }

    @Override
    public String getName() {
        return getUniqueName();
    }

    @Override
    public Image getImage() {
        return showImage && compareType != null ? ImageProvider.getImage(compareType.getImage()) : null;
    }

    @Override
    public String getType() {
        return compareType == null ? ITypedElement.UNKNOWN_TYPE : compareType.name();
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public CompareType getStepType() {
        return stepType;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    /** The element of the other side. */
    public LinkedDiffElement getLinkedElement() {
        return linkedElement;
    }

    public void setLinkedElement(LinkedDiffElement linkedElement) {
        this.linkedElement = linkedElement;
    }

    /**
     * A leaf is resolved when marked so. An element with children is resolved when all its children are, unless it
     * is marked unresolved itself.
     */
    public boolean isConflictResolved() {
        if (children.isEmpty()) {
            return Boolean.TRUE.equals(conflictResolved);
        }
        if (Boolean.FALSE.equals(conflictResolved)) {
            return false;
        }
        for (LinkedDiffElement child : children) {
            if (!child.isConflictResolved()) {
                return false;
            }
        }
        return true;
    }

    /** Marks the element and every element under it. */
    public void setConflictResolved(boolean conflictResolved) {
        setConflictResolved(conflictResolved, true);
    }

    /** Marks the element, and with withChildren every element under it. */
    public void setConflictResolved(boolean conflictResolved, boolean withChildren) {
        this.conflictResolved = conflictResolved;
        if (withChildren) {
            for (LinkedDiffElement child : children) {
                child.setConflictResolved(conflictResolved, true);
            }
        }
    }

    /** "label: value", the way a property row shows. */
    protected static String labelValue(String label, Object value) {
        return label + ": " + (value == null ? "" : String.valueOf(value)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String toString() {
        return compareType + ":" + getName(); //$NON-NLS-1$
    }
}

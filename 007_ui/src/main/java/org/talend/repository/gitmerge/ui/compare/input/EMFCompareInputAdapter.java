/*
 * Wraps a DiffNode of the three versions behind an EMF adapter, so an ICompareInput can sit in an
 * EMF object's adapter list; every ICompareInput call is forwarded unchanged to that node.
 */
package org.talend.repository.gitmerge.ui.compare.input;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.ICompareInputChangeListener;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.swt.graphics.Image;

/**
 * The three versions of the file an item's comparison is made of, kept on the comparison (as its adapter) for the
 * editor to show the file's text.
 */
public class EMFCompareInputAdapter extends AdapterImpl implements ICompareInput {

    /**
     * Holds the kind, the three elements and the listeners; this class keeps no other state.
     */
    private final DiffNode node;

    public EMFCompareInputAdapter(IDiffContainer parent, int kind, ITypedElement ancestor, ITypedElement left,
            ITypedElement right) {
        // Passing parent makes the node a child of that container, as DiffNode adds itself to a
        // non-null parent.
        node = new DiffNode(parent, kind, ancestor, left, right);
    }

    @Override
    public String getName() {
        return node.getName();
    }

    @Override
    public Image getImage() {
        return node.getImage();
    }

    @Override
    public int getKind() {
        return node.getKind();
    }

    @Override
    public ITypedElement getAncestor() {
        return node.getAncestor();
    }

    @Override
    public ITypedElement getLeft() {
        return node.getLeft();
    }

    @Override
    public ITypedElement getRight() {
        return node.getRight();
    }

    @Override
    public void addCompareInputChangeListener(ICompareInputChangeListener listener) {
        node.addCompareInputChangeListener(listener);
    }

    @Override
    public void removeCompareInputChangeListener(ICompareInputChangeListener listener) {
        node.removeCompareInputChangeListener(listener);
    }

    @Override
    public void copy(boolean leftToRight) {
        // Copies between the node's left and right elements; listeners added through this adapter
        // are registered on the node, so they hear of the change.
        node.copy(leftToRight);
    }
}

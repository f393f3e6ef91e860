// Stand-in for EMF Compare (not served): merges a changed attribute value: the value of one side is set
// on the object of the other.
package org.eclipse.emf.compare.merge;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.ecore.EObject;

public class AttributeChangeMerger extends AbstractMerger {

    @Override
    public boolean isMergerFor(Diff target) {
        return target instanceof AttributeChange;
    }

    @Override
    public void copyLeftToRight(Diff target, Monitor monitor) {
        changeValue((AttributeChange) target, false);
    }

    @Override
    public void copyRightToLeft(Diff target, Monitor monitor) {
        changeValue((AttributeChange) target, true);
    }

    /** Sets the value of the source side on the other side (the left one when rightToLeft). */
    protected void changeValue(AttributeChange diff, boolean rightToLeft) {
        EObject from = rightToLeft ? diff.getMatch().getRight() : diff.getMatch().getLeft();
        EObject to = rightToLeft ? diff.getMatch().getLeft() : diff.getMatch().getRight();
        if (from != null && to != null) {
            to.eSet(diff.getAttribute(), from.eGet(diff.getAttribute()));
        }
    }
}

// Stand-in for EMF Compare (not served): merges an object added or deleted on one side: it is copied into,
// or removed from, the other side.
package org.eclipse.emf.compare.merge;

import java.util.List;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ReferenceChangeMerger extends AbstractMerger {

    @Override
    public boolean isMergerFor(Diff target) {
        return target instanceof ReferenceChange;
    }

    @Override
    public void copyLeftToRight(Diff target, Monitor monitor) {
        merge((ReferenceChange) target, false);
    }

    @Override
    public void copyRightToLeft(Diff target, Monitor monitor) {
        merge((ReferenceChange) target, true);
    }

    /**
     * Acts only on which match sides hold an object and ignores the monitor; EMF Compare's merger
     * also follows the diff's kind, moves and required diffs.
     */
    @SuppressWarnings("unchecked")
    private void merge(ReferenceChange diff, boolean rightToLeft) {
        Match match = diff.getMatch();
        EObject source = rightToLeft ? match.getRight() : match.getLeft();
        EObject target = rightToLeft ? match.getLeft() : match.getRight();
        if (target != null && source == null) {
            EcoreUtil.remove(target);
            return;
        }
        if (source == null || target != null || source.eContainer() == null) {
            return;
        }
        Match containerMatch = match.getComparison() == null ? null : match.getComparison().getMatch(source.eContainer());
        EObject container = containerMatch == null ? null : rightToLeft ? containerMatch.getLeft() : containerMatch.getRight();
        if (container == null) {
            return;
        }
        EObject copy = EcoreUtil.copy(source);
        if (diff.getReference().isMany()) {
            ((List<EObject>) container.eGet(diff.getReference())).add(copy);
        } else {
            container.eSet(diff.getReference(), copy);
        }
        if (rightToLeft) {
            match.setLeft(copy);
        } else {
            match.setRight(copy);
        }
    }
}

// Stand-in for EMF Compare (not served): the objects of the sides (left, right, origin) found to be the same one.
package org.eclipse.emf.compare;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Match extends EObject {

    EObject getLeft();

    void setLeft(EObject value);

    EObject getRight();

    void setRight(EObject value);

    EObject getOrigin();

    void setOrigin(EObject value);

    EList<Match> getSubmatches();

    EList<Diff> getDifferences();

    Comparison getComparison();
}

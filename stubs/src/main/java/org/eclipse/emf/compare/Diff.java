// Stand-in for EMF Compare (not served): a difference found on a match, on the side it came from.
package org.eclipse.emf.compare;

import org.eclipse.emf.ecore.EObject;

public interface Diff extends EObject {

    Match getMatch();

    /** Also adds the difference to the differences of the match. */
    void setMatch(Match match);

    DifferenceKind getKind();

    void setKind(DifferenceKind kind);

    DifferenceSource getSource();

    void setSource(DifferenceSource source);
}

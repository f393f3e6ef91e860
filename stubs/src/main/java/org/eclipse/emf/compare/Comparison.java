// Stand-in for EMF Compare (not served): the result of a comparison, its matches and their differences.
package org.eclipse.emf.compare;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Comparison extends EObject {

    EList<Match> getMatches();

    /** The differences of all the matches. */
    EList<Diff> getDifferences();

    boolean isThreeWay();

    void setThreeWay(boolean threeWay);

    Diagnostic getDiagnostic();

    void setDiagnostic(Diagnostic diagnostic);

    /** The match of an object of any side, or null. */
    Match getMatch(EObject object);
}

// Stand-in for EMF Compare (not served): computes the differences of the matches of a comparison.
package org.eclipse.emf.compare.diff;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;

public interface IDiffEngine {

    void diff(Comparison comparison, Monitor monitor);
}

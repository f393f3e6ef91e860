// Stand-in for EMF Compare (not served): makes the comparison a match engine fills.
package org.eclipse.emf.compare.match;

import org.eclipse.emf.compare.Comparison;

public interface IComparisonFactory {

    Comparison createComparison();
}

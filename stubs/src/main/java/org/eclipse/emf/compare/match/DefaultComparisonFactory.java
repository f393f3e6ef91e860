// Stand-in for EMF Compare (not served): makes empty comparisons.
package org.eclipse.emf.compare.match;

import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;

public class DefaultComparisonFactory implements IComparisonFactory {

    public DefaultComparisonFactory(DefaultEqualityHelperFactory equalityHelperFactory) {
    }

    @Override
    public Comparison createComparison() {
        return CompareFactory.eINSTANCE.createComparison();
    }
}

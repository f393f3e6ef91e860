// Stand-in for EMF Compare (not served): a ranked factory of a match engine (by default, ids).
package org.eclipse.emf.compare.match.impl;

import org.eclipse.emf.compare.match.DefaultComparisonFactory;
import org.eclipse.emf.compare.match.DefaultEqualityHelperFactory;
import org.eclipse.emf.compare.match.DefaultMatchEngine;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProvider;
import org.eclipse.emf.compare.match.eobject.WeightProvider;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.compare.utils.UseIdentifiers;

public class MatchEngineFactoryImpl implements IMatchEngine.Factory {

    protected IMatchEngine matchEngine;

    private int ranking;

    public MatchEngineFactoryImpl() {
        this(UseIdentifiers.WHEN_AVAILABLE, null, null);
    }

    public MatchEngineFactoryImpl(UseIdentifiers useIDs) {
        this(useIDs, null, null);
    }

    public MatchEngineFactoryImpl(UseIdentifiers useIDs, WeightProvider.Descriptor.Registry weightProviderRegistry,
            EqualityHelperExtensionProvider.Descriptor.Registry equalityHelperExtensionProviderRegistry) {
        matchEngine = new DefaultMatchEngine(DefaultMatchEngine.createDefaultEObjectMatcher(useIDs, weightProviderRegistry,
                equalityHelperExtensionProviderRegistry), new DefaultComparisonFactory(new DefaultEqualityHelperFactory()));
    }

    @Override
    public IMatchEngine getMatchEngine() {
        return matchEngine;
    }

    @Override
    public int getRanking() {
        return ranking;
    }

    @Override
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    @Override
    public boolean isMatchEngineFactoryFor(IComparisonScope scope) {
        return true;
    }
}

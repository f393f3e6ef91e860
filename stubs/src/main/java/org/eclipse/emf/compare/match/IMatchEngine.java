// Stand-in for EMF Compare (not served): finds the matches of a scope; factories of engines are ranked in a registry.
package org.eclipse.emf.compare.match;

import java.util.List;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.scope.IComparisonScope;

public interface IMatchEngine {

    Comparison match(IComparisonScope scope, Monitor monitor);

    interface Factory {

        IMatchEngine getMatchEngine();

        int getRanking();

        void setRanking(int ranking);

        boolean isMatchEngineFactoryFor(IComparisonScope scope);

        interface Registry {

            void add(Factory factory);

            /** The factories for the scope, the highest rank first. */
            List<Factory> getMatchEngineFactories(IComparisonScope scope);

            IMatchEngine getHighestRankingMatchEngine(IComparisonScope scope);
        }
    }
}

// Stand-in for EMF Compare (not served): runs a comparison: the match engine of the highest rank for the scope, then the diff engine.
package org.eclipse.emf.compare;

import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.diff.DefaultDiffEngine;
import org.eclipse.emf.compare.diff.DiffBuilder;
import org.eclipse.emf.compare.diff.IDiffEngine;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.eclipse.emf.compare.scope.IComparisonScope;

public final class EMFCompare {

    private final IMatchEngine.Factory.Registry matchEngineFactoryRegistry;

    private final IDiffEngine diffEngine;

    private EMFCompare(IMatchEngine.Factory.Registry matchEngineFactoryRegistry, IDiffEngine diffEngine) {
        this.matchEngineFactoryRegistry = matchEngineFactoryRegistry;
        this.diffEngine = diffEngine;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Comparison compare(IComparisonScope scope) {
        return compare(scope, new BasicMonitor());
    }

    /**
     * Only matching and differencing run. EMF Compare also runs its requirement, equivalence and
     * conflict engines and the post-processors after the diff step, so those results are never
     * computed on a comparison returned here.
     */
    public Comparison compare(IComparisonScope scope, Monitor monitor) {
        Comparison comparison = matchEngineFactoryRegistry.getHighestRankingMatchEngine(scope).match(scope, monitor);
        diffEngine.diff(comparison, monitor);
        return comparison;
    }

    public static class Builder {

        private IMatchEngine.Factory.Registry matchEngineFactoryRegistry;

        private IDiffEngine diffEngine;

        public Builder setMatchEngineFactoryRegistry(IMatchEngine.Factory.Registry registry) {
            this.matchEngineFactoryRegistry = registry;
            return this;
        }

        public Builder setDiffEngine(IDiffEngine engine) {
            this.diffEngine = engine;
            return this;
        }

        /** Post-processing is not done by this stand-in. */
        public Builder setPostProcessorRegistry(IPostProcessor.Descriptor.Registry<?> registry) {
            return this;
        }

        public EMFCompare build() {
            return new EMFCompare(matchEngineFactoryRegistry == null ? EMFCompareRCPPlugin.getDefault()
                    .getMatchEngineFactoryRegistry() : matchEngineFactoryRegistry,
                    diffEngine == null ? new DefaultDiffEngine(new DiffBuilder()) : diffEngine);
        }
    }
}

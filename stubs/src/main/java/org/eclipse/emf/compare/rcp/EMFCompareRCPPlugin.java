// Stand-in for EMF Compare (not served): the shared registries of match engine factories and mergers.
package org.eclipse.emf.compare.rcp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.match.impl.MatchEngineFactoryImpl;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.merge.MergerRegistryImpl;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.scope.IComparisonScope;

public class EMFCompareRCPPlugin {

    private static final EMFCompareRCPPlugin DEFAULT = new EMFCompareRCPPlugin();

    private final IMatchEngine.Factory.Registry matchEngineFactoryRegistry = new MatchEngineFactoryRegistry();

    private final IMerger.Registry mergerRegistry = new MergerRegistryImpl();

    /**
     * Empty here, so no post-processor is listed.
     */
    private final IPostProcessor.Descriptor.Registry<String> postProcessorRegistry = new IPostProcessor.Descriptor.Registry<>() {
    };

    /**
     * Fixed entries, each ranked 10; EMF Compare's plug-in fills these registries from extension
     * points when it starts.
     */
    private EMFCompareRCPPlugin() {
        MatchEngineFactoryImpl byIds = new MatchEngineFactoryImpl();
        byIds.setRanking(10);
        matchEngineFactoryRegistry.add(byIds);
        AttributeChangeMerger attributeMerger = new AttributeChangeMerger();
        attributeMerger.setRanking(10);
        mergerRegistry.add(attributeMerger);
        ReferenceChangeMerger referenceMerger = new ReferenceChangeMerger();
        referenceMerger.setRanking(10);
        mergerRegistry.add(referenceMerger);
    }

    public static EMFCompareRCPPlugin getDefault() {
        return DEFAULT;
    }

    public IMatchEngine.Factory.Registry getMatchEngineFactoryRegistry() {
        return matchEngineFactoryRegistry;
    }

    public IMerger.Registry getMergerRegistry() {
        return mergerRegistry;
    }

    public IPostProcessor.Descriptor.Registry<String> getPostProcessorRegistry() {
        return postProcessorRegistry;
    }

    private static final class MatchEngineFactoryRegistry implements IMatchEngine.Factory.Registry {

        private final List<IMatchEngine.Factory> factories = new ArrayList<>();

        @Override
        public synchronized void add(IMatchEngine.Factory factory) {
            factories.add(factory);
        }

        @Override
        public synchronized List<IMatchEngine.Factory> getMatchEngineFactories(IComparisonScope scope) {
            return factories.stream().filter(f -> f.isMatchEngineFactoryFor(scope))
                    .sorted(Comparator.comparingInt(IMatchEngine.Factory::getRanking).reversed()).collect(Collectors.toList());
        }

        @Override
        public IMatchEngine getHighestRankingMatchEngine(IComparisonScope scope) {
            return getMatchEngineFactories(scope).get(0).getMatchEngine();
        }
    }
}

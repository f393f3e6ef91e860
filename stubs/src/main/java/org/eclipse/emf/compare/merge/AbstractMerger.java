// Stand-in for EMF Compare (not served): the rank and registry of a merger.
package org.eclipse.emf.compare.merge;

public abstract class AbstractMerger implements IMerger {

    private int ranking;

    private IMerger.Registry registry;

    @Override
    public int getRanking() {
        return ranking;
    }

    @Override
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    @Override
    public IMerger.Registry getRegistry() {
        return registry;
    }

    @Override
    public void setRegistry(IMerger.Registry registry) {
        this.registry = registry;
    }
}

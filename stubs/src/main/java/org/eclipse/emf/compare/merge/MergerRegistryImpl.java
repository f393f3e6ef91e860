// Stand-in for EMF Compare (not served): the ranked mergers.
package org.eclipse.emf.compare.merge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.compare.Diff;

public class MergerRegistryImpl implements IMerger.Registry {

    private final List<IMerger> mergers = new ArrayList<>();

    @Override
    public synchronized void add(IMerger merger) {
        merger.setRegistry(this);
        // EMF Compare keys mergers by class name, replacing one of the same class; this list keeps
        // both.
        mergers.add(merger);
    }

    @Override
    public synchronized IMerger remove(String mergerClassName) {
        for (IMerger merger : mergers) {
            if (merger.getClass().getName().equals(mergerClassName)) {
                mergers.remove(merger);
                return merger;
            }
        }
        return null;
    }

    @Override
    public synchronized List<IMerger> getMergers(Diff target) {
        return mergers.stream().filter(m -> m.isMergerFor(target)).sorted(Comparator.comparingInt(IMerger::getRanking).reversed())
                .collect(Collectors.toList());
    }

    @Override
    public IMerger getHighestRankingMerger(Diff target) {
        List<IMerger> found = getMergers(target);
        return found.isEmpty() ? null : found.get(0);
    }
}

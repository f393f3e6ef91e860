// Stand-in for EMF Compare (not served): merges a difference into the other side; mergers are ranked in a registry.
package org.eclipse.emf.compare.merge;

import java.util.List;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;

public interface IMerger {

    boolean isMergerFor(Diff target);

    void copyLeftToRight(Diff target, Monitor monitor);

    void copyRightToLeft(Diff target, Monitor monitor);

    int getRanking();

    void setRanking(int ranking);

    Registry getRegistry();

    void setRegistry(Registry registry);

    interface Registry {

        void add(IMerger merger);

        IMerger remove(String mergerClassName);

        /** The mergers for the difference, the highest rank first. */
        List<IMerger> getMergers(Diff target);

        IMerger getHighestRankingMerger(Diff target);
    }
}

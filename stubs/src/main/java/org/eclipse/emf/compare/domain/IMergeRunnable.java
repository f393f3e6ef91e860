// Stand-in for EMF Compare (not served): merges differences with the mergers of a registry.
package org.eclipse.emf.compare.domain;

import java.util.List;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.IMerger;

public interface IMergeRunnable {

    void merge(List<? extends Diff> differences, boolean leftToRight, IMerger.Registry mergerRegistry);
}

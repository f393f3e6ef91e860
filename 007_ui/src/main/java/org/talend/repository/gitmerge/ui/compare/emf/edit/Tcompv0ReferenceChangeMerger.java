/*
 * Provides a single reference-change merger that the EMF Compare registry picks for diffs whose
 * match carries a Tcompv0 context adapter; the merging itself is the inherited
 * ReferenceChangeMerger's.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfHelper;

/**
 * Merges the objects added or deleted in a Tcompv0 connection compared by key.
 */
public class Tcompv0ReferenceChangeMerger extends ReferenceChangeMerger {

    private static Tcompv0ReferenceChangeMerger instance;

    /**
     * Built, ranked and registered on the first call only; synchronized so concurrent first calls
     * register one instance, ranked one above the root so it outranks mergers at the root rank.
     */
    public static synchronized Tcompv0ReferenceChangeMerger getInstance() {
        if (instance == null) {
            instance = new Tcompv0ReferenceChangeMerger();
            instance.setRanking(EmfCompareConsts.RANK_REFERENCE_MERGER_ROOT + 1);
            EMFCompareRCPPlugin.getDefault().getMergerRegistry().add(instance);
        }
        return instance;
    }

    @Override
    public boolean isMergerFor(Diff target) {
        return target instanceof ReferenceChange && target.getMatch() != null
                && Tcompv0EmfHelper.getCtxAdapter(target.getMatch()) != null;
    }
}

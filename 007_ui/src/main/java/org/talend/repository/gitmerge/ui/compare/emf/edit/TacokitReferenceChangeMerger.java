/*
 * Provides a single reference-change merger that the EMF Compare registry picks for diffs whose
 * match carries a Tacokit context adapter; the merging itself is the inherited
 * ReferenceChangeMerger's.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.TacokitEmfHelper;

/**
 * Merges the objects added or deleted in a Tacokit connection compared by key.
 */
public class TacokitReferenceChangeMerger extends ReferenceChangeMerger {

    private static TacokitReferenceChangeMerger instance;

    /**
     * Built, ranked and registered on the first call only; synchronized so concurrent first calls
     * register one instance, ranked one above the root so it outranks mergers at the root rank.
     */
    public static synchronized TacokitReferenceChangeMerger getInstance() {
        if (instance == null) {
            instance = new TacokitReferenceChangeMerger();
            instance.setRanking(EmfCompareConsts.RANK_REFERENCE_MERGER_ROOT + 1);
            EMFCompareRCPPlugin.getDefault().getMergerRegistry().add(instance);
        }
        return instance;
    }

    @Override
    public boolean isMergerFor(Diff target) {
        return target instanceof ReferenceChange && target.getMatch() != null
                && TacokitEmfHelper.getCtxAdapter(target.getMatch()) != null;
    }
}

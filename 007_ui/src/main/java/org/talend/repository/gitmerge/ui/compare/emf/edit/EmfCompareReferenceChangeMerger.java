/*
 * Provides one shared reference-change merger, registered with EMF Compare's merger registry the
 * first time it is asked for. It claims only reference changes whose match carries the compare
 * context adapter and leaves the merging itself to ReferenceChangeMerger.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareHelper;

/**
 * Merges the objects added or deleted in the items compared in an editor of this part.
 */
public class EmfCompareReferenceChangeMerger extends ReferenceChangeMerger {

    private static EmfCompareReferenceChangeMerger instance;

    /**
     * Synchronized so that concurrent first calls create and register a single instance.
     */
    public static synchronized EmfCompareReferenceChangeMerger getInstance() {
        if (instance == null) {
            instance = new EmfCompareReferenceChangeMerger();
            // The ranking is set before the merger is added to the registry.
            instance.setRanking(EmfCompareConsts.RANK_REFERENCE_MERGER_ROOT);
            EMFCompareRCPPlugin.getDefault().getMergerRegistry().add(instance);
        }
        return instance;
    }

    @Override
    public boolean isMergerFor(Diff target) {
        // A change without a match is never claimed.
        return target instanceof ReferenceChange && target.getMatch() != null
                && EmfCompareHelper.getEmfCompareCtxAdapter(target.getMatch()) != null;
    }
}

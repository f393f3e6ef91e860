package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareHelper;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.EmfCompareContextAdapter;

/**
 * Merges the attribute changes of the items compared in an editor of this part (their matches carry the context
 * adapter of the conflict): it keeps the value the left object had before its first merge.
 */
public class EmfCompareAttributeChangeMerger extends AttributeChangeMerger {

    private static EmfCompareAttributeChangeMerger instance;

    public static synchronized EmfCompareAttributeChangeMerger getInstance() {
        if (instance == null) {
            instance = new EmfCompareAttributeChangeMerger();
            instance.setRanking(EmfCompareConsts.RANK_ATTRIBUTE_MERGER_ROOT);
            EMFCompareRCPPlugin.getDefault().getMergerRegistry().add(instance);
        }
        return instance;
    }

    @Override
    public boolean isMergerFor(Diff target) {
        return target instanceof AttributeChange && target.getMatch() != null
                && EmfCompareHelper.getEmfCompareCtxAdapter(target.getMatch()) != null;
    }

    @Override
    protected void changeValue(AttributeChange diff, boolean rightToLeft) {
        EmfCompareContextAdapter adapter = EmfCompareHelper.getEmfCompareCtxAdapter(diff.getMatch());
        if (adapter.getOriginalValue() == null && diff.getMatch().getLeft() != null) {
            adapter.setOriginalValue(diff.getMatch().getLeft().eGet(diff.getAttribute()));
        }
        super.changeValue(diff, rightToLeft);
    }
}

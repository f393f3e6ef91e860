package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfHelper;
import org.talend.repository.gitmerge.ui.compare.emf.adapter.Tcompv0ContextAdapter;
import org.talend.designer.business.model.business.Context;

/**
 * Merges a changed key of the properties of a Tcompv0 connection (the match of the key carries its context
 * adapter): the key's value is set on the left, then written into the left JSON.
 */
public class Tcompv0AttributeChangeMerger extends AttributeChangeMerger {

    private static Tcompv0AttributeChangeMerger instance;

    public static synchronized Tcompv0AttributeChangeMerger getInstance() {
        if (instance == null) {
            instance = new Tcompv0AttributeChangeMerger();
            instance.setRanking(EmfCompareConsts.RANK_ATTRIBUTE_MERGER_ROOT + 1);
            EMFCompareRCPPlugin.getDefault().getMergerRegistry().add(instance);
        }
        return instance;
    }

    @Override
    public boolean isMergerFor(Diff target) {
        return target instanceof AttributeChange && target.getMatch() != null
                && Tcompv0EmfHelper.getCtxAdapter(target.getMatch()) != null;
    }

    /**
     * With rightToLeft, the right value is first set on the left object; in both directions the JSON is then made to
     * hold the left object's value (undo calls it with false once the left value is restored).
     */
    @Override
    public void changeValue(AttributeChange diff, boolean rightToLeft) {
        if (rightToLeft) {
            super.changeValue(diff, true);
        }
        Tcompv0ContextAdapter adapter = Tcompv0EmfHelper.getCtxAdapter(diff.getMatch());
        if (adapter.getUpdater() instanceof Tcompv0JsonValueUpdate && diff.getMatch().getLeft() instanceof Context) {
            Context left = (Context) diff.getMatch().getLeft();
            boolean removed = rightToLeft && !adapter.getConflictInfo().getNodeConflictType().hasRight();
            try {
                ((Tcompv0JsonValueUpdate) adapter.getUpdater()).updateValue(adapter.getConflictInfo(),
                        removed ? null : left.getComment());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

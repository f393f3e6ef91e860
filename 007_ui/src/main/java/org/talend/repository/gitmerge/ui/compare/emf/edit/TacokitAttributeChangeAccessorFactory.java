/*
 * Provides one shared factory that claims the attribute changes whose match carries the Tacokit
 * context adapter. It reports a ranking one above the root accessor-factory rank.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.AttributeChange;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.TacokitEmfHelper;

/**
 * Tells the compare editor which attribute changes are keys of a Tacokit connection's properties, shown by key.
 */
public class TacokitAttributeChangeAccessorFactory {

    private static TacokitAttributeChangeAccessorFactory instance;

    public static synchronized TacokitAttributeChangeAccessorFactory getInstance() {
        if (instance == null) {
            instance = new TacokitAttributeChangeAccessorFactory();
        }
        return instance;
    }

    public int getRanking() {
        return EmfCompareConsts.RANK_ATTR_CHANGE_ACCESSOR_FACTORY_ROOT + 1;
    }

    public boolean isFactoryFor(Object target) {
        // A change without a match is never claimed, and the adapter lookup runs only on a
        // non-null match.
        return target instanceof AttributeChange && ((AttributeChange) target).getMatch() != null
                && TacokitEmfHelper.getCtxAdapter(((AttributeChange) target).getMatch()) != null;
    }
}

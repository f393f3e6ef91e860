/*
 * Holds one shared factory that tells whether a compare item is an attribute change of a match
 * carrying a Tcompv0 context adapter, ranked one above the root.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.compare.AttributeChange;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.compare.emf.Tcompv0EmfHelper;

/**
 * Tells the compare editor which attribute changes are keys of a Tcompv0 connection's properties, shown by key.
 */
public class Tcompv0AttributeChangeAccessorFactory {

    private static Tcompv0AttributeChangeAccessorFactory instance;

    public static synchronized Tcompv0AttributeChangeAccessorFactory getInstance() {
        if (instance == null) {
            instance = new Tcompv0AttributeChangeAccessorFactory();
        }
        return instance;
    }

    public int getRanking() {
        return EmfCompareConsts.RANK_ATTR_CHANGE_ACCESSOR_FACTORY_ROOT + 1;
    }

    /**
     * False for anything that is not an AttributeChange or that has no match, so only diffs of
     * adapted matches qualify.
     */
    public boolean isFactoryFor(Object target) {
        return target instanceof AttributeChange && ((AttributeChange) target).getMatch() != null
                && Tcompv0EmfHelper.getCtxAdapter(((AttributeChange) target).getMatch()) != null;
    }
}

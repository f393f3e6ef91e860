/*
 * Builds the tree label of an attribute change from the label of its Context and the changed
 * value.
 */
package org.talend.repository.gitmerge.ui.compare.emf.edit;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.talend.designer.business.model.business.Context;

/**
 * Labels an attribute change of a key of a Tcompv0 connection's properties by its key.
 */
public class Tcompv0AttributeChangeItemProvider extends ItemProviderAdapter {

    public Tcompv0AttributeChangeItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public String getText(Object object) {
        if (object instanceof AttributeChange) {
            AttributeChange change = (AttributeChange) object;
            // The left object is preferred; the right one is used only when the match has no left
            // object.
            Object side = change.getMatch().getLeft() != null ? change.getMatch().getLeft() : change.getMatch().getRight();
            if (side instanceof Context) {
                // A Context labelled host whose change value is localhost yields "host =
                // localhost"; when the side is not a Context the default text is used.
                return ((Context) side).getLabel() + " = " + change.getValue(); //$NON-NLS-1$
            }
        }
        return super.getText(object);
    }
}

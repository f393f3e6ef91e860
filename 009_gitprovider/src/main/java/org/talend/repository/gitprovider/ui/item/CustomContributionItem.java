package org.talend.repository.gitprovider.ui.item;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A plain menu entry (a title or a label), with the style, enablement and text given; it runs nothing.
 */
public class CustomContributionItem extends ContributionItem {

    private int style;

    private boolean enabled;

    private String text;

    private MenuItem item;

    public void setStyle(int style, boolean enabled, String text) {
        this.style = style;
        this.enabled = enabled;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Fills the entry once in a menu; a later fill in the same menu keeps the entry already there. */
    @Override
    public void fill(Menu menu, int index) {
        if (item != null && !item.isDisposed() && item.getParent() == menu) {
            return;
        }
        item = index >= 0 ? new MenuItem(menu, style, index) : new MenuItem(menu, style);
        item.setText(text == null ? "" : text); //$NON-NLS-1$
        item.setEnabled(enabled);
        item.setData(this);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible && item != null && !item.isDisposed()) {
            item.dispose();
        }
    }

    @Override
    public void dispose() {
        if (item != null && !item.isDisposed()) {
            item.dispose();
        }
        item = null;
    }
}

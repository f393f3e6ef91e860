/*
 * Builds a two-column row of an information icon and a wrapping text label. showInfo and
 * hideMessage switch the row between shown and hidden. Hiding also sets the exclude flag of the
 * row's GridData so the grid layout leaves no gap, but only when the parent gave the row GridData.
 */
package org.talend.repository.gitmerge.ui.commit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A line of the staging view showing a message with an information icon, hidden (taking no room) when there is none.
 */
public class ToggleableLabel extends Composite {

    private final Label icon;

    private final Label text;

    public ToggleableLabel(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        icon = new Label(this, SWT.NONE);
        icon.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
        text = new Label(this, SWT.WRAP);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Dialog.applyDialogFont(this);
        // The row starts hidden with empty text.
        hideMessage();
    }

    public void showInfo(String message) {
        text.setText(message);
        setVisible(true);
        // The parent's layout has to run again for the change in exclusion to show.
        setExcluded(false);
    }

    public void hideMessage() {
        text.setText(""); //$NON-NLS-1$
        setVisible(false);
        setExcluded(true);
    }

    public String getMessage() {
        return text.getText();
    }

    private void setExcluded(boolean excluded) {
        // Layout data of any other kind is left untouched.
        if (getLayoutData() instanceof GridData) {
            ((GridData) getLayoutData()).exclude = excluded;
        }
    }
}

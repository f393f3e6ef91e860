// Stand-in for the host's form button of a given size.
package org.talend.commons.ui.swt.formtools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UtilsButton {

    private final Button button;

    public UtilsButton(Composite parent, String text, int width, int height) {
        button = new Button(parent, SWT.PUSH);
        button.setText(text == null ? "" : text); //$NON-NLS-1$
        GridData data = new GridData(width, height);
        button.setLayoutData(data);
    }

    public Button getButton() {
        return button;
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public boolean getEnabled() {
        return button.getEnabled();
    }

    public void addSelectionListener(SelectionListener listener) {
        button.addSelectionListener(listener);
    }
}

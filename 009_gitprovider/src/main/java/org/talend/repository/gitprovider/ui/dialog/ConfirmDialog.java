/*
 * Displays a caller-given title and message with OK and Cancel, and has no state beyond those two
 * strings. Callers learn the choice from the return code of open.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmDialog extends Dialog {

    private String message;

    private String title;

    public ConfirmDialog(Shell parentShell, String title, String message) {
        super(parentShell);
        this.message = message;
        this.title = title;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(title);
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        // The 500 pixel hint fixes the preferred width, and the centered, non-grabbing cell keeps
        // the area from stretching.
        data.widthHint = 500;
        dialogArea.setLayoutData(data);
        GridLayout gridLayout = new GridLayout(1, false);
        dialogArea.setLayout(gridLayout);
        Label messageLabel = new Label(dialogArea, SWT.NONE);
        // Default GridData and the NONE style keep the label at its natural size with no wrapping,
        // so a long message makes the dialog wider.
        messageLabel.setLayoutData(new GridData());
        messageLabel.setText(message);
        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }

}

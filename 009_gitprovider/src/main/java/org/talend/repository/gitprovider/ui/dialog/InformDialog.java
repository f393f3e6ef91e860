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

public class InformDialog extends Dialog {

    private String message;

    private String title;

    /**
     * When true, a Cancel button is added next to OK.
     */
    private boolean withCancle;

    /**
     * Creates a dialog instance. Note that the window will have no visual representation (no widgets) until it is told
     * to open. By default, <code>open</code> blocks for dialogs.
     *
     * @param parentShell
     *            the parent shell
     */
    public InformDialog(Shell parentShell, String title, String message, boolean withCancle) {
        super(parentShell);
        this.message = message;
        this.title = title;
        this.withCancle = withCancle;

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The title is set here, on the shell, rather than in configureShell.
        parent.getShell().setText(title);
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        // Fixed 500-pixel width; the label uses SWT.NONE, so long text is not wrapped.
        data.widthHint = 500;
        dialogArea.setLayoutData(data);

        GridLayout gridLayout = new GridLayout(1, false);
        dialogArea.setLayout(gridLayout);
        Label messageLable = new Label(dialogArea, SWT.NONE);
        messageLable.setLayoutData(new GridData());
        messageLable.setText(message);
        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // Only OK asks to be the default; it stays the shell's default
        // button.
        if (withCancle) {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }
}

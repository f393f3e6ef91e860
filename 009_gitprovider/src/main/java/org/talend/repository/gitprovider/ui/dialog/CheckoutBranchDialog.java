/*
 * Asks for a new branch name for a given commit, under a title chosen by the caller. The commit id
 * is shown read-only, OK is enabled only for a non-blank name, and the name is saved on OK so
 * getTargetName returns it after the dialog closes.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CheckoutBranchDialog extends Dialog {

    private Text targetText;

    private String targetName;

    private String dialogTitle;

    private String commitId;

    public CheckoutBranchDialog(Shell shell, String commitId, String dialogTitle) {
        super(shell);
        this.commitId = commitId;
        this.dialogTitle = dialogTitle;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(this.dialogTitle);
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(5, 8).applyTo(dialogArea);
        // Without a width hint, the dialog's width follows its content, here mostly the length of
        // the commit id.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogArea);

        Label sourcelabel = new Label(dialogArea, SWT.NONE);
        sourcelabel.setText("Source:"); //$NON-NLS-1$
        Text idText = new Text(dialogArea, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(idText);
        // Shows the commit id as selectable but uneditable text, so it can be copied but not
        // changed.
        idText.setText(this.commitId);
        idText.setEditable(false);

        Label targetlabel = new Label(dialogArea, SWT.NONE);
        targetlabel.setText("Branch name:"); //$NON-NLS-1$
        targetText = new Text(dialogArea, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(targetText);
        targetText.setFocus();
        // The enabled state follows the current text, so clearing the field disables OK again.
        targetText.addModifyListener(e -> getButton(OK).setEnabled(StringUtils.isNotBlank(targetText.getText())));
        // Deferred because getButton(OK) has no button until the button bar is created after this
        // method; without it, OK would start enabled with an empty name.
        dialogArea.getDisplay().asyncExec(() ->
        // Disable OK button only at initialization
        getButton(OK).setEnabled(false));
        return dialogArea;
    }

    /**
     * @return the targetName
     */
    public String getTargetName() {
        return this.targetName;
    }

    @Override
    protected void okPressed() {
        // Captured while the Text widget still exists; after the dialog closes, only this string
        // remains.
        this.targetName = this.targetText.getText();
        super.okPressed();
    }
}

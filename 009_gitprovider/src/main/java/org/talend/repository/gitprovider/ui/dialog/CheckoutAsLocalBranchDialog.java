/*
 * Shows a resizable dialog with a read-only source name and an editable branch name, and keeps OK
 * enabled only while the branch name holds non-blank text. When OK is pressed, the typed name is
 * copied into a field, so callers read it through getTargetName after the dialog has closed. On
 * cancel the field is never set.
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

public class CheckoutAsLocalBranchDialog extends Dialog {

    private Text targetText;

    private String targetName;

    private String sourceName;

    public CheckoutAsLocalBranchDialog(Shell parentShell, String source) {
        super(parentShell);
        // Adds resizing to the inherited shell style so the two text fields widen with the window.
        setShellStyle(SWT.RESIZE | getShellStyle());
        this.sourceName = source;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("Checkout as local branch"); //$NON-NLS-1$
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(5, 8).applyTo(dialogArea);
        // The 400 pixel hint sets the preferred width, and -1 leaves the height to the layout.
        GridDataFactory.fillDefaults().grab(true, true).hint(400, -1).applyTo(dialogArea);

        Label sourcelabel = new Label(dialogArea, SWT.NONE);
        sourcelabel.setText("Source:"); //$NON-NLS-1$
        Text sourceText = new Text(dialogArea, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(sourceText);
        sourceText.setText(sourceName);
        sourceText.setEditable(false);

        Label targetlabel = new Label(dialogArea, SWT.NONE);
        targetlabel.setText("Branch name:"); //$NON-NLS-1$
        targetText = new Text(dialogArea, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(targetText);
        targetText.setFocus();
        // Every edit re-checks the name: "   " disables OK and " x" enables it.
        targetText.addModifyListener(e -> getButton(OK).setEnabled(StringUtils.isNotBlank(targetText.getText())));
        // The button bar is built only after createDialogArea returns, so getButton(OK) has
        // nothing yet at this point; the queued call runs once the button exists and starts it
        // disabled.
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
        // The text is read before super.okPressed closes the dialog and disposes the widget;
        // afterwards only the stored string is usable.
        this.targetName = this.targetText.getText();
        super.okPressed();
    }

}

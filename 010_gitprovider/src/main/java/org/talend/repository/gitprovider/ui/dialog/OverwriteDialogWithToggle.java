/*
 * Offers a choice between overwriting and comparing for the named source in a question dialog. It
 * has OK, Skip and Cancel buttons, with Skip as the default, and a toggle that starts unchecked.
 * createMessageArea replaces the standard message area with the message label and a group of two
 * radio buttons, with Overwrite preselected. buttonPressed records the radio state before the
 * dialog closes, so isOverWrite reports the choice after open returns, whichever button was
 * pressed.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.talend.repository.gitprovider.core.i18n.Messages;

public class OverwriteDialogWithToggle extends MessageDialogWithToggle {

    private Button overWriteBut;

    private Button compareBut;

    /**
     * Stays false if the shell is closed without pressing a button, because only buttonPressed
     * sets it.
     */
    private boolean isOverwrite;

    public OverwriteDialogWithToggle(Shell parentShell, String sourceName) {
        super(parentShell, Messages.getString("OverwriteDialog.title"), null, Messages.getString("OverwriteDialog.message", sourceName), //$NON-NLS-1$ //$NON-NLS-2$
                MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.SKIP_LABEL,
                        IDialogConstants.CANCEL_LABEL }, 1, Messages.getString("OverwriteDialog.toggleMessage"), false); //$NON-NLS-1$
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        Composite operationArea = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(operationArea);
        createOperationArea(operationArea);

        // Returns the composite passed in, not operationArea, which is its child.
        return composite;
    }

    private Composite createOperationArea(Composite parent) {
        GridLayout sashGrid = null;
        sashGrid = new GridLayout();
        parent.setLayout(sashGrid);
        // messageLabel and message are inherited fields, so assigning the label here keeps the
        // parent's reference to it.
        messageLabel = new Label(parent, getMessageLabelStyle());
        messageLabel.setText(message);
        Group group = new Group(parent, SWT.V_SCROLL);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);
        sashGrid = new GridLayout();
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        group.setLayout(sashGrid);
        group.setSize(350, 250);
        group.pack();
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        overWriteBut = new Button(group, SWT.RADIO);
        overWriteBut.setText(Messages.getString("OverwriteDialog.overWrite"));//$NON-NLS-1$
        overWriteBut.setLayoutData(data);
        // Preselecting Overwrite means an untouched dialog reports true from isOverWrite after any
        // button.
        overWriteBut.setSelection(true);
        data = new GridData(GridData.FILL_HORIZONTAL);
        compareBut = new Button(group, SWT.RADIO);
        compareBut.setText(Messages.getString("OverwriteDialog.compareJob"));//$NON-NLS-1$
        data.horizontalSpan = 1;
        compareBut.setLayoutData(data);

        return parent;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Read before super.buttonPressed, because that call closes the dialog and disposes the
        // buttons.
        isOverwrite = overWriteBut.getSelection();
        super.buttonPressed(buttonId);
    }

    public boolean isOverWrite() {
        return isOverwrite;
    }
}

/*
 * Question dialog with a toggle checkbox, asking whether to overwrite a named source. It offers
 * OK, Skip and Cancel buttons plus overwrite and compare radios. createMessageArea replaces the
 * standard message area with a composite that holds the message label and the radio group.
 * buttonPressed records the overwrite radio for any button before the default handling closes the
 * dialog. Callers combine isOverWrite with the return code and the toggle state.
 */
package org.talend.repository.svnprovider.ui.dialog;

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
import org.talend.repository.svnprovider.i18n.Messages;

public class OverwriteDialogWithToggle extends MessageDialogWithToggle {

    private Button overWriteBut;

    private Button compareBut;

    private boolean isOverwrite;

    public OverwriteDialogWithToggle(Shell parentShell, String sourceName) {
        // Buttons are OK, Skip and Cancel at indexes 0, 1 and 2. Index 1 makes Skip the default
        // button, and the final false leaves the toggle unchecked.
        super(parentShell, Messages.getString("OverwriteDialog.title"), null, //$NON-NLS-1$
                Messages.getString("OverwriteDialog.message", sourceName), MessageDialog.QUESTION, new String[] { //$NON-NLS-1$
                        IDialogConstants.OK_LABEL, IDialogConstants.SKIP_LABEL, IDialogConstants.CANCEL_LABEL }, 1,
                Messages.getString("OverwriteDialog.toggleMessage"), false); //$NON-NLS-1$
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        Composite operationArea = new Composite(composite, SWT.NONE);
        // Width hint of 300 dialog units converted to pixels. The area grabs extra horizontal
        // space only.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(operationArea);
        createOperationArea(operationArea);
        // Returns the composite passed in, not the new operation area, to the base dialog.
        return composite;
    }

    private Composite createOperationArea(Composite parent) {

        GridLayout sashGrid = new GridLayout();
        parent.setLayout(sashGrid);
        // Assigns the inherited messageLabel and shows the inherited message text that the
        // constructor built from sourceName.
        messageLabel = new Label(parent, getMessageLabelStyle());
        messageLabel.setText(message);

        Group group = new Group(parent, SWT.VERTICAL);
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
        overWriteBut.setText(Messages.getString("OverwriteDialog.overWrite")); //$NON-NLS-1$
        overWriteBut.setLayoutData(data);
        // Overwrite is preselected, so isOverWrite is true unless the user switches to compare.
        overWriteBut.setSelection(true);

        data = new GridData(GridData.FILL_HORIZONTAL);
        compareBut = new Button(group, SWT.RADIO);
        compareBut.setText(Messages.getString("OverwriteDialog.compareJob")); //$NON-NLS-1$
        data.horizontalSpan = 1;
        compareBut.setLayoutData(data);


        return parent;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Recorded for every button, including Skip and Cancel, and read before super closes the
        // dialog and disposes the radios.
        isOverwrite = overWriteBut.getSelection();
        super.buttonPressed(buttonId);
    }

    public boolean isOverWrite() {
        return isOverwrite;
    }
}

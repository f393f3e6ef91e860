/*
 * Asks what to do with a source item that already exists, using a question dialog with OK, Skip
 * and Cancel buttons, a toggle checkbox, and two radio buttons for overwrite or compare. The
 * message area is replaced by a composite that holds the message label and the radio group, with
 * overwrite selected at the start. Whatever button is pressed, the radio state is captured first,
 * so callers read isOverWrite() together with the return code and the toggle state.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class OverwriteDialogWithToggle extends MessageDialogWithToggle {

    private Button overWriteBut;

    private Button compareBut;

    private boolean isOverwrite;

    /**
     * Creates a dialog instance. Note that the window will have no visual representation (no widgets) until it is told
     * to open. By default, <code>open</code> blocks for dialogs.
     *
     * @param parentShell - the parent shell
     * @param sourceName - the name of source item
     */
    public OverwriteDialogWithToggle(Shell parentShell, String sourceName) {
        // Default button index 1 is Skip in the label array, and the toggle starts unchecked;
        // SWT.RESIZE is then added to the shell style.
        super(parentShell,
                Messages.getString("OverwriteDialog.title"),
                null,
                Messages.getString("OverwriteDialog.newMessage", sourceName),
                MessageDialogWithToggle.QUESTION,
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.SKIP_LABEL, IDialogConstants.CANCEL_LABEL },
                1,
                Messages.getString("OverwriteDialog.toggleMessage"),
                false);
        // make shell resizable
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        Composite operationArea = new Composite(composite, SWT.NONE);
        // A width hint of 300 horizontal dialog units, converted to pixels for the current font,
        // sizes the area; it grabs extra width but not height.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(operationArea);

        createOperationArea(operationArea);

        return composite;
    }

    private Composite createOperationArea(Composite parent) {
        GridLayout sashGrid = new GridLayout();
        parent.setLayout(sashGrid);

        // messageLabel and message are inherited fields; assigning messageLabel keeps the
        // superclass's reference on the label actually shown.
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
        overWriteBut.setText(Messages.getString("OverwriteDialog.overWrite"));
        overWriteBut.setLayoutData(data);
        // Overwrite is preselected, so pressing a button without touching the radios gives
        // isOverWrite() true.
        overWriteBut.setSelection(true);

        data = new GridData(GridData.FILL_HORIZONTAL);
        compareBut = new Button(group, SWT.RADIO);
        compareBut.setText(Messages.getString("OverwriteDialog.compareJob"));
        data.horizontalSpan = 1;
        compareBut.setLayoutData(data);

        return parent;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Captured for every button, Skip and Cancel included, and before super.buttonPressed
        // closes the dialog while the radio button still exists.
        isOverwrite = overWriteBut.getSelection();
        super.buttonPressed(buttonId);
    }

    public boolean isOverWrite() {
        return isOverwrite;
    }
}

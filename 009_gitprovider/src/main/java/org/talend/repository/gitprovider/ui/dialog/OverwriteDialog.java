/*
 * Asks through two radio buttons in a selection dialog whether to overwrite an existing item or
 * compare it, and keeps the answer for the caller after the dialog closes.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class OverwriteDialog extends SelectionDialog {

    private Button overWriteBut;

    private Button compareBut;

    /**
     * Set only in okPressed; it stays false when the dialog is cancelled or closed any other way.
     */
    private boolean isOverwrite;

    /**
     * Creates a dialog instance. Note that the window will have no visual representation (no widgets) until it is told
     * to open. By default, <code>open</code> blocks for dialogs.
     *
     * @param parentShell
     *            the parent shell
     */
    public OverwriteDialog(Shell parentShell) {
        super(parentShell);
        setTitle("The source is exist in this branch!");
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite createDialogArea = (Composite) super.createDialogArea(parent);
        GridLayout sashGrid = new GridLayout();
        createDialogArea.setLayout(sashGrid);
        Group group = new Group(createDialogArea, SWT.V_SCROLL);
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

        // Neither radio button is preselected here, so pressing OK without making a choice also
        // gives isOverWrite() false.
        overWriteBut = new Button(group, SWT.RADIO);
        overWriteBut.setText("Over Write");
        overWriteBut.setLayoutData(data);

        data = new GridData(GridData.FILL_HORIZONTAL);
        compareBut = new Button(group, SWT.RADIO);
        compareBut.setText("Compare job");
        data.horizontalSpan = 1;
        compareBut.setLayoutData(data);

        return group;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog, while the button widget still exists.
        isOverwrite = overWriteBut.getSelection();
        super.okPressed();
    }

    public boolean isOverWrite() {
        return isOverwrite;
    }
}

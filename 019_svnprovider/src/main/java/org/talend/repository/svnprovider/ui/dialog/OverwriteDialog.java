/*
 * Asks whether an existing source should be overwritten or compared, using two radio buttons
 * inside a group. okPressed records the overwrite radio before closing, so isOverWrite is true
 * only when the dialog was confirmed with that radio chosen. Neither radio is preselected, so
 * confirming without a choice yields false.
 */
package org.talend.repository.svnprovider.ui.dialog;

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
     * False by default. Only okPressed assigns it, so cancelling leaves it false.
     */
    private boolean isOverwrite;
    
    public OverwriteDialog(Shell parentShell){
        super(parentShell);
        setTitle("The source is exist in this branch!");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        Composite createDialogArea = (Composite) super.createDialogArea(parent);

        GridLayout sashGrid = new GridLayout();
        createDialogArea.setLayout(sashGrid);

        Group group = new Group(createDialogArea, SWT.VERTICAL);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);
        sashGrid = new GridLayout();
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        group.setLayout(sashGrid);
        // Spacing is removed so the two radios stack tightly. The size is set before pack computes
        // the group's preferred size.
        group.setSize(350, 250);
        group.pack();

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;

        overWriteBut = new Button(group, SWT.RADIO);
        overWriteBut.setText("Over Write");
        overWriteBut.setLayoutData(data);

        data =  new GridData(GridData.FILL_HORIZONTAL);
        compareBut = new Button(group, SWT.RADIO);
        compareBut.setText("Compare job");
        data.horizontalSpan = 1;
        compareBut.setLayoutData(data);

        return group;
    }
    
    @Override
    protected void okPressed() {
        // Read before super.okPressed, because closing disposes the buttons.
        isOverwrite = overWriteBut.getSelection();
        super.okPressed();
    }

    public boolean isOverWrite(){
        return isOverwrite;
    }
}

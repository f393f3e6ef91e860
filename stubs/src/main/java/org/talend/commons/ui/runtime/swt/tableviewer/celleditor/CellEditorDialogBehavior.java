// Stand-in for the host's behaviour of a table or tree cell editor that edits in a text and, through a "..."
// button, in a dialog: it builds the text and the button and opens the dialog it is given.
package org.talend.commons.ui.runtime.swt.tableviewer.celleditor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class CellEditorDialogBehavior {

    private Window cellEditorDialog;

    private Text textControl;

    private Button button;

    /** The text and the button of the cell editor, in a composite of the parent. */
    public Control createBehaviorControls(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        panel.setLayout(layout);
        textControl = new Text(panel, SWT.SINGLE);
        textControl.setLayoutData(new GridData(GridData.FILL_BOTH));
        button = new Button(panel, SWT.PUSH);
        button.setText("..."); //$NON-NLS-1$
        button.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                openDialog();
            }
        });
        return panel;
    }

    /** Opens the dialog; true when it was closed with OK. */
    public boolean openDialog() {
        return cellEditorDialog != null && cellEditorDialog.open() == Window.OK;
    }

    public Window getCellEditorDialog() {
        return cellEditorDialog;
    }

    public void setCellEditorDialog(Window cellEditorDialog) {
        this.cellEditorDialog = cellEditorDialog;
    }

    public Text getTextControl() {
        return textControl;
    }

    public Button getButton() {
        return button;
    }
}

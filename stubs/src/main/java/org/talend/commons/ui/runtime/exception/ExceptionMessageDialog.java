// Stand-in for the host's message dialog that can show the details of an error below its message.
package org.talend.commons.ui.runtime.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExceptionMessageDialog extends MessageDialog {

    private String exceptionString;

    private boolean expandedOnOpen = true;

    private int[] disabledButtons = new int[0];

    public ExceptionMessageDialog(Shell parentShell, String title, Image image, String message, int kind,
            String[] buttonLabels, int defaultIndex, Throwable exception) {
        super(parentShell, title, image, message, kind, defaultIndex, buttonLabels);
        if (exception != null) {
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            exceptionString = writer.toString();
        }
    }

    public void setExceptionString(String exceptionString) {
        this.exceptionString = exceptionString;
    }

    /** Whether the details show when the dialog opens (the stand-in has no button to show them later). */
    public void setExpandedOnOpen(boolean expandedOnOpen) {
        this.expandedOnOpen = expandedOnOpen;
    }

    /** The indexes of the buttons that stay disabled. */
    public void setDisabledButtons(int[] disabledButtons) {
        this.disabledButtons = disabledButtons == null ? new int[0] : disabledButtons;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        for (int index : disabledButtons) {
            if (getButton(index) != null) {
                getButton(index).setEnabled(false);
            }
        }
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        if (exceptionString == null || !expandedOnOpen) {
            return null;
        }
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(exceptionString);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 150;
        text.setLayoutData(data);
        return text;
    }

    public static void openError(Shell parent, String title, String message, Throwable exception) {
        new ExceptionMessageDialog(parent, title, null, message, ERROR, new String[] { IDialogConstants.OK_LABEL }, 0,
                exception).open();
    }
}

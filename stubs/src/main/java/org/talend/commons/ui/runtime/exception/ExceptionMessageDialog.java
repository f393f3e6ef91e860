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

    @Override
    protected Control createCustomArea(Composite parent) {
        if (exceptionString == null) {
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

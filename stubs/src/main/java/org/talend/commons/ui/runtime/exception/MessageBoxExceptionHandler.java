// Stand-in for the host's error box: logs the exception and, with a screen, shows its message (or, without one, the
// exception itself) in an error dialog.
package org.talend.commons.ui.runtime.exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;

public class MessageBoxExceptionHandler {

    public static void process(Throwable ex) {
        process(ex, null);
    }

    public static void process(Throwable ex, Shell shell) {
        ExceptionHandler.process(ex);
        if (CommonsPlugin.isHeadless()) {
            return;
        }
        Display display = shell != null ? shell.getDisplay() : Display.getDefault();
        String message = ex != null && ex.getMessage() != null ? ex.getMessage() : String.valueOf(ex);
        display.syncExec(() -> MessageDialog.openError(shell, "Error", message)); //$NON-NLS-1$
    }
}

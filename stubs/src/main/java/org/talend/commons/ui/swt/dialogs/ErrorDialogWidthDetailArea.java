// Stand-in for the host's error dialog with a detail area: opens (and blocks) when made, the main message above,
// the details (such as a stack trace) one line each in the expandable area.
package org.talend.commons.ui.swt.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialogWidthDetailArea {

    private final int returnCode;

    public ErrorDialogWidthDetailArea(Shell shell, String pluginId, String mainMessage, String details) {
        MultiStatus status = new MultiStatus(pluginId, IStatus.ERROR, mainMessage, null);
        if (details != null) {
            for (String line : details.split("\\r?\\n")) { //$NON-NLS-1$
                status.add(new Status(IStatus.ERROR, pluginId, line.replace("\t", "    "))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        returnCode = ErrorDialog.openError(shell, "Error", mainMessage, status); //$NON-NLS-1$
    }

    public int getCodeOfButton() {
        return returnCode;
    }
}

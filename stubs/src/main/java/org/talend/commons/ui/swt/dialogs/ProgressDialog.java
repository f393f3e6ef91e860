// Stand-in for the host's progress dialog: runs the work in the UI thread under a progress monitor dialog.
package org.talend.commons.ui.swt.dialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class ProgressDialog {

    private final Shell parentShell;

    private final int timeBeforeShowDialog;

    /** The dialog is shown once the work has taken longer than timeBeforeShowDialog milliseconds. */
    public ProgressDialog(Shell parentShell, int timeBeforeShowDialog) {
        this.parentShell = parentShell;
        this.timeBeforeShowDialog = timeBeforeShowDialog;
    }

    public abstract void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

    public void executeProcess(boolean cancelable) throws InvocationTargetException, InterruptedException {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(parentShell);
        dialog.setOpenOnRun(false);
        long start = System.currentTimeMillis();
        dialog.run(false, cancelable, monitor -> {
            if (System.currentTimeMillis() - start >= timeBeforeShowDialog) {
                dialog.open();
            }
            ProgressDialog.this.run(monitor);
        });
    }
}

// Stand-in for the host's progress dialog: runs the work in the UI thread under a progress monitor dialog.
package org.talend.commons.ui.swt.dialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class ProgressDialog {

    private final Shell parentShell;

    private final int timeBeforeShowDialog;

    private boolean cancelable;

    /** The dialog is shown once the work has taken longer than timeBeforeShowDialog milliseconds. */
    public ProgressDialog(Shell parentShell, int timeBeforeShowDialog) {
        this.parentShell = parentShell;
        this.timeBeforeShowDialog = timeBeforeShowDialog;
    }

    public abstract void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

    public void executeProcess() throws InvocationTargetException, InterruptedException {
        executeProcess(false);
    }

    public void executeProcess(boolean cancelable) throws InvocationTargetException, InterruptedException {
        this.cancelable = cancelable;
        final ProgressMonitorDialog dialog = newProgressMonitorDialog(parentShell);
        final long start = System.currentTimeMillis();
        final boolean[] done = new boolean[1];
        Display display = Display.getCurrent();
        if (display != null && timeBeforeShowDialog > 0) {
            display.timerExec(timeBeforeShowDialog, () -> {
                if (!done[0]) {
                    openDialog(dialog);
                }
            });
        }
        try {
            dialogRun(dialog, monitor -> {
                if (System.currentTimeMillis() - start >= timeBeforeShowDialog) {
                    openDialog(dialog);
                }
                ProgressDialog.this.run(monitor);
            });
        } finally {
            done[0] = true;
        }
    }

    /** The dialog the work runs under. */
    protected ProgressMonitorDialog newProgressMonitorDialog(Shell shell) {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        dialog.setOpenOnRun(false);
        return dialog;
    }

    /** Shows the dialog, once the work takes longer than the time given. */
    protected void openDialog(ProgressMonitorDialog dialog) {
        if (dialog != null && dialog.getShell() == null) {
            dialog.open();
        }
    }

    /** Runs the work under the dialog. */
    protected void dialogRun(ProgressMonitorDialog dialog, IRunnableWithProgress op)
            throws InvocationTargetException, InterruptedException {
        dialog.run(false, cancelable, op);
    }
}

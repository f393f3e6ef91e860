// Stand-in for the host's cancellable progress dialog: runs runWithCancel in a background thread behind a JFace
// progress dialog and keeps the error it threw.
package org.talend.repository.ui.dialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AProgressMonitorDialogWithCancel<T> extends ProgressMonitorDialog {

    private Throwable executeException;

    private T executeResult;

    private boolean userCancelled;

    public AProgressMonitorDialogWithCancel(Shell parent) {
        super(parent);
    }

    protected abstract T runWithCancel(IProgressMonitor monitor) throws Throwable;

    /** Runs the work, showing executingMessage, then waitingFinishMessage once the user cancels. */
    public void run(String executingMessage, String waitingFinishMessage, boolean needWaitingProgressJob, int totalWork)
            throws InvocationTargetException, InterruptedException {
        run(true, true, monitor -> {
            monitor.beginTask(executingMessage, totalWork);
            try {
                executeResult = runWithCancel(monitor);
            } catch (Throwable e) {
                executeException = e;
            } finally {
                if (monitor.isCanceled()) {
                    userCancelled = true;
                    monitor.setTaskName(waitingFinishMessage);
                }
                monitor.done();
            }
        });
    }

    public Throwable getExecuteException() {
        return executeException;
    }

    /** What the work answered, or null. */
    public T getExecuteResult() {
        return executeResult;
    }

    /** Whether the user cancelled the work. */
    public boolean isUserCanncelled() {
        return userCancelled;
    }
}

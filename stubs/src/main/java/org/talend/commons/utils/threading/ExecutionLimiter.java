// Stand-in for the host's limiter of repeated executions: a burst of requests runs the execution once, a given
// time after the last request.
package org.talend.commons.utils.threading;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ExecutionLimiter {

    private static final Timer TIMER = new Timer("ExecutionLimiter", true); //$NON-NLS-1$

    private final long timeBeforeNewExecute;

    private final boolean finalExecute;

    private TimerTask pending;

    public ExecutionLimiter(long timeBeforeNewExecute, boolean finalExecute) {
        this.timeBeforeNewExecute = timeBeforeNewExecute;
        this.finalExecute = finalExecute;
    }

    /** The execution; isFinalExecution is true for the one that ends a burst. */
    protected abstract void execute(boolean isFinalExecution, Object data);

    /** Starts the wait again: a pending execution waits the whole time from now. */
    public synchronized void resetTimer() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    /** Runs the execution after the wait unless one is already waiting. */
    public synchronized boolean startIfExecutable(boolean executeInThread, final Object data) {
        if (pending != null) {
            return false;
        }
        pending = new TimerTask() {

            @Override
            public void run() {
                synchronized (ExecutionLimiter.this) {
                    pending = null;
                }
                execute(finalExecute, data);
            }
        };
        TIMER.schedule(pending, timeBeforeNewExecute);
        return true;
    }
}

// Stand-in for EGit's progress bridge: hands JGit's progress reports on to an Eclipse progress monitor.
package org.eclipse.egit.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.ProgressMonitor;

public class EclipseGitProgressTransformer implements ProgressMonitor {

    private final IProgressMonitor root;

    private String taskName;

    private int total;

    private int done;

    public EclipseGitProgressTransformer(IProgressMonitor monitor) {
        root = monitor;
    }

    @Override
    public void start(int totalTasks) {
        // the number of tasks is not known to the Eclipse monitor
    }

    @Override
    public void beginTask(String title, int totalWork) {
        taskName = title;
        total = totalWork;
        done = 0;
        root.subTask(title);
    }

    @Override
    public void update(int completed) {
        done += completed;
        if (total > 0) {
            root.subTask(taskName + ": " + done + "/" + total); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public void endTask() {
        taskName = null;
    }

    @Override
    public boolean isCancelled() {
        return root.isCanceled();
    }

    @Override
    public void showDuration(boolean enabled) {
        // durations are not shown
    }
}

// Stand-in for EGit's job helper: runs an operation as a workspace job of a family.
package org.eclipse.egit.core.internal.job;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.egit.core.op.IEGitOperation;

public final class JobUtil {

    private JobUtil() {
    }

    public static void scheduleUserWorkspaceJob(IEGitOperation operation, String jobName, Object jobFamily,
            IJobChangeListener listener) {
        WorkspaceJob job = new WorkspaceJob(jobName) {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                operation.execute(monitor);
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                return family == jobFamily || super.belongsTo(family);
            }
        };
        job.setRule(operation.getSchedulingRule());
        job.setUser(true);
        if (listener != null) {
            job.addJobChangeListener(listener);
        }
        job.schedule();
    }
}

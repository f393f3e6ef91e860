// Stand-in for EGit's operation interface: work run in the workspace under a scheduling rule.
package org.eclipse.egit.core.op;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IEGitOperation {

    void execute(IProgressMonitor monitor) throws CoreException;

    ISchedulingRule getSchedulingRule();
}

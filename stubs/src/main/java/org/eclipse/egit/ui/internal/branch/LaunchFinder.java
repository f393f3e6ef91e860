// Stand-in for EGit's finder of running launches: the host stand-in runs no launch configurations, so none is running.
package org.eclipse.egit.ui.internal.branch;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Repository;

public final class LaunchFinder {

    private LaunchFinder() {
    }

    /** The name of a launch running on one of the repositories; null when none is. */
    public static String getRunningLaunchConfiguration(Collection<Repository> repositories, IProgressMonitor monitor) {
        return null;
    }
}

// Stand-in for EGit's delete operation: deletes the files and folders at the paths given.
package org.eclipse.egit.core.op;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Unlike EGit's, which is an IEGitOperation, this stub implements no interface and has no
 * scheduling rule.
 */
public class DeletePathsOperation {

    private final Collection<IPath> paths;

    public DeletePathsOperation(Collection<IPath> paths) {
        this.paths = paths;
    }

    public void execute(IProgressMonitor monitor) throws CoreException {
        for (IPath path : paths) {
            try {
                FileUtils.forceDelete(new File(path.toOSString()));
            } catch (IOException e) {
                if (path.toFile().exists()) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.egit.core", e.getMessage(), e)); //$NON-NLS-1$
                }
            }
        }
    }
}

// Stand-in for the host's job helpers: the root folder of a job's own files (beside the job's item file, one
// folder named after the job) and paths resolved against it.
package org.talend.core.model.utils;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;

public final class JobUtil {

    private JobUtil() {
    }

    public static IPath getJobRootIPath(IProcess process) {
        if (process instanceof IProcess2 && ((IProcess2) process).getProperty() != null
                && ((IProcess2) process).getProperty().eResource() != null) {
            URI uri = ((IProcess2) process).getProperty().eResource().getURI();
            if (uri.isFile() || uri.isPlatformResource()) {
                return new Path(org.talend.core.repository.utils.XmiResourceManager.toFile(uri).getParent()).append(process.getName());
            }
        }
        throw new IllegalStateException("The job " + process.getName() + " is not stored in a folder"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The path, when relative, resolved against the job root. */
    public static String getJobRootBased(IProcess process, String path) {
        if (path == null || new File(path).isAbsolute()) {
            return path;
        }
        return getJobRootIPath(process).append(path).toOSString();
    }
}

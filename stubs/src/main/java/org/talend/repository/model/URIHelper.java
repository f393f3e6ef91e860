// Stand-in for the host's URI helper: the workspace file a resource URI stands for.
package org.talend.repository.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public final class URIHelper {

    private URIHelper() {
    }

    /** The workspace file of a platform-resource or file URI; null when the file lies outside the workspace. */
    public static IFile getFile(URI uri) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        if (uri.isPlatformResource()) {
            return root.getFile(new Path(uri.toPlatformString(true)));
        }
        if (uri.isFile()) {
            return root.getFileForLocation(new Path(uri.toFileString()));
        }
        return null;
    }
}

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

    /** The URI of a workspace path, as the host's repository stores it. */
    public static URI convert(org.eclipse.core.runtime.IPath path) {
        return org.talend.core.repository.utils.URIHelper.convert(path);
    }

    /** The workspace path (/PROJECT/folder/file) of a platform-resource or file URI of the workspace. */
    public static org.eclipse.core.runtime.IPath convert(URI uri) {
        if (uri.isPlatformResource()) {
            return new Path(uri.toPlatformString(true));
        }
        Path location = new Path(uri.toFileString());
        Path root = new Path(host.Workspace.getRoot().getAbsolutePath());
        return location.makeRelativeTo(root).makeAbsolute();
    }
}

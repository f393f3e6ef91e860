// Stand-in for the host's URI helper: a workspace path (/PROJECT/folder/file) is a platform:/resource URI, whose
// file lies where the Eclipse workspace has the project (else under the workspace folder, where each local project is
// a folder named by its technical label).
package org.talend.core.repository.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;

public final class URIHelper {

    private URIHelper() {
    }

    public static URI convert(IPath path) {
        return URI.createPlatformResourceURI(path.makeAbsolute().toString(), true);
    }

    /** The workspace file of a resource URI. */
    public static org.eclipse.core.resources.IFile getFile(URI uri) {
        return org.talend.repository.model.URIHelper.getFile(uri);
    }
}

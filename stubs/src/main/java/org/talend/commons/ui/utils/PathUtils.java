// Stand-in for the host's path helper: file paths in their portable form (forward slashes).
package org.talend.commons.ui.utils;

import org.eclipse.core.runtime.Path;

public final class PathUtils {

    private PathUtils() {
    }

    /** The path with forward slashes, e.g. "C:\dir\api.yaml" gives "C:/dir/api.yaml"; null stays null. */
    public static String getPortablePath(String path) {
        if (path == null) {
            return null;
        }
        return Path.fromOSString(path).toPortableString();
    }
}

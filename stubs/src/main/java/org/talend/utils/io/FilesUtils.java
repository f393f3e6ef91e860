// Stand-in for the host's low-level file helper: creates folders.
package org.talend.utils.io;

import java.io.File;

public class FilesUtils {

    /** Whether the file is an svn administrative folder. */
    public static boolean isSVNFolder(File file) {
        return file.isDirectory() && ".svn".equals(file.getName()); //$NON-NLS-1$
    }

    public static boolean createFoldersIfNotExists(String path) {
        File folder = new File(path);
        return folder.exists() || folder.mkdirs();
    }
}

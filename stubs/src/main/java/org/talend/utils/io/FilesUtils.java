// Stand-in for the host's low-level file helper: creates folders.
package org.talend.utils.io;

import java.io.File;

public class FilesUtils {

    public static boolean createFoldersIfNotExists(String path) {
        File folder = new File(path);
        return folder.exists() || folder.mkdirs();
    }
}

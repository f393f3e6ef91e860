// Stand-in for the host's import source of files: the files under the folders collected, each under its absolute
// path.
package org.talend.repository.items.importexport.ui.managers;

import java.io.File;

import org.talend.repository.items.importexport.manager.ResourcesManager;

public class FilesManager extends ResourcesManager {

    public FilesManager() {
        super(null);
    }

    /** Adds every file under the folder (or the file itself). */
    public boolean collectPath2Object(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectPath2Object(child);
                }
            }
            return true;
        }
        return add(file.getAbsolutePath(), file);
    }
}

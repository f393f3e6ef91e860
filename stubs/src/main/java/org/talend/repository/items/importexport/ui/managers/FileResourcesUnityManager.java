// Stand-in for the host's unifier of an import source in the file system: makes the source folder an import source
// of its files.
package org.talend.repository.items.importexport.ui.managers;

import java.io.File;
import java.io.FileNotFoundException;

import org.talend.repository.items.importexport.manager.ResourcesManager;

public class FileResourcesUnityManager {

    private final File source;

    public FileResourcesUnityManager(File source) {
        this.source = source;
    }

    /** The files of the source folder; the source must exist. */
    public ResourcesManager doUnify(boolean interruptable) throws FileNotFoundException {
        if (!source.exists()) {
            throw new FileNotFoundException(source.getAbsolutePath());
        }
        FilesManager manager = new FilesManager();
        manager.collectPath2Object(source);
        return manager;
    }
}

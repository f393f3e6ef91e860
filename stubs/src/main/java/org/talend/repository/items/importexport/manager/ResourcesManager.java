// Stand-in for the host's import source: the files under a folder, by path relative to it.
package org.talend.repository.items.importexport.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

public class ResourcesManager {

    private final File root;

    public ResourcesManager(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    public boolean exists(IPath path) {
        return new File(root, path.toString()).isFile();
    }

    public InputStream getStream(IPath path) throws IOException {
        return new FileInputStream(new File(root, path.toString()));
    }
}

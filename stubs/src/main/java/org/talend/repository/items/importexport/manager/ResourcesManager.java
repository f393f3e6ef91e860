// Stand-in for the host's import source: the files under a folder, by path relative to it, or files added one by one
// under the paths they are given.
package org.talend.repository.items.importexport.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ResourcesManager {

    private final File root;

    public ResourcesManager(File root) {
        this.root = root;
    }

    private final Map<IPath, File> added = new LinkedHashMap<>();

    public File getRoot() {
        return root;
    }

    /** Adds a file under a path of the source. */
    public boolean add(String path, File file) {
        added.put(new Path(path), file);
        return true;
    }

    /** The paths of the source: the files added, else every file under the folder. */
    public Collection<IPath> getPaths() throws IOException {
        if (!added.isEmpty() || root == null) {
            return added.keySet();
        }
        try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            return files.filter(Files::isRegularFile).map(f -> (IPath) new Path(root.toPath().relativize(f).toString()))
                    .collect(Collectors.toList());
        }
    }

    public boolean exists(IPath path) {
        return getFile(path).isFile();
    }

    public InputStream getStream(IPath path) throws IOException {
        return new FileInputStream(getFile(path));
    }

    /** The file at a path of the source. */
    public File getFile(IPath path) {
        File file = added.get(path);
        return file != null ? file : new File(root, path.toString());
    }

    /** Forgets the files added. */
    public void closeResource() {
        added.clear();
    }
}

// Stand-in for the host's file helper: copies, empties and removes files and folders on disk.
package org.talend.commons.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FilesUtils {

    public static void copyFile(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyFile(InputStream source, File target) throws IOException {
        Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the folder into the target folder, under its own name. */
    public static void copyDirectory(File source, File targetParent) throws IOException {
        copyTree(source, new File(targetParent, source.getName()));
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(target, child.getName()));
                }
            }
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void emptyFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
    }

    /** Deletes the folder, with what it holds when removeRecursivly is true. */
    public static void removeFolder(File folder, boolean removeRecursivly) {
        deleteFile(folder, removeRecursivly);
    }

    /** Whether a folder of that name is an svn administrative folder. */
    public static boolean isSVNFolder(String name) {
        return ".svn".equals(name); //$NON-NLS-1$
    }

    public static boolean removeFile(File file) {
        return file.isFile() && file.delete();
    }

    /** Deletes the file, or the folder with what it holds when recursive is true. */
    public static void deleteFile(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            emptyFolder(file);
        }
        file.delete();
    }

    /** Deletes the file or folder at that path, with all it holds. */
    public static void deleteFile(String path) {
        deleteFile(new File(path), true);
    }
}

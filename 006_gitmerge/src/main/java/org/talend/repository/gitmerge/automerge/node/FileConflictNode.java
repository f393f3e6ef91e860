package org.talend.repository.gitmerge.automerge.node;

import java.io.File;

/**
 * see more in {@link AbsFileConflictNode} .
 *
 */
public class FileConflictNode extends AbsFileConflictNode {

    /**
     * Passes the file straight to the parent node.
     */
    public FileConflictNode(File file) {
        super(file);
    }
}

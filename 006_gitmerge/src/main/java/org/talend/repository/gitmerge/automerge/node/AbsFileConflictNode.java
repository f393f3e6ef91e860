package org.talend.repository.gitmerge.automerge.node;

import java.io.File;

/**
 * Node whose content is a whole file: the file is both its key and its value.
 */
public abstract class AbsFileConflictNode extends AbsConflictNode implements IFileConflictNode {

    private File file;

    public AbsFileConflictNode(File file) {
        this.file = file;
        setKey(file);
        setValue(file);
    }

    @Override
    public File getFile() {
        return file;
    }
}

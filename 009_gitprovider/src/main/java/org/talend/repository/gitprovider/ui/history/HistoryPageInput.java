package org.talend.repository.gitprovider.ui.history;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.jgit.lib.Repository;

/**
 * What the history shows: the commits of a repository that touch some workspace resources (or, when no resource is
 * given, some files).
 */
public class HistoryPageInput {

    private final Repository repository;

    private final IResource[] items;

    private final File[] files;

    public HistoryPageInput(Repository repository, IResource[] items) {
        this.repository = repository;
        this.items = items;
        this.files = null;
    }

    public HistoryPageInput(Repository repository, File[] files) {
        this.repository = repository;
        this.items = null;
        this.files = files;
    }

    public Repository getRepository() {
        return repository;
    }

    /** The resources, or null when the input is files. */
    public IResource[] getItems() {
        return items;
    }

    /** The files, or null when the input is resources. */
    public File[] getFileList() {
        return files;
    }
}

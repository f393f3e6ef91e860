package org.talend.repository.remoteprovider.commits;

/**
 * One changed file of a remote storage, as the storage reports it.
 */
public abstract class CommitStatus {

    public abstract String getPath();

    /**
     * False for a file the storage does not manage, which cannot be committed.
     */
    public abstract boolean isManaged();
}

/*
 * Pairs a repository-relative path with the JGit Status snapshot it was read from, plus a managed
 * flag that the two-argument constructor sets to true.
 */
package org.talend.repository.gitprovider.commits;

import org.eclipse.jgit.api.Status;
import org.talend.repository.remoteprovider.commits.CommitStatus;

public class GitCommitStatus extends CommitStatus {

    private org.eclipse.jgit.api.Status status;

    private String path;

    private boolean managed;

    /**
     * @param status
     * @param path
     */
    public GitCommitStatus(Status status, String path) {
        this(status, path, true);
    }

    public GitCommitStatus(Status status, String path, boolean managed) {
        this.status = status;
        this.path = path;
        this.managed = managed;
    }

    @Override
    public String getPath() {
        return path;
    }

    public boolean isManaged() {
        return managed;
    }

    public Status getStatus() {
        return status;
    }

}

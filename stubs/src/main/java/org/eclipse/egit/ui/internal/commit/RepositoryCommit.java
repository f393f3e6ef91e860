// Stand-in for EGit's commit of a repository, as listed in commit dialogs.
package org.eclipse.egit.ui.internal.commit;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;

public class RepositoryCommit {

    private final Repository repository;

    private final RevCommit commit;

    public RepositoryCommit(Repository repository, RevCommit commit) {
        this.repository = repository;
        this.commit = commit;
    }
}

package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Listener asked to show a given commit.
 *
 */
interface CommitNavigationListener {

    /**
     * Called with the commit that the history display should bring into view.
     */
    void showCommit(RevCommit commit);

}

// Stand-in for EGit's history table loader: what a commit table asks of the page that fills it.
package org.eclipse.egit.ui.internal.history;

import org.eclipse.jgit.revwalk.RevCommit;

public interface TableLoader {

    /** Loads the commits up to that row. */
    void loadItem(int item);

    /** Loads the commits up to that commit. */
    void loadCommit(RevCommit commit);
}

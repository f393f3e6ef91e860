// Stand-in for EGit's commit helper: the state of a repository a commit starts from (the message a merge left, the
// HEAD commit, whether a commit can be made).
package org.eclipse.egit.ui.internal.commit;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

public class CommitHelper {

    private final Repository repository;

    public CommitHelper(Repository repository) {
        this.repository = repository;
    }

    /** The message the last merge left, or an empty one. */
    public String getCommitMessage() {
        try {
            String message = repository.readMergeCommitMsg();
            return message == null ? "" : message; //$NON-NLS-1$
        } catch (IOException e) {
            return ""; //$NON-NLS-1$
        }
    }

    /** The HEAD commit, or null in a repository without commits. */
    public RevCommit getPreviousCommit() {
        try (RevWalk walk = new RevWalk(repository)) {
            ObjectId head = repository.resolve(Constants.HEAD);
            return head == null ? null : walk.parseCommit(head);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean canCommit() {
        return repository.getRepositoryState().canCommit();
    }

    public String getCannotCommitMessage() {
        RepositoryState state = repository.getRepositoryState();
        return state.canCommit() ? null : "The repository is in state " + state.getDescription(); //$NON-NLS-1$
    }

    /** A commit with no staged file is allowed only to conclude a merge. */
    public static boolean isCommitWithoutFilesAllowed(Repository repository) {
        return repository.getRepositoryState() == RepositoryState.MERGING_RESOLVED;
    }
}

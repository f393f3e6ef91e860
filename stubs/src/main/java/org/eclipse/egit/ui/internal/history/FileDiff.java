// Stand-in for EGit's file difference of a commit: one path that a commit changed against its first parent.
package org.eclipse.egit.ui.internal.history;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.revwalk.RevCommit;

public class FileDiff {

    private final RevCommit commit;

    private final DiffEntry entry;

    public FileDiff(RevCommit commit, DiffEntry entry) {
        this.commit = commit;
        this.entry = entry;
    }

    /** The path in the commit (the old path of a deleted file). */
    public String getPath() {
        return entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath() : entry.getNewPath();
    }

    public DiffEntry.ChangeType getChange() {
        return entry.getChangeType();
    }

    public RevCommit getCommit() {
        return commit;
    }

    @Override
    public String toString() {
        return getPath();
    }
}

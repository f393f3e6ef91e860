// Stand-in for EGit's commit of a repository, as listed in commit dialogs.
package org.eclipse.egit.ui.internal.commit;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.egit.ui.internal.history.FileDiff;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;

public class RepositoryCommit {

    private final Repository repository;

    private final RevCommit commit;

    public RepositoryCommit(Repository repository, RevCommit commit) {
        this.repository = repository;
        this.commit = commit;
    }

    public Repository getRepository() {
        return repository;
    }

    public RevCommit getRevCommit() {
        return commit;
    }

    /** The files the commit changed against its first parent (all its files for a first commit). */
    public FileDiff[] getDiffs() {
        List<FileDiff> diffs = new ArrayList<>();
        try (RevWalk walk = new RevWalk(repository); TreeWalk treeWalk = new TreeWalk(repository)) {
            RevCommit parsed = walk.parseCommit(commit);
            treeWalk.setRecursive(true);
            if (parsed.getParentCount() > 0) {
                treeWalk.addTree(walk.parseCommit(parsed.getParent(0)).getTree());
            } else {
                treeWalk.addTree(new org.eclipse.jgit.treewalk.EmptyTreeIterator());
            }
            treeWalk.addTree(parsed.getTree());
            for (DiffEntry entry : DiffEntry.scan(treeWalk)) {
                diffs.add(new FileDiff(parsed, entry));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return diffs.toArray(new FileDiff[0]);
    }

    /** Short id, first line of the message, then author and date. */
    public StyledString getStyledText(Object element) {
        StyledString text = new StyledString(commit.abbreviate(7).name() + ": " + commit.getShortMessage()); //$NON-NLS-1$
        if (commit.getAuthorIdent() != null) {
            text.append(" (" + commit.getAuthorIdent().getName() + " on " //$NON-NLS-1$ //$NON-NLS-2$
                    + DateFormat.getDateTimeInstance().format(commit.getAuthorIdent().getWhen()) + ")", //$NON-NLS-1$
                    StyledString.QUALIFIER_STYLER);
        }
        return text;
    }
}

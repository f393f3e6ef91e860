/*
 * Searches the commit array handed in through setFileRevisions and selects, through the linked
 * CommitGraphTable, the first commit that matches. The search starts just after the commit
 * selected in that table and wraps round. Both setters must have been called before a search can
 * find anything. The label beside the field says "Not found" after a failed search and is cleared
 * otherwise.
 */
package org.talend.repository.gitprovider.ui.history;

import java.util.Locale;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Finds a commit of the history: the text typed is looked for in the id, message, author and committer of each
 * commit; Enter selects the next commit that matches, after the one selected.
 */
class FindToolbar extends Composite {

    private final Text pattern;

    private final Label status;

    /**
     * Empty rather than null, so the search loops need no null check.
     */
    private SWTCommit[] fileRevisions = new SWTCommit[0];

    private CommitGraphTable graph;

    FindToolbar(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        pattern = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
        pattern.setMessage("Find commit"); //$NON-NLS-1$
        pattern.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        // DefaultSelection fires when Enter is pressed in the field.
        pattern.addListener(SWT.DefaultSelection, e -> findNext());
    }

    void setFileRevisions(SWTCommit[] revisions) {
        this.fileRevisions = revisions == null ? new SWTCommit[0] : revisions;
    }

    void setCommitGraphTable(CommitGraphTable graph) {
        this.graph = graph;
    }

    Text getPatternText() {
        return pattern;
    }

    /** Selects the next commit matching the text, after the one selected (wrapping); the commit, or null. */
    SWTCommit findNext() {
        // Trimmed and lower-cased once, so matches can compare it with lower-cased fields.
        String text = pattern.getText().trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty() || graph == null || fileRevisions.length == 0) {
            status.setText(""); //$NON-NLS-1$
            return null;
        }
        Object selected = graph.getCommitSelection().getFirstElement();
        // When nothing is selected, or the selection is not in the array, the search starts at the
        // first commit.
        int start = 0;
        for (int i = 0; i < fileRevisions.length; i++) {
            if (fileRevisions[i].equals(selected)) {
                start = i + 1;
                break;
            }
        }
        for (int n = 0; n < fileRevisions.length; n++) {
            // Example: with 5 commits and the selection at index 3, start is 4 and the order is 4,
            // 0, 1, 2, 3, so the selected commit is tried last.
            SWTCommit commit = fileRevisions[(start + n) % fileRevisions.length];
            if (matches(commit, text)) {
                // selectCommit may ask the loader to read further when the table does not show
                // this commit yet.
                graph.selectCommit(commit);
                status.setText(""); //$NON-NLS-1$
                return commit;
            }
        }
        status.setText("Not found"); //$NON-NLS-1$
        // Lays out again so the label has room for its longer text.
        layout();
        return null;
    }

    static boolean matches(RevCommit commit, String lowerText) {
        // The id is matched only as a prefix; ids are lower-case hex, so the lower-cased text can
        // match them.
        if (commit.name().startsWith(lowerText)) {
            return true;
        }
        CommitGraphTable.ensureBody(commit);
        // When the body cannot be read, only the id could have matched.
        if (commit.getRawBuffer() == null) {
            return false;
        }
        return commit.getFullMessage().toLowerCase(Locale.ROOT).contains(lowerText)
                || (commit.getAuthorIdent() != null && commit.getAuthorIdent().getName().toLowerCase(Locale.ROOT).contains(lowerText))
                || (commit.getCommitterIdent() != null
                        && commit.getCommitterIdent().getName().toLowerCase(Locale.ROOT).contains(lowerText));
    }
}

/*
 * Fills a read-only text view with a commit header built by describe. It reads the commit again
 * through a fresh RevWalk on the set repository, so its author, committer, parents and message are
 * present, then writes one parent line per parent. The parents written are kept in order, so a
 * double click can map the clicked line back to a commit and hand it to each navigation listener.
 * setRepository should come before setInput; without a repository the commit is shown only with
 * what it already carries.
 */
package org.talend.repository.gitprovider.ui.history;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.PageSite;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Shows the commit selected in the history: its id, author, committer, parents and whole message. A double click
 * on a parent line asks the navigation listeners to show that parent.
 */
class CommitMessageViewer extends SourceViewer {

    /**
     * Prefix of each parent line; navigateToParentOfLine matches on it, so both must use the same
     * text.
     */
    static final String PARENT = "Parent: "; //$NON-NLS-1$

    private final List<CommitNavigationListener> navigationListeners = new ArrayList<>();

    /**
     * Filled by describe as it writes parent lines, and cleared on each setInput so parents of an
     * earlier commit cannot be matched.
     */
    private final List<RevCommit> parents = new ArrayList<>();

    private Repository repository;

    private RevCommit commit;

    CommitMessageViewer(Composite parent, PageSite site, IWorkbenchPartSite partSite) {
        super(parent, null, SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
        setEditable(false);
        setDocument(new Document());
        // The caret offset gives the line under the double click, and the whole text of that line
        // is tested as a parent line.
        getTextWidget().addListener(SWT.MouseDoubleClick, e -> {
            int line = getTextWidget().getLineAtOffset(getTextWidget().getCaretOffset());
            navigateToParentOfLine(getTextWidget().getLine(line));
        });
    }

    void setRepository(Repository repository) {
        this.repository = repository;
    }

    void addCommitNavigationListener(CommitNavigationListener listener) {
        navigationListeners.add(listener);
    }

    /** Shows the commit (a RevCommit), or nothing for null. */
    @Override
    public void setInput(Object input) {
        // Any input that is not a RevCommit, null included, clears the view.
        commit = input instanceof RevCommit ? (RevCommit) input : null;
        // Cleared before describe runs, because describe adds the parents of the new commit.
        parents.clear();
        getDocument().set(commit == null ? "" : describe(commit)); //$NON-NLS-1$
    }

    @Override
    public Object getInput() {
        return commit;
    }

    @Override
    public void refresh() {
        // Builds the text again from the stored commit, picking up a repository set since.
        setInput(commit);
    }

    /** The text shown for a commit, read in full from the repository. */
    String describe(RevCommit shown) {
        RevCommit full = shown;
        if (repository != null) {
            try (RevWalk walk = new RevWalk(repository)) {
                // parseCommit returns the walk's own instance with headers and body parsed, so a
                // shown commit without its message still gets one here.
                full = walk.parseCommit(shown);
                for (RevCommit parent : full.getParents()) {
                    // Parents are parsed so their short message can follow their id on the parent
                    // line.
                    walk.parseBody(parent);
                }
            } catch (IOException e) {
                // On a read failure the handler reports it and the text is built from whatever
                // full holds, which may be the unparsed commit.
                ExceptionHandler.process(e);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("commit ").append(full.name()).append('\n'); //$NON-NLS-1$
        appendPerson(sb, "Author: ", full.getAuthorIdent()); //$NON-NLS-1$
        appendPerson(sb, "Committer: ", full.getCommitterIdent()); //$NON-NLS-1$
        for (RevCommit parent : full.getParents()) {
            parents.add(parent);
            sb.append(PARENT).append(parent.name());
            // A parent that was not parsed has no raw buffer, and then only its id is written.
            if (parent.getRawBuffer() != null) {
                sb.append(" (").append(parent.getShortMessage()).append(')'); //$NON-NLS-1$
            }
            sb.append('\n');
        }
        // A blank line separates the header lines from the message.
        sb.append('\n');
        if (full.getRawBuffer() != null) {
            sb.append(full.getFullMessage());
        }
        return sb.toString();
    }

    private static void appendPerson(StringBuilder sb, String label, PersonIdent person) {
        if (person != null) {
            // Example: the label "Author: " gives "Author: name <email> " followed by the date in
            // the default locale's format.
            sb.append(label).append(person.getName()).append(" <").append(person.getEmailAddress()).append("> ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(DateFormat.getDateTimeInstance().format(person.getWhen())).append('\n');
        }
    }

    /** Asks the listeners to show the parent named on the line, when it is a parent line. */
    boolean navigateToParentOfLine(String line) {
        if (line == null || !line.startsWith(PARENT)) {
            return false;
        }
        for (RevCommit parent : parents) {
            // Matched with startsWith rather than equality, because the line goes on with the
            // parent's short message in brackets.
            if (line.startsWith(PARENT + parent.name())) {
                for (CommitNavigationListener listener : navigationListeners) {
                    listener.showCommit(parent);
                }
                // Stops at the first matching parent; true tells the caller the line was a parent
                // line.
                return true;
            }
        }
        return false;
    }
}

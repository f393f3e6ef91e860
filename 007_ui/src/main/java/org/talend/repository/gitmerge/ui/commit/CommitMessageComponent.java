/*
 * Holds the commit message, author and committer of the staging view and keeps them in step with
 * four text fields. Each getter reads its field when the field is attached and not disposed,
 * stores the text, and otherwise returns the stored value. updateUI writes the stored values back
 * into the fields. setDefaults fills author and committer from the repository's git user settings,
 * and checkCommitInfo checks the current values and warns in a dialog.
 */
package org.talend.repository.gitmerge.ui.commit;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.RawParseUtils;
import org.eclipse.swt.widgets.Text;
import org.talend.repository.gitmerge.ui.i18n.Messages;

/**
 * The commit message, author and committer of the staging view, kept in step with their fields: the message is the
 * summary, then a blank line and the description when there is one.
 */
public class CommitMessageComponent {

    private final Repository repository;

    private Text summaryText;

    private Text descriptionText;

    private Text authorText;

    private Text committerText;

    /**
     * Starts empty, and the setter turns null into the empty string.
     */
    private String commitMessage = ""; //$NON-NLS-1$

    private String author;

    private String committer;

    private ObjectId headCommit;

    /**
     * True by default and after resetState. When false, checkCommitInfo reports
     * cannotCommitMessage instead of checking the fields.
     */
    private boolean commitAllowed = true;

    private String cannotCommitMessage;

    public CommitMessageComponent(Repository repository) {
        this.repository = repository;
    }

    public void attachControls(Text summary, Text description, Text authorField, Text committerField) {
        this.summaryText = summary;
        this.descriptionText = description;
        this.authorText = authorField;
        this.committerText = committerField;
    }

    /**
     * Both parts are trimmed. Summary Fix with description More gives "Fix\n\nMore", and an empty
     * description gives just "Fix". Without a live summary field the stored message is returned.
     */
    public String getCommitMessage() {
        if (summaryText != null && !summaryText.isDisposed()) {
            String summary = summaryText.getText().trim();
            // A missing description field counts as an empty description.
            String description = descriptionText == null ? "" : descriptionText.getText().trim(); //$NON-NLS-1$
            commitMessage = description.isEmpty() ? summary : summary + "\n\n" + description; //$NON-NLS-1$
        }
        return commitMessage;
    }

    public void setCommitMessage(String message) {
        this.commitMessage = message == null ? "" : message; //$NON-NLS-1$
    }

    public String getAuthor() {
        if (authorText != null && !authorText.isDisposed()) {
            // The trimmed text replaces the stored author even when it is empty.
            author = authorText.getText().trim();
        }
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCommitter() {
        if (committerText != null && !committerText.isDisposed()) {
            committer = committerText.getText().trim();
        }
        return committer;
    }

    public void setCommitter(String committer) {
        this.committer = committer;
    }

    public ObjectId getHeadCommit() {
        return headCommit;
    }

    public void setHeadCommit(ObjectId headCommit) {
        this.headCommit = headCommit;
    }

    public void setCommitAllowed(boolean commitAllowed) {
        this.commitAllowed = commitAllowed;
    }

    public void setCannotCommitMessage(String cannotCommitMessage) {
        this.cannotCommitMessage = cannotCommitMessage;
    }

    /** Forgets the message, author and committer. */
    public void resetState() {
        commitMessage = ""; //$NON-NLS-1$
        author = null;
        committer = null;
        // The head commit and the commit permission are reset as well.
        headCommit = null;
        commitAllowed = true;
        cannotCommitMessage = null;
    }

    /** The author and committer default to the repository's user. */
    public void setDefaults() {
        // Reads user.name and user.email from the repository's git config.
        String user = repository.getConfig().getString("user", null, "name"); //$NON-NLS-1$ //$NON-NLS-2$
        String mail = repository.getConfig().getString("user", null, "email"); //$NON-NLS-1$ //$NON-NLS-2$
        // Name Ann with no email gives "Ann <>", and no name gives null.
        String ident = user == null ? null : user + " <" + (mail == null ? "" : mail) + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // An existing value is replaced only when it is blank or starts with "null", so a typed
        // author survives.
        if (StringUtils.isBlank(author) || author.startsWith("null")) { //$NON-NLS-1$
            author = ident;
        }
        if (StringUtils.isBlank(committer) || committer.startsWith("null")) { //$NON-NLS-1$
            committer = ident;
        }
    }

    /** Shows the message, author and committer in their fields. */
    public void updateUI() {
        String summary = commitMessage;
        String description = ""; //$NON-NLS-1$
        // Splits at the first newline: "Fix\n\nMore" gives summary Fix and description More,
        // because trimming removes the blank line.
        int newLine = commitMessage.indexOf('\n');
        if (newLine >= 0) {
            summary = commitMessage.substring(0, newLine).trim();
            description = commitMessage.substring(newLine).trim();
        }
        setText(summaryText, summary);
        setText(descriptionText, description);
        setText(authorText, author);
        setText(committerText, committer);
    }

    private static void setText(Text text, String value) {
        if (text != null && !text.isDisposed()) {
            // A null value is shown as an empty field.
            text.setText(value == null ? "" : value); //$NON-NLS-1$
        }
    }

    /** A commit needs a summary, an author and a committer of the form "Name <mail>", and a repository that allows it. */
    public boolean checkCommitInfo() {
        String problem = null;
        // The checks run in order and only the first failure is reported.
        if (!commitAllowed) {
            problem = cannotCommitMessage;
        } else if (StringUtils.isBlank(getCommitMessage())) {
            problem = Messages.getString("CommitMessageComponent.message.empty"); //$NON-NLS-1$
        } else if (getAuthor() == null || RawParseUtils.parsePersonIdent(getAuthor()) == null) {
            problem = Messages.getString("CommitMessageComponent.author.invalid"); //$NON-NLS-1$
        } else if (getCommitter() == null || RawParseUtils.parsePersonIdent(getCommitter()) == null) {
            problem = Messages.getString("CommitMessageComponent.committer.invalid"); //$NON-NLS-1$
        }
        // The warning needs a live summary field for its shell, and the result is returned either
        // way.
        if (problem != null && summaryText != null && !summaryText.isDisposed()) {
            MessageDialog.openWarning(summaryText.getShell(), Messages.getString("CommitMessageComponent.title"), problem); //$NON-NLS-1$
        }
        return problem == null;
    }
}

// Stand-in for EGit's commit operation: commits what the index holds with JGit (author and committer given as
// "Name <mail>"), signed when asked to with the repository's signing setup.
package org.eclipse.egit.core.op;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.RawParseUtils;

public class CommitOperation implements IEGitOperation {

    private final Repository repository;

    private final PersonIdent author;

    private final PersonIdent committer;

    private final String message;

    private boolean amending;

    private boolean sign;

    private RevCommit commit;

    public CommitOperation(Repository repository, String author, String committer, String message) throws CoreException {
        this.repository = repository;
        this.author = parse(author);
        this.committer = parse(committer);
        this.message = message;
    }

    private static PersonIdent parse(String ident) throws CoreException {
        PersonIdent person = ident == null ? null : RawParseUtils.parsePersonIdent(ident);
        if (person == null) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.egit.core", "Invalid identity: " + ident)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return person;
    }

    public void setAmending(boolean amending) {
        this.amending = amending;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    /** Gerrit change ids are not computed by this stand-in. */
    public void setComputeChangeId(boolean computeChangeId) {
    }

    public Repository getRepository() {
        return repository;
    }

    public RevCommit getCommit() {
        return commit;
    }

    @Override
    public void execute(IProgressMonitor monitor) throws CoreException {
        try (Git git = new Git(repository)) {
            CommitCommand command = git.commit().setAuthor(author).setCommitter(committer).setMessage(message)
                    .setAmend(amending);
            if (sign) {
                command.setSign(true);
            }
            commit = command.call();
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.egit.core", e.getMessage(), e)); //$NON-NLS-1$
        }
    }

    @Override
    public ISchedulingRule getSchedulingRule() {
        // This stub returns no scheduling rule, so the commit job can run alongside any other;
        // EGit's commit operation takes a rule on the repository.
        return null;
    }
}

/*
 * Base for object ids backed by an Eclipse team IFileRevision. It holds the owning rev-commit and
 * the revision, reads content from the revision's storage, and leaves the cache version to
 * subclasses.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.history.IFileRevision;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;

public abstract class TalendFileRevisionObjectId implements ITalendObjectId {

    private ITalendRevCommit revCommit;

    private IFileRevision fileRevision;

    public TalendFileRevisionObjectId(ITalendRevCommit revCommit, IFileRevision fileRevision) {
        this.revCommit = revCommit;
        this.fileRevision = fileRevision;
    }

    @Override
    public InputStream getContentStream(IProgressMonitor monitor) throws Exception {
        // Storage is fetched with the caller's monitor on each call, and the caller owns and must
        // close the returned stream.
        return getFileRevision().getStorage(monitor).getContents();
    }

    protected IFileRevision getFileRevision() {
        return fileRevision;
    }

    protected ITalendRevCommit getTalendRevCommit() {
        return revCommit;
    }

}

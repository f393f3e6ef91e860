/*
 * Versions a file revision from the Git index by the blob id the index records for its path, so
 * cached content can be tied to that blob.
 */
package org.talend.repository.gitmerge.ui.commit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.internal.storage.OpenWorkspaceVersionEnabled;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.team.core.history.IFileRevision;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;
import org.talend.repository.gitmerge.items.cache.NullCacheVersion;
import org.talend.repository.gitmerge.items.cache.ObjectIdCacheVersion;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class TalendIndexFileRevisionObjectId extends TalendFileRevisionObjectId {

    public TalendIndexFileRevisionObjectId(ITalendRevCommit revCommit, IFileRevision fileRevision) {
        super(revCommit, fileRevision);
    }

    @Override
    public ICacheVersion getCacheVersion(IProgressMonitor monitor) throws Exception {
        // The index is read fresh from the repository on each call. The revision must implement
        // OpenWorkspaceVersionEnabled or the cast throws ClassCastException. The -1 is passed
        // through to locateBlobObjectId as is.
        ObjectId objId = MergeUtils.locateBlobObjectId(getTalendRevCommit().getRepository().readDirCache(),
                ((OpenWorkspaceVersionEnabled) getFileRevision()).getGitPath(), -1);
        // A path with no index entry gets the shared null cache version instead of a null return.
        if (objId == null) {
            return NullCacheVersion.get();
        }
        return new ObjectIdCacheVersion(objId);
    }

}

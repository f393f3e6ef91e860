/*
 * Identifies one blob by its Git object id, together with the rev-commit it came from. Content is
 * streamed from that commit's repository, and the cache version is built from the object id alone.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;
import org.talend.repository.gitmerge.items.cache.ObjectIdCacheVersion;

public class TalendObjectId implements ITalendObjectId {

    private ITalendRevCommit revCommit;

    private ObjectId objectId;

    public TalendObjectId(ITalendRevCommit revCommit, ObjectId objectId) {
        this.revCommit = revCommit;
        this.objectId = objectId;
    }

    @Override
    public InputStream getContentStream(IProgressMonitor monitor) throws Exception {
        Repository repository = getRevCommit().getRepository();
        // open throws MissingObjectException when the id is not in the repository. The returned
        // stream is the caller's to close.
        ObjectLoader objLoader = repository.open(getObjectId());
        return objLoader.openStream();
    }

    public ITalendRevCommit getRevCommit() {
        return revCommit;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    @Override
    public ICacheVersion getCacheVersion(IProgressMonitor monitor) throws Exception {
        // The version depends only on the object id, so two instances with the same id give
        // equivalent inputs for the version.
        return new ObjectIdCacheVersion(this.getObjectId());
    }
}

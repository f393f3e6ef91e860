/*
 * Cache version keyed by a JGit ObjectId; two versions are equal when their object ids are equal.
 */
package org.talend.repository.gitmerge.items.cache;

import org.eclipse.jgit.lib.ObjectId;

public class ObjectIdCacheVersion extends AbstractCacheVersion {
    /**
     * Set only by the constructor and never reassigned in this class.
     */
    private ObjectId objectId;

    public ObjectIdCacheVersion(final ObjectId objId) {
        this.objectId = objId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof ObjectIdCacheVersion) {
            return this.getObjectId().equals(((ObjectIdCacheVersion) obj).getObjectId());
        }

        return false;
    }

    public int hashCode() {
        // A null id hashes to 0; otherwise the hash comes from the ObjectId itself, in step with
        // equals.
        return this.objectId == null ? 0 : this.objectId.hashCode();
    }

    /**
     * Getter for objectId.
     * 
     * @return the objectId
     */
    private ObjectId getObjectId() {
        return this.objectId;
    }
}

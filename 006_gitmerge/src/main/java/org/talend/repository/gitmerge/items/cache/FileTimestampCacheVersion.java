/*
 * Represents a file's cache version by its last-modified time, read once in the constructor.
 * Equality and hash use only that timestamp, so versions of two different files with the same time
 * compare equal.
 */
package org.talend.repository.gitmerge.items.cache;

import java.io.File;

public class FileTimestampCacheVersion extends AbstractCacheVersion {

    private File file;

    private long timestamp;

    public FileTimestampCacheVersion(final File file) {
        this.file = file;
        // Stays -1 when the file is null or does not exist, so any two such versions are equal.
        this.timestamp = -1;
        if (this.file != null && this.file.exists()) {
            this.timestamp = this.file.lastModified();
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof FileTimestampCacheVersion) {
            if (getTimestamp() == ((FileTimestampCacheVersion) obj).getTimestamp()) {
                return true;
            }
            return false;
        } 
        return false;
    }

    public int hashCode() {
        return Long.hashCode(this.timestamp);
    }

    /**
     * Getter for timestamp.
     * @return the timestamp
     */
    private long getTimestamp() {
        return this.timestamp;
    }


}

package org.talend.repository.gitmerge.items.cache;

/**
 * Version marker of one cached file content: two equal versions mean the content has not changed.
 */
public interface ICacheVersion {

    /**
     * Null-safe comparison: two nulls are equal, a null never equals a version.
     */
    public static boolean equals(ICacheVersion v1, ICacheVersion v2) {
        if (v1 == v2) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        return v1.equals(v2);
    }
}

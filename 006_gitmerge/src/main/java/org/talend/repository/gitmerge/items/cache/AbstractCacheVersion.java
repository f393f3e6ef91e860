/*
 * Abstract base shared by the cache version kinds, adding no members.
 */
package org.talend.repository.gitmerge.items.cache;

public abstract class AbstractCacheVersion implements ICacheVersion {

}

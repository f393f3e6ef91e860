/*
 * Cache version that stands for having no version, kept as one lazily created shared instance.
 */
package org.talend.repository.gitmerge.items.cache;

public class NullCacheVersion extends AbstractCacheVersion {

    private static NullCacheVersion instance;

    private NullCacheVersion() {
        super();
    }
    
    public static NullCacheVersion get() {
        if (instance != null) {
            return instance;
        }
        
        // Checked again under the class lock so that concurrent first calls still create only one
        // instance.
        synchronized (NullCacheVersion.class) {
            if (instance == null) {
                instance = new NullCacheVersion();
            }
        }
        
        return instance;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        // Every NullCacheVersion equals every other, whatever its identity.
        if (obj instanceof NullCacheVersion) {
            return true;
        }
        
        return false;
    }
}

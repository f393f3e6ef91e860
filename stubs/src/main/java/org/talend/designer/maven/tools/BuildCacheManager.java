// Stand-in for the host's build cache: the stand-in host builds no job, so there is no built code to forget.
package org.talend.designer.maven.tools;

public class BuildCacheManager {

    private static final BuildCacheManager INSTANCE = new BuildCacheManager();

    public static BuildCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearAllCodesCache() {
        // nothing is built here, so nothing is cached
    }
}

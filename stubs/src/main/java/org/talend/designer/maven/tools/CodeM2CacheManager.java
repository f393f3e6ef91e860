// Stand-in for the host's local Maven repository cache of the code projects: the stand-in host installs no code
// project in a Maven repository, so there is no cache status to update.
package org.talend.designer.maven.tools;

public class CodeM2CacheManager {

    public static void updateAllCacheStatus(boolean isUpdated) {
        // nothing is installed in a Maven repository here
    }
}

// Stand-in for the host's shared-installation helpers: the stand-in host runs from the user's own installation.
package org.talend.core.runtime.util;

public final class SharedStudioUtils {

    private SharedStudioUtils() {
    }

    /** Whether the installation is shared by several users (never, for the stand-in). */
    public static boolean isSharedStudioMode() {
        return false;
    }
}

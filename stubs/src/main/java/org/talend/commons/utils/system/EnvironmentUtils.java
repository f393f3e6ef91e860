// Stand-in for the host's environment helper: tells the operating system.
package org.talend.commons.utils.system;

public class EnvironmentUtils {

    public static boolean isWindowsSystem() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public static boolean isMacOsSytem() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public static boolean isLinuxUnixSystem() {
        return !isWindowsSystem() && !isMacOsSytem();
    }
}

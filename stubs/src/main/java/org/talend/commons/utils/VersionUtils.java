// Stand-in for the host's version helper: reads versions written as "<product name>-<version>".
package org.talend.commons.utils;

public class VersionUtils {

    /** The version of the program shown to the user: the setting host.version. */
    public static String getDisplayVersion() {
        return System.getProperty("host.version", "8.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The version without the product name in front of it: "Data Integration-8.0.1" gives "8.0.1". */
    public static String getProductVersionWithoutBranding(String productVersion) {
        if (productVersion == null) {
            return null;
        }
        for (int i = 0; i < productVersion.length(); i++) {
            if (Character.isDigit(productVersion.charAt(i)) && (i == 0 || productVersion.charAt(i - 1) == '-')) {
                return productVersion.substring(i);
            }
        }
        return productVersion;
    }

    /** The full version of the program, with its qualifier: the setting host.internalVersion, else the display one. */
    public static String getInternalVersion() {
        return System.getProperty("host.internalVersion", getDisplayVersion()); //$NON-NLS-1$
    }

    /** The version of the program without qualifier (major.minor.micro). */
    public static String getVersion() {
        String[] parts = getInternalVersion().split("[.-]"); //$NON-NLS-1$
        return parts.length >= 3 ? parts[0] + "." + parts[1] + "." + parts[2] : getInternalVersion(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The version of the product that patches are made for: major.minor.micro. */
    public static String getTalendVersion() {
        return getVersion();
    }

    /** Whether a product version read from a project is unusable: blank, or with no version number in it. */
    public static boolean isInvalidProductVersion(String productVersion) {
        String version = getProductVersionWithoutBranding(productVersion);
        return version == null || version.isBlank() || !Character.isDigit(version.charAt(0));
    }
}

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
}

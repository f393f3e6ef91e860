// Stand-in for the host's urls of the cloud sign-on: taken from the settings signon.tokenUrl and
// signon.redirectUrl (or signon.tokenUrl.<data center>, signon.redirectUrl.<data center>).
package org.talend.signon.util;

public class TMCRepositoryUtil {

    private static String setting(String name, String dataCenter) {
        return System.getProperty(name + "." + dataCenter, System.getProperty(name)); //$NON-NLS-1$
    }

    public static String getTokenURL(String dataCenter) {
        return setting("signon.tokenUrl", dataCenter); //$NON-NLS-1$
    }

    public static String getRedirectURL(String dataCenter) {
        return setting("signon.redirectUrl", dataCenter); //$NON-NLS-1$
    }
}

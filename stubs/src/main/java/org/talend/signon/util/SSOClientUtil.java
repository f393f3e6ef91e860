// Stand-in for the host's cloud sign-on client: its client id is the setting signon.clientId.
package org.talend.signon.util;

public class SSOClientUtil {

    private static final SSOClientUtil INSTANCE = new SSOClientUtil();

    public static SSOClientUtil getInstance() {
        return INSTANCE;
    }

    public String getClientID() {
        return System.getProperty("signon.clientId"); //$NON-NLS-1$
    }
}

// Stand-in for the host's network helper: reads the JVM's default authenticator.
package org.talend.commons.utils.network;

import java.net.Authenticator;

public class NetworkUtil {

    public static Authenticator getDefaultAuthenticator() {
        return Authenticator.getDefault();
    }
}

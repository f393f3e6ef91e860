// Stand-in for the host's SSL set-up of the install folder: the JVM's default SSL context and host name check.
package org.talend.utils.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SSLUtils {

    private SSLUtils() {
    }

    public static SSLUtils getInstance(String installFolder) {
        return new SSLUtils();
    }

    public SSLContext getSSLContext() throws Exception {
        return SSLContext.getDefault();
    }

    public HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}

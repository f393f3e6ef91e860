// Stand-in for EGit's secure-store access: keeps the credentials stored for a server URI for the
// session, keyed by the URI without its user.
package org.eclipse.egit.ui.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.jgit.transport.URIish;

public class SecureStoreUtils {

    private static final Map<String, UserPasswordCredentials> STORE = new ConcurrentHashMap<>();

    private static String key(URIish uri) {
        return uri.setUser(null).setPass(null).toString();
    }

    public static boolean storeCredentials(UserPasswordCredentials credentials, URIish uri) {
        if (credentials == null || uri == null) {
            return false;
        }
        STORE.put(key(uri), credentials);
        return true;
    }

    public static UserPasswordCredentials getCredentials(URIish uri) {
        return uri == null ? null : STORE.get(key(uri));
    }

    public static void clearCredentials(URIish uri) {
        if (uri != null) {
            STORE.remove(key(uri));
        }
    }
}

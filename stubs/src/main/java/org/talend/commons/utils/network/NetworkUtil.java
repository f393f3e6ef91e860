// Stand-in for the host's network helper: reads the JVM's default authenticator, encodes urls.
package org.talend.commons.utils.network;

import java.net.Authenticator;
import java.net.URI;
import java.net.URL;

public class NetworkUtil {

    public static Authenticator getDefaultAuthenticator() {
        return Authenticator.getDefault();
    }

    /**
     * Nothing to load: the stand-in keeps the JVM's authenticator.
     */
    public static void loadAuthenticator() {
    }

    /**
     * The url with its path and query quoted where they hold characters that a url cannot carry (spaces...).
     */
    public static URL encodeUrl(String url) throws Exception {
        URL raw = new URL(url);
        return new URI(raw.getProtocol(), raw.getUserInfo(), raw.getHost(), raw.getPort(), raw.getPath(), raw.getQuery(),
                raw.getRef()).toURL();
    }

    /**
     * Carries the svn proxy settings (the "servers" file of an svn configuration folder) from the old configuration
     * folder of an svn client to its new one.
     */
    public static void updateSvnkitConfigureFile(String oldConfigDirectory, String newConfigDirectory) {
        if (oldConfigDirectory == null || newConfigDirectory == null) {
            return;
        }
        java.io.File servers = new java.io.File(oldConfigDirectory, "servers"); //$NON-NLS-1$
        java.io.File target = new java.io.File(newConfigDirectory, "servers"); //$NON-NLS-1$
        if (servers.isFile() && !target.exists()) {
            try {
                java.nio.file.Files.copy(servers.toPath(), target.toPath());
            } catch (java.io.IOException e) {
                // the client keeps svn's default proxy settings
            }
        }
    }
}

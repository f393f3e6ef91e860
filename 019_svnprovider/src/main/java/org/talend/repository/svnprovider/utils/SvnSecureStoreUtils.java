/*
 * Keeps SVN user names and passwords in the Eclipse secure preferences store, one node per
 * repository URL under /SVN/. Slashes in the URL are encoded, so the URL forms a single node name.
 * Storing writes both values and flushes them. Reading returns a user and password pair only when
 * both are present. Clearing removes the whole node.
 */
package org.talend.repository.svnprovider.utils;

import java.io.IOException;

import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.talend.commons.exception.ExceptionHandler;

public class SvnSecureStoreUtils {

    private static final String SVN_PATH_PREFIX = "/SVN/";

    private static final String USER = "user";

    private static final String PASSWORD = "password";

    /**
     * Default secure store opened once when the class loads; getCredentials fetches the default
     * again instead of using this field.
     */
    private static ISecurePreferences preferences;
    static {
        preferences = SecurePreferencesFactory.getDefault();
    }

    public static boolean storeCredentials(String userName, String passWord, String uri) {
        String pathName = getPathName(uri);
        ISecurePreferences node = preferences.node(pathName);
        try {
            node.put(USER, userName, false);
            // Only the password is stored encrypted; the user name is kept unencrypted.
            node.put(PASSWORD, passWord, true);
            node.flush();
            return true;
        } catch (StorageException e) {
            ExceptionHandler.process(e);
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    public static String[] getCredentials(String uri) {
        try {
            ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
            String pathName = getPathName(uri);
            ISecurePreferences node = preferences.node(pathName);
            String user = node.get(USER, null);
            String password = node.get(PASSWORD, null);
            if (user == null || password == null) {
                return null;
            }
            return new String[] { user, password };
        } catch (StorageException e) {
            // A read failure deletes this URI's node before reporting, so a later read finds
            // nothing instead of the unreadable entry.
            clearCredentials(uri);
            ExceptionHandler.process(e);
        }
        return null;
    }

    public static void clearCredentials(String uri) {
        try {
            String pathName = getPathName(uri);
            ISecurePreferences node = preferences.node(pathName);
            node.removeNode();
            node.flush();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        } catch (IllegalStateException e) {
        }
    }

    private static String getPathName(String url) {
        return SVN_PATH_PREFIX + EncodingUtils.encodeSlashes(url);
    }
}

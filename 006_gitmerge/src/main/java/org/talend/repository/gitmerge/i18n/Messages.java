/*
 * Looks up localized strings for this plug-in from the "messages" resource bundle. The bundle is
 * loaded once, at class initialization, for the default locale.
 */
package org.talend.repository.gitmerge.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

@SuppressWarnings("nls")
public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages";

    public static final String PLUGIN_ID = "org.talend.repository.gitmerge";

    /**
     * ResourceBundle.getBundle throws MissingResourceException if the bundle is absent, which
     * makes class initialization fail.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME); //$NON-NLS-1$

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    /**
     * A call with only a key resolves to the single-argument overload, because Java prefers a
     * non-varargs match.
     */
    public static String getString(String key, Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, args);
    }
}

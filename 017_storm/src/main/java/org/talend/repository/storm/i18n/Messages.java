/*
 * Looks up localized strings for this plugin in the "messages" bundle by passing the plugin id and
 * bundle to the shared helper, with optional format arguments.
 */
package org.talend.repository.storm.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.storm"; //$NON-NLS-1$

    /**
     * Loaded once at class initialisation; a missing bundle makes getBundle throw
     * MissingResourceException, and the class fails to load.
     */
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(String key, Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, args);
    }
}

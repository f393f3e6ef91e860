/*
 * Looks up localized strings for the streaming plugin in the "messages" bundle, passing each key,
 * this plugin's id and the bundle to MessagesCore.
 */
package org.talend.repository.streaming.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages";//$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.streaming";

    /**
     * Loaded once during class initialization; if the bundle cannot be found, getBundle throws and
     * the class fails to load.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(final String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(final String key, final Object... values) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, values);
    }
}

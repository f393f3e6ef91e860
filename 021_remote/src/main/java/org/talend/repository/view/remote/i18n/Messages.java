/*
 * Looks up localized strings for this plug-in from the "messages" resource bundle and passes the
 * plug-in id to MessagesCore with each lookup.
 */
package org.talend.repository.view.remote.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.view.remote"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; if no bundle is found, ResourceBundle.getBundle
     * throws MissingResourceException.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(final String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    /**
     * The varargs overload passes the arguments on to MessagesCore together with the key.
     */
    public static String getString(final String key, final Object... arguments) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, arguments);
    }
}

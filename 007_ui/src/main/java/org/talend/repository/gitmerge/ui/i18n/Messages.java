/*
 * Resolves localized text by key from the "messages" resource bundle, loaded once when the class
 * initializes; both lookups hand this plugin's id to MessagesCore, and the varargs form also
 * passes arguments.
 */
package org.talend.repository.gitmerge.ui.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages";

    public static final String PLUGIN_ID = "org.talend.repository.gitmerge.ui";

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(String key, Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, args);
    }

}

/*
 * Returns localized strings from the "messages" resource bundle through MessagesCore with a fixed
 * plugin id. The varargs overload also passes arguments for formatting.
 */
package org.talend.repository.datalineage.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages";//$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.core";//$NON-NLS-1$

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(String key, Object... arguments) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, arguments);
    }
}

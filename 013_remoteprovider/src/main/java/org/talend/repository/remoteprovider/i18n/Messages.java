/*
 * Looks up localized strings by key in the "messages" resource bundle, delegating to MessagesCore
 * with this plugin's id; the second overload also passes values to fill into the message.
 */
package org.talend.repository.remoteprovider.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.remoteprovider"; //$NON-NLS-1$

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(String key, Object... values) {
        return getString(key, PLUGIN_ID, resourceBundle, values);
    }
}

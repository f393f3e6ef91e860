/*
 * Looks up localised strings for this plugin from the messages resource bundle; the varargs form
 * passes parameters on to MessagesCore.
 */
package org.talend.repository.bigdataconfigurations.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.bigdataconfigurations"; //$NON-NLS-1$

    /**
     * Loaded during static initialisation, so a missing bundle makes the class itself fail to
     * load.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(String key, Object... params) {
        return getString(key, PLUGIN_ID, resourceBundle, params);
    }
}

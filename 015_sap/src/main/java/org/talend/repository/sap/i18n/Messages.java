/*
 * Looks up localized strings for the SAP repository plugin in the "messages" resource bundle and
 * hands each lookup to MessagesCore together with this plugin's id.
 */
package org.talend.repository.sap.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

/**
 * 
 * Messages class.
 * 
 */
public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.sap"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, when the class initializes; if it is missing, getBundle throws
     * and the class fails to load.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    /**
     * Passes the values on to the MessagesCore overload instead of calling the single-argument
     * form above.
     */
    public static String getString(String key, Object... values) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, values);
    }

}

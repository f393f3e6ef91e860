/*
 * Looks up localized text for this plugin in the "messages" resource bundle. One overload returns
 * the plain entry and the other passes extra arguments to MessagesCore to fill in the text.
 */
package org.talend.repository.brms.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.repository.brms"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, when the class is initialized. A missing bundle throws
     * MissingResourceException at that point rather than on lookup.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(final String key) {
        // Resolves to the inherited three-argument MessagesCore.getString, with this plugin's id
        // and bundle.
        return Messages.getString(key, PLUGIN_ID, resourceBundle);
    }

    public static String getString(final String key, final Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, args);
    }

}

// Stand-in for the host's message base class: each part hands its PLUGIN_ID, and the key is resolved in the
// messages.properties of the part (bundle) with that symbolic name, since one class path shows only one root
// "messages" bundle; the bundle handed in is the fallback.
package org.talend.commons.i18n;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.osgi.framework.Bundle;

import host.Framework;

public abstract class MessagesCore {

    public static final String KEY_NOT_FOUND_PREFIX = "!!!"; //$NON-NLS-1$

    public static final String KEY_NOT_FOUND_SUFFIX = "!!!"; //$NON-NLS-1$

    private static final Map<String, ResourceBundle> BUNDLES = new HashMap<>();

    public static String getString(String key, String pluginId, ResourceBundle resourceBundle) {
        ResourceBundle own = bundleOf(pluginId);
        for (ResourceBundle rb : new ResourceBundle[] { own, resourceBundle }) {
            if (rb == null) {
                continue;
            }
            try {
                return rb.getString(key);
            } catch (MissingResourceException e) {
                // try the next one
            }
        }
        return KEY_NOT_FOUND_PREFIX + key + KEY_NOT_FOUND_SUFFIX;
    }

    public static String getString(String key, String pluginId, ResourceBundle resourceBundle, Object... args) {
        String pattern = getString(key, pluginId, resourceBundle);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return MessageFormat.format(pattern, args);
    }

    /** The messages.properties of the part with that symbolic name, or null. */
    private static synchronized ResourceBundle bundleOf(String pluginId) {
        if (pluginId == null) {
            return null;
        }
        if (!BUNDLES.containsKey(pluginId)) {
            ResourceBundle rb = null;
            Bundle bundle = Framework.bundle(pluginId);
            URL url = bundle == null ? null : bundle.getEntry("messages.properties"); //$NON-NLS-1$
            if (url != null) {
                try (InputStream in = url.openStream()) {
                    rb = new PropertyResourceBundle(in);
                } catch (Exception e) {
                    rb = null;
                }
            }
            BUNDLES.put(pluginId, rb);
        }
        return BUNDLES.get(pluginId);
    }
}

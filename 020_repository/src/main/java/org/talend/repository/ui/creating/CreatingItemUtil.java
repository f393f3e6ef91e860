/*
 * Builds platform:/plugin URL strings, mainly for images.
 */
package org.talend.repository.ui.creating;

import java.util.function.Function;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.internal.loader.EquinoxClassLoader;
import org.talend.commons.ui.runtime.CommonUIPlugin;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;

public class CreatingItemUtil {

    /**
     * No slash handling is done: ("a.b", "icons/x.png") gives "platform:/plugin/a.b/icons/x.png",
     * and a leading slash in path would produce a double slash.
     */
    public static String generatePlatformUrl(String bundleName, String path) {
        return "platform:/plugin/" + bundleName + "/" + path;
    }

    public static String generatePlatformUrl(IImage image) {
        // an image descriptor that is also a Function may supply its own url
        ImageDescriptor imageDesc = ImageProvider.getImageDesc(image);
        // A descriptor's own url wins. Only if it returns null does the bundle-based url get
        // built.
        if (imageDesc instanceof Function func) {
            Object urlPath = func.apply(null);
            if (urlPath != null) {
                return urlPath.toString();
            }
        }

        // Fallback bundle used when the location class was not loaded by an Equinox bundle loader.
        String symbolicName = CommonUIPlugin.BUNDLE_ID;

        // use the bundle that loaded the image location class
        ClassLoader classLoader = image.getLocation().getClassLoader();
        if (classLoader instanceof EquinoxClassLoader equinoxClassLoader) {
            symbolicName = equinoxClassLoader.getBundle().getSymbolicName();
        }

        return generatePlatformUrl(symbolicName, image.getPath());
    }

    /**
     * Returns null unless the descriptor is a Function that yields a non-null value for a null
     * argument.
     */
    public static String getImageUrl(ImageDescriptor imageDesc) {
        if (imageDesc instanceof Function func) {
            Object urlPath = func.apply(null);
            if (urlPath != null) {
                return urlPath.toString();
            }
        }
        return null;
    }
}

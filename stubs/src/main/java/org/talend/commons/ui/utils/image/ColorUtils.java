// Stand-in for the host's color cache: one SWT color per RGB value, kept for the session.
package org.talend.commons.ui.utils.image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorUtils {

    private static final Map<RGB, Color> CACHE = new ConcurrentHashMap<>();

    public static Color getCacheColor(RGB rgb) {
        return CACHE.computeIfAbsent(rgb, Color::new);
    }
}

// Stand-in for the host's HTML page helper: whether pages show raster images in place of SVG ones, a setting
// (system property host.html.disableSVG, off by default) where the host asks the browser in use.
package org.talend.commons.ui.html;

public final class TalendHtmlModelUtil {

    private TalendHtmlModelUtil() {
    }

    public static boolean disableSVGImage() {
        return Boolean.getBoolean("host.html.disableSVG"); //$NON-NLS-1$
    }
}

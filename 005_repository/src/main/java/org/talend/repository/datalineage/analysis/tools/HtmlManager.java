package org.talend.repository.datalineage.analysis.tools;

import org.eclipse.swt.graphics.RGB;

/**
 * Wraps texts in the few HTML tags the figures of the analysis tree render.
 */
public final class HtmlManager {

    private HtmlManager() {
    }

    public static String calcHtmlBold(String text) {
        return "<b>" + text + "</b>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String calcHtmlItalic(String text) {
        return "<i>" + text + "</i>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * For example, "a" in red gives &lt;font color="#ff0000"&gt;a&lt;/font&gt;.
     */
    public static String calcHtmlFont(String text, RGB color) {
        if (color == null) {
            return text;
        }
        return String.format("<font color=\"#%02x%02x%02x\">%s</font>", color.red, color.green, color.blue, text); //$NON-NLS-1$
    }
}

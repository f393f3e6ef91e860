package org.talend.repository.datalineage.analysis.tools;

import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the secondary texts of the analysis tree.
 */
public final class ColorHelper {

    private static final RGB DARK = new RGB(128, 128, 128);

    private static final RGB RED = new RGB(200, 0, 0);

    private ColorHelper() {
    }

    public static RGB getDakeColor() {
        return DARK;
    }

    public static RGB getRedColor() {
        return RED;
    }
}

// Stand-in for the host's colour constants, as far as the parts call them.
package org.talend.commons.ui.runtime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class ColorConstants {

    private ColorConstants() {
    }

    /** The background of tables and lists on this display. */
    public static Color getTableBackgroundColor() {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }
}

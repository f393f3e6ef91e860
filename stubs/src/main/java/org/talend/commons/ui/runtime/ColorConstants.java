// Stand-in for the host's colour constants, as far as the parts call them.
package org.talend.commons.ui.runtime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class ColorConstants {

    public static final Color WHITE_COLOR = new Color(null, 255, 255, 255);

    public static final Color RED_COLOR = new Color(null, 255, 0, 0);

    /** Background of an information message. */
    public static final Color INFO_COLOR = new Color(null, 225, 240, 255);

    /** Background of a warning message. */
    public static final Color WARN_COLOR = new Color(null, 255, 243, 205);

    /** Background of an error message or field. */
    public static final Color ERR_COLOR = new Color(null, 255, 220, 220);

    private ColorConstants() {
    }

    /** The background of tables and lists on this display. */
    public static Color getTableBackgroundColor() {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }
}

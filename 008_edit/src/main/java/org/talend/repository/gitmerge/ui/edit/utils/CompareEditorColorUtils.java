package org.talend.repository.gitmerge.ui.edit.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the lines the compare editor draws between its sides.
 */
public final class CompareEditorColorUtils {

    /** The line of the selected row. */
    public static Color selectedColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);

    /** The line of the other rows. */
    public static Color deselectedColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

    private CompareEditorColorUtils() {
    }
}

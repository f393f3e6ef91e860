package org.talend.repository.gitmerge.ui.edit.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * Fonts of the compare editor.
 */
public final class SWTUtil {

    /** The font of the title of the content pane. */
    public static Font titleFont = JFaceResources.getBannerFont();

    private SWTUtil() {
    }
}

package org.talend.repository.gitmerge.ui.stylers;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styles a part of a styled label with the bold dialog font.
 */
public class BoldStyler extends StyledString.Styler {

    @Override
    public void applyStyles(TextStyle textStyle) {
        textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
    }

}

// Stand-in for the host's styled wizard: the spacing and colours its pages take.
package org.talend.commons.ui.swt.dialogs;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Color;

public interface ITalendWizard extends IWizard {

    int getHorizonPadding();

    int getHorizonMargin();

    int getVerticalPadding();

    int getVerticalMargin();

    /** Whether the pages show their messages themselves instead of the dialog's message area. */
    boolean hideDefaultMessageArea();

    Color getForegroundColor();

    Color getBackgroundColor();
}

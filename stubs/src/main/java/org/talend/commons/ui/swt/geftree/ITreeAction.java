// Stand-in for the host's figure tree: what the tree asks of the figure of each branch.
package org.talend.commons.ui.swt.geftree;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Image;

public interface ITreeAction {

    void setSelected(boolean value);

    boolean enableSelect();

    boolean enableDoubleClick();

    boolean enableHover();

    void setHoverColor(IFigure figure, boolean enter);

    Image getElementImage();

    void dispose();
}

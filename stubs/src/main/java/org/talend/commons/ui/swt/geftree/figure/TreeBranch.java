// Stand-in for the host's figure tree: a branch shows the figure of its element and, when expanded, its child
// branches below it, indented.
package org.talend.commons.ui.swt.geftree.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;

public class TreeBranch extends Figure {

    private final IFigure element;

    private final Figure contents = new Figure();

    private boolean expanded = true;

    public TreeBranch(IFigure element) {
        this.element = element;
        setLayoutManager(new ToolbarLayout(false));
        ToolbarLayout contentsLayout = new ToolbarLayout(false);
        contentsLayout.setSpacing(2);
        contents.setLayoutManager(contentsLayout);
        contents.setBorder(new MarginBorder(0, 20, 0, 0));
        add(element);
        add(contents);
    }

    public IFigure getElement() {
        return element;
    }

    /** The figure holding the child branches. */
    public IFigure getContentsPane() {
        return contents;
    }

    public void addBranch(TreeBranch branch) {
        contents.add(branch);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        contents.setVisible(expanded);
        revalidate();
    }
}

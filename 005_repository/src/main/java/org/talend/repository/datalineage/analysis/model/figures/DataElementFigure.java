/*
 * Base draw2d figure for one data lineage element. The constructor installs a layout, lets
 * initTitleFigure add the title child, which subclasses extend with more children, then attaches
 * an HTML tooltip built from the model's tooltip text. Selection recolors this figure and every
 * nested DataElementFigure, and paint applies the stored alpha. The ITreeAction methods decide
 * selection, double-click and hover from the model's type and hover flag.
 */
package org.talend.repository.datalineage.analysis.model.figures;

import java.util.Iterator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.swt.geftree.ITreeAction;
import org.talend.commons.ui.utils.workbench.gef.SimpleHtmlFigure;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.analysis.tools.DataAnalysisFigureFactory;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.RootDataElement;

public class DataElementFigure extends Figure implements ITreeAction {

    private boolean selected;

    protected static final int COL = 20;

    protected DataElement model;

    /**
     * -1 means no alpha was set; paint then draws fully opaque at 255.
     */
    private int alpha = -1;

    protected Figure titleFig;

    protected SimpleHtmlFigure hintFig;

    private final DataAnalysisFigureFactory figureFactory;

    public DataElementFigure(DataElement model) {
        // Assigned first because initTitleFigure overrides call getFigureFactory while this
        // constructor is still running.
        this.figureFactory = DataAnalysisFigureFactory.getFactory();
        // The layout is installed before any child is added; subclasses change it by overriding
        // createLayoutManager, which runs here before their own constructor bodies.
        setLayoutManager(createLayoutManager());

        // Set before initTitleFigure, which reads the model through getModel to build the title
        // text.
        this.model = model;

        initTitleFigure();

        // The hint figure is only created after initTitleFigure, so title-building code must not
        // use getHintFig.
        this.hintFig = new SimpleHtmlFigure();
        setHint(model.getToolTipText());

        this.setOpaque(true);
    }

    protected LayoutManager createLayoutManager() {
        return DataLineageManager.createFigureLayout(COL / 2);
    }

    protected Figure getTitleFig() {
        return this.titleFig;
    }

    protected SimpleHtmlFigure getHintFig() {
        return this.hintFig;
    }

    protected void initTitleFigure() {
        this.titleFig = getFigureFactory().createHtmlFigure(getModel().createTitle(true));

        // A null factory result is replaced by an empty Figure, so titleFig is never null after
        // construction.
        if (this.titleFig == null) {
            this.titleFig = new Figure();
        }

        add(this.titleFig);
    }

    public DataElement getModel() {
        return this.model;
    }

    public DataAnalysisFigureFactory getFigureFactory() {
        return this.figureFactory;
    }

    public void setHint(String hintText) {
        // A null or empty hint removes the tooltip; otherwise the one hint figure is reused and
        // resized to its preferred size for the new text.
        if (hintText == null || hintText.equals("")) {
            setToolTip(null);
        } else {
            hintFig.setText(hintText);
            hintFig.setSize(hintFig.getPreferredSize());
            setToolTip(hintFig);
        }
    }

    @Override
    public void paint(Graphics graphics) {
        if (alpha != -1) {
            graphics.setAlpha(alpha);
        } else {
            graphics.setAlpha(255);
        }
        super.paint(graphics);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setSelected(boolean value) {
        selected = value;
        if (selected) {
            setForegroundColor(ColorConstants.blue);
            setBackgroundColor(ColorConstants.gray);
        } else {
            setBackgroundColor(null);
            setForegroundColor(null);
        }
        // Passes the same state down to nested element figures, then repaints so the color change
        // shows.
        this.setSelectedChild(this, value);
        this.repaint();
    }

    /**
     * Selects or unselects all the children figures of the given figure.
     * 
     * @param root
     * @param value
     */
    private void setSelectedChild(DataElementFigure root, boolean value) {
        if (root == null) {
            return;
        }
        Iterator<?> itor = root.getChildren().iterator();
        while (itor.hasNext()) {
            Object fig = itor.next();
            if (fig instanceof DataElementFigure) {
                // Descends into the child's own children first, then selects the child itself,
                // whose setSelected propagates below it again.
                setSelectedChild((DataElementFigure) fig, value);
                ((DataElementFigure) fig).setSelected(value);
            }

        }
    }

    public boolean enableDoubleClick() {
        return !(getModel() instanceof RootDataElement);
    }

    /**
     * @return false if the model is a root data element
     */
    public boolean enableSelect() {
        return !(getModel() instanceof RootDataElement);
    }

    public boolean enableHover() {
        if (getModel() != null) {
            if (getModel().isEnableHover()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disposes the model before dropping all child figures; the model must not be null here.
     */
    public void dispose() {
        getModel().dispose();
        this.removeAll();
    }

    public void setHoverColor(IFigure fig, boolean enter) {
        // Only colors fig when this figure's model allows hover; on exit the background goes back
        // to null, so it inherits the parent's color.
        if (this.enableHover()) {
            if (enter) {
                fig.setBackgroundColor(ColorConstants.lightBlue);
            } else {
                fig.setBackgroundColor(null);
            }
        }
    }

    public Image getElementImage() {
        return (Image) getModel().getImage();

    }
}

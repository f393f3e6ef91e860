/*
 * Draws a column element as one row: an optional operation figure, the base title, then an
 * optional box holding the LEFT_ICON image and the setting text.
 */
package org.talend.repository.datalineage.analysis.model.node;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.ColumnDataElement;

public class ColumnDataElementFigure extends DataElementFigure {

    public ColumnDataElementFigure(ColumnDataElement model) {
        super(model);

        // Replaces the layout the base constructor installed, after initTitleFigure has already
        // added the children; the only change from the base layout is 3 pixels of horizontal
        // spacing.
        GridLayout layout = DataLineageManager.createFigureLayout(COL / 2);
        layout.horizontalSpacing = 3;
        this.setLayoutManager(layout);

    }

    @Override
    public ColumnDataElement getModel() {
        return (ColumnDataElement) super.getModel();
    }

    @Override
    protected void initTitleFigure() {

        // Runs before super.initTitleFigure so the operation figure is added ahead of the title.
        String opString = getModel().createOperationString(true);

        if (opString != null) {
            IFigure fig = getFigureFactory().createHtmlFigure(opString);

            if (fig != null) {
                ColumnDataElementFigure.this.add(fig);
            }
        }

        super.initTitleFigure();

        String settingString = getModel().createSettingString(true);

        if (settingString != null) {

            // Icon and setting text share a nested figure with its own COL / 2 grid, so they are
            // laid out together as one child of this figure.
            IFigure addedFig = new Figure();
            GridLayout createFigureLayout = DataLineageManager.createFigureLayout(COL / 2);
            addedFig.setLayoutManager(createFigureLayout);

            ImageFigure fig = new ImageFigure(ImageProvider.getImage(EImage.LEFT_ICON));
            addedFig.add(fig);

            GridData data = new GridData();
            // Only the icon gets a constraint, indented 10 pixels; the setting figure uses the
            // layout's default.
            data.horizontalIndent = 10;
            createFigureLayout.setConstraint(fig, data);

            IFigure settingFig = getFigureFactory().createHtmlFigure(settingString);
            if (settingFig != null) {
                addedFig.add(settingFig);
            }

            this.add(addedFig);
        }
    }
}

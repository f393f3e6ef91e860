/*
 * Draws a node together with its columns: the title and label line come from the parent class,
 * then, if the node has columns, one nested container holds a factory-built figure for each
 * column.
 */
package org.talend.repository.datalineage.analysis.model.node;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.LayoutManager;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;

public class NodeWithColumnDataElementFigure extends NodeDataElementFigure {

    public NodeWithColumnDataElementFigure(NodeDataElement model) {
        super(model);
        // Forces a layout pass once construction has added all children.
        validate();
    }

    @Override
    public NodeDataElement getModel() {
        return super.getModel();
    }

    @Override
    protected LayoutManager createLayoutManager() {
        GridLayout layout = DataLineageManager.createFigureLayout(COL);
        // Same spacing as the schema figure: COL instead of COL / 2, 15 pixels between rows, no
        // vertical margin.
        layout.verticalSpacing = 15;
        layout.marginHeight = 0;
        return layout;
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        List<ColumnDataElement> columnElements = getModel().getColumns();
        // getColumns must not return null; an empty list adds no column container at all.
        if (!columnElements.isEmpty()) {
            Figure fig = new Figure();
            GridLayout layout = DataLineageManager.createFigureLayout(1);
            layout.verticalSpacing = 2;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            fig.setLayoutManager(layout);

            GridData data = new GridData();
            // The container spans COL grid columns, the same value this figure's layout was
            // created with.
            data.horizontalSpan = COL;
            getLayoutManager().setConstraint(fig, data);

            for (ColumnDataElement cde : columnElements) {
                DataElementFigure colFigure = getFigureFactory().createFigure(cde);

                data = new GridData();
                // Each column figure gets a default GridData in the inner layout.
                layout.setConstraint(colFigure, data);

                fig.add(colFigure);
            }

            this.add(fig);
        }
    }
}

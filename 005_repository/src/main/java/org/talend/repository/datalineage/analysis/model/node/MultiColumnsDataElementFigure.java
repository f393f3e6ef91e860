/*
 * Draws an element that groups several columns: the base title followed by one child figure per
 * column, each built by the factory, so each column figure keeps its own selection and hover
 * behaviour.
 */
package org.talend.repository.datalineage.analysis.model.node;

import org.eclipse.draw2d.LayoutManager;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;

public class MultiColumnsDataElementFigure extends DataElementFigure {

    public MultiColumnsDataElementFigure(MultiColumnsDataElement model) {
        super(model);
    }

    @Override
    public MultiColumnsDataElement getModel() {
        return (MultiColumnsDataElement) super.getModel();
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Uses 1 rather than the base COL / 2 when building the grid layout.
        return DataLineageManager.createFigureLayout(1);
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        for (ColumnDataElement elem : getModel().getColumns()) {
            // Columns the factory cannot draw come back null and are skipped; the rest keep the
            // model's column order.
            DataElementFigure fig = getFigureFactory().createFigure(elem);
            if (fig != null) {
                add(fig);
            }
        }
    }
}

/*
 * Draws a schema element like a repository element, with its own grid layout.
 */
package org.talend.repository.datalineage.analysis.model.figures;

import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.LayoutManager;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.model.datalineage.SchemaDataElement;

public class SchemaDataElementFigure extends RepositoryDataElementFigure {

    public SchemaDataElementFigure(SchemaDataElement model) {
        super(model);
    }

    @Override
    public SchemaDataElement getModel() {
        return (SchemaDataElement) super.getModel();
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Built with COL instead of the base COL / 2 (20 instead of 10), with 15 pixels between
        // rows and no top or bottom margin.
        GridLayout layout = DataLineageManager.createFigureLayout(COL);
        layout.verticalSpacing = 15;
        layout.marginHeight = 0;
        return layout;
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

    }

}

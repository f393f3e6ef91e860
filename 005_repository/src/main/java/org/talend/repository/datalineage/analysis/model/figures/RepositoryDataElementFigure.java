/*
 * Draws a repository-backed element as the base title followed, in this order, by HTML figures for
 * the repository state and the alias string, skipping either one when the factory returns null.
 */
package org.talend.repository.datalineage.analysis.model.figures;

import org.eclipse.draw2d.Figure;
import org.talend.repository.model.datalineage.RepositoryDataElement;

public class RepositoryDataElementFigure extends DataElementFigure {

    public RepositoryDataElementFigure(RepositoryDataElement model) {
        super(model);
    }

    @Override
    public RepositoryDataElement getModel() {
        return (RepositoryDataElement) super.getModel();
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        // Added after super so they come after the title in layout order.
        Figure repStateFig = getFigureFactory().createHtmlFigure(getModel().createRepState(true));
        if (repStateFig != null) {
            add(repStateFig);
        }

        Figure aliasFig = getFigureFactory().createHtmlFigure(getModel().createAliasString(true));
        if (aliasFig != null) {
            add(aliasFig);
        }
    }

}

/*
 * Draws a context group node as the usual title, with an HTML figure added after it when the model
 * provides a default string.
 */
package org.talend.repository.datalineage.analysis.model.context;

import org.eclipse.draw2d.Figure;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.ContextGroupDataElement;

public class ContextGroupDataElementFigure extends DataElementFigure {


    public ContextGroupDataElementFigure(ContextGroupDataElement model) {
        super(model);
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();
        String defaultString = this.getModel().createDefaultString(true);
        // A null string or a null figure from the factory adds nothing, leaving only the plain
        // title.
        if (defaultString != null) {
            Figure fig = getFigureFactory().createHtmlFigure(defaultString);
            if (fig != null) {
                this.add(fig);
            }
        }
    }
    
    /**
     * Narrows the model type so initTitleFigure() can call group methods without a cast.
     */
    @Override
    public ContextGroupDataElement getModel() {
        return (ContextGroupDataElement) super.getModel();
    }

}

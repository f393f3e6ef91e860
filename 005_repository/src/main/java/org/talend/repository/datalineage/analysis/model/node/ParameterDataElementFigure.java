/*
 * Draws a parameter element as the base title followed by an HTML figure of the model's display
 * string.
 */
package org.talend.repository.datalineage.analysis.model.node;

import org.eclipse.draw2d.IFigure;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.ParameterDataElement;

public class ParameterDataElementFigure extends DataElementFigure {

    public ParameterDataElementFigure(ParameterDataElement model) {
        super(model);
    }

    @Override
    public ParameterDataElement getModel() {
        return (ParameterDataElement) super.getModel();
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        String displayString = getModel().createDisplayString(true);

        // A null display string, or a null figure from the factory, leaves only the title.
        if (displayString != null) {
            IFigure fig = getFigureFactory().createHtmlFigure(displayString);

            if (fig != null) {
                this.add(fig);
            }
        }
    }

}

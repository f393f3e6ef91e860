/*
 * Draws a routine element with only the base title and tooltip; the override adds nothing, and
 * getModel just narrows the type.
 */
package org.talend.repository.datalineage.analysis.model.figures;

import org.talend.repository.model.datalineage.RoutineDataElement;

public class RoutineDataElementFigure extends DataElementFigure {

    public RoutineDataElementFigure(RoutineDataElement model) {
        super(model);
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();
    }

    @Override
    public RoutineDataElement getModel() {
        return (RoutineDataElement) super.getModel();
    }

}

/*
 * Draws a connection data element as the shared title figure followed by an HTML figure of the
 * model's connection information; when the factory returns no figure for that text, only the title
 * is shown.
 */
package org.talend.repository.datalineage.analysis.model.figures;

import org.eclipse.draw2d.Figure;
import org.talend.repository.model.datalineage.ConnectionDataElement;

public class ConnectionDataElementFigure extends DataElementFigure {

    public ConnectionDataElementFigure(ConnectionDataElement model) {
        super(model);
    }

    @Override
    public ConnectionDataElement getModel() {
        return (ConnectionDataElement) super.getModel();
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        Figure connFig = getFigureFactory().createHtmlFigure(getModel().createConnInfor(true));
        if (connFig != null) {
            add(connFig);
        }
    }
}

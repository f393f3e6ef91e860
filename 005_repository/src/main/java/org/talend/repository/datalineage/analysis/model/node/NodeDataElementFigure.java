/*
 * Draws a component node as the base title plus, when the node's unique name differs from its
 * label, an extra HTML figure made from the label string.
 */
package org.talend.repository.datalineage.analysis.model.node;

import org.eclipse.draw2d.IFigure;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.NodeDataElement;

public class NodeDataElementFigure extends DataElementFigure {

    public NodeDataElementFigure(NodeDataElement model) {
        super(model);
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        // For example, unique name "tMap_1" with label "tMap_1" adds nothing, while label "Join"
        // adds the label line; a null unique name never adds it.
        if (getModel().getUniqueName() != null && !getModel().getUniqueName().equals(getModel().getLabel())) {
            String labelString = getModel().createLabelString(true);

            if (labelString != null) {
                IFigure fig = getFigureFactory().createHtmlFigure(labelString);

                if (fig != null) {
                    this.add(fig);
                }
            }
        }

    }

    @Override
    public NodeDataElement getModel() {
        return (NodeDataElement) super.getModel();
    }

}

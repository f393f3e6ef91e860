// Stand-in for the host's figure of a Spark Streaming subjob box, with the figure of its run statistics.
package org.talend.designer.core.ui.editor.subjobcontainer.sparkstreaming;

import org.eclipse.draw2d.Figure;
import org.talend.commons.ui.utils.workbench.gef.SimpleHtmlFigure;
import org.talend.designer.core.ui.editor.subjobcontainer.SubjobContainer;

public class SparkStreamingSubjobContainerFigure extends Figure {

    private final SubjobContainer subjobContainer;

    private final SimpleHtmlFigure statsFigure = new SimpleHtmlFigure();

    public SparkStreamingSubjobContainerFigure(SubjobContainer subjobContainer) {
        this.subjobContainer = subjobContainer;
        add(statsFigure);
    }

    public SubjobContainer getSubjobContainer() {
        return subjobContainer;
    }

    public SimpleHtmlFigure getStatsFigure() {
        return statsFigure;
    }
}

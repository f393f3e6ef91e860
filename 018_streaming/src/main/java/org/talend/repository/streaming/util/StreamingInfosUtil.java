/*
 * Records where the stats figure of each displayed Spark Streaming subjob container sits in the
 * job designer, storing it as XML in the process's SPARKSTREAMING_INFOS parameter. The entry
 * method checks that the process is a SparkStreamingProcess open in a multi-page editor with a
 * designer page and that the parameter exists. It then walks the designer's edit part tree,
 * collecting matching figures in visit order. The figures become a SparkStreamingInfos document
 * with one SparkStreamingInfo element each, holding a Stats element with x, y, width and height
 * when a stats figure exists. The formatted text replaces the parameter value.
 */
package org.talend.repository.streaming.util;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.IEditorPart;
import org.talend.commons.ui.utils.workbench.gef.SimpleHtmlFigure;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.bigdata.common.BigDataInfosUtil;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;
import org.talend.designer.core.ui.editor.subjobcontainer.SubjobContainer;
import org.talend.designer.core.ui.editor.subjobcontainer.sparkstreaming.SparkStreamingSubjobContainerFigure;
import org.talend.repository.spark.editor.SparkStreamingProcess;

public class StreamingInfosUtil extends BigDataInfosUtil {

    /**
     * Name of the process parameter that receives the generated XML.
     */
    public static final String PARAM_NAME_SS_INFOS = "SPARKSTREAMING_INFOS";

    private static final String ELE_NAME_SS_INFOS = "SparkStreamingInfos";

    private static final String ELE_NAME_SS_INFO = "SparkStreamingInfo";

    private static final String ELE_NAME_STATS = "Stats";

    private static final String ATTR_NAME_X = "x";

    private static final String ATTR_NAME_Y = "y";

    private static final String ATTR_NAME_WIDTH = "width";

    private static final String ATTR_NAME_HEIGHT = "height";

    /**
     * Returns without change on each unmet precondition, leaving the parameter's old value in
     * place. Once every check passes the value is always replaced, even when no figures are found,
     * in which case it holds only the empty root element.
     */
    public static void generateSparkStreamingInfosParameter(IProcess2 process) {
        if (process == null) {
            return;
        }

        IEditorPart editor = process.getEditor();
        if (editor == null || !(editor instanceof AbstractMultiPageTalendEditor)) {
            return;
        }

        if (!(process instanceof SparkStreamingProcess)) {
            return;
        }
        SparkStreamingProcess sparkStreamingProcess = (SparkStreamingProcess) process;

        AbstractMultiPageTalendEditor multiPageTalendEditor = (AbstractMultiPageTalendEditor) editor;
        AbstractTalendEditor designerEditor = multiPageTalendEditor.getDesignerEditor();
        if (designerEditor == null) {
            return;
        }

        IElementParameter sparkStreamingInfosParam = getInfosParam(sparkStreamingProcess, PARAM_NAME_SS_INFOS);
        if (sparkStreamingInfosParam == null) {
            return;
        }

        List<SparkStreamingSubjobContainerFigure> sparkStreamingFigures = new ArrayList<SparkStreamingSubjobContainerFigure>();
        // The walk starts at the designer's process part; a null part makes the walk a no-op, so a
        // document with an empty root is written.
        findSparkStreamingFigures(sparkStreamingFigures, designerEditor.getProcessPart());
        String newValue = generateSparkStreamingInfosXML(sparkStreamingFigures);

        sparkStreamingInfosParam.setValue(newValue);

    }

    /**
     * Depth-first walk: a container figure is added before its children are visited, so list order
     * follows the edit part tree.
     */
    private static void findSparkStreamingFigures(List<SparkStreamingSubjobContainerFigure> sparkStreamingFigures,
            AbstractGraphicalEditPart editPart) {
        if (editPart == null) {
            return;
        }

        IFigure figure = editPart.getFigure();
        if (figure instanceof SparkStreamingSubjobContainerFigure) {
            SparkStreamingSubjobContainerFigure containerFigure = (SparkStreamingSubjobContainerFigure) figure;
            SubjobContainer subjobContainer = containerFigure.getSubjobContainer();
            // A container with no subjob, or whose subjob is not displayed, is skipped together
            // with all of its children, because the method returns before the child loop.
            if (subjobContainer == null) {
                return;
            }
            if (subjobContainer != null && !subjobContainer.isDisplayed()) {
                return;
            }

            sparkStreamingFigures.add(containerFigure);
        }

        for (Object child : editPart.getChildren()) {
            if (child instanceof AbstractGraphicalEditPart && !sparkStreamingFigures.contains(child)) {
                findSparkStreamingFigures(sparkStreamingFigures, (AbstractGraphicalEditPart) child);
            }
        }
    }

    private static String generateSparkStreamingInfosXML(List<SparkStreamingSubjobContainerFigure> sparkStreamingFigures) {
        Document document = DocumentHelper.createDocument();
        document.addElement(ELE_NAME_SS_INFOS);

        for (SparkStreamingSubjobContainerFigure figure : sparkStreamingFigures) {
            addSparkStreamingInfoElement(document, figure);
        }

        return formatDocument(document);
    }

    private static void addSparkStreamingInfoElement(Document document, SparkStreamingSubjobContainerFigure figure) {
        // Every collected figure gets an info element, so elements follow the list order; an
        // element stays empty when its container has no stats figure.
        Element inforElement = document.getRootElement().addElement(ELE_NAME_SS_INFO);

        // Add stats info element.
        SimpleHtmlFigure htmlFigure = figure.getStatsFigure();
        if (htmlFigure != null) {
            Point location = htmlFigure.getLocation();
            Dimension size = htmlFigure.getSize();
            // Location and size come from the stats figure's draw2d bounds; a figure at (40, 12)
            // sized 120 by 30 yields x="40" y="12" width="120" height="30".
            addElementAttributes(inforElement, location.x, location.y, size.width, size.height);
        }
    }

    /**
     * Adds one Stats child to the given info element, writing the four numbers as decimal strings.
     */
    private static void addElementAttributes(Element inforElement, int x, int y, int width, int height) {
        Element element = null;
        element = inforElement.addElement(ELE_NAME_STATS);
        element.addAttribute(ATTR_NAME_X, String.valueOf(x));
        element.addAttribute(ATTR_NAME_Y, String.valueOf(y));
        element.addAttribute(ATTR_NAME_WIDTH, String.valueOf(width));
        element.addAttribute(ATTR_NAME_HEIGHT, String.valueOf(height));
    }

}

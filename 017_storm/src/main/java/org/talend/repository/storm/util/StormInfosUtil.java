/*
 * Builds an XML record of where each visible Spark Streaming subjob's statistics box sits in the
 * designer and stores it as the value of the process's infos parameter.
 * generateSparkStreamingInfosParameter checks the process, its editor and the parameter first.
 * findSparkStreamingFigures then walks the edit-part tree from the process part and collects
 * container figures. generateSparkStreamingInfosXML adds one element per collected figure, and
 * addElementAttributes records the bounds of that figure's stats box. Each run replaces the
 * parameter's previous value entirely.
 */
package org.talend.repository.storm.util;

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

public class StormInfosUtil extends BigDataInfosUtil {

    /**
     * Name of the process parameter that receives the generated XML; the parameter is looked up
     * through the inherited getInfosParam.
     */
    public static final String PARAM_NAME_SS_INFOS = "SPARKSTREAMING_INFOS";

    /**
     * These names fix the XML shape: a SparkStreamingInfos root, one SparkStreamingInfo per
     * figure, and in each an optional Stats child carrying x, y, width and height attributes.
     */
    private static final String ELE_NAME_SS_INFOS = "SparkStreamingInfos";

    private static final String ELE_NAME_SS_INFO = "SparkStreamingInfo";

    private static final String ELE_NAME_STATS = "Stats";

    private static final String ATTR_NAME_X = "x";

    private static final String ATTR_NAME_Y = "y";

    private static final String ATTR_NAME_WIDTH = "width";

    private static final String ATTR_NAME_HEIGHT = "height";

    /**
     * A null process, an editor that is not multi-page, a process that is not Spark Streaming, a
     * missing designer editor or a missing infos parameter makes this a silent no-op that leaves
     * the old value in place.
     */
    public static void generateSparkStreamingInfosParameter(IProcess2 process) {
        if (process == null) {
            return;
        }
        IEditorPart editor = process.getEditor();
        if (editor == null || editor instanceof AbstractMultiPageTalendEditor == false) {
            return;
        }
        if (process instanceof SparkStreamingProcess == false) {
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
        findSparkStreamingFigures(sparkStreamingFigures, designerEditor.getProcessPart());

        // When no figures are found, a document holding only the empty root is still written,
        // which clears earlier entries.
        String newValue = generateSparkStreamingInfosXML(sparkStreamingFigures);
        sparkStreamingInfosParam.setValue(newValue);
    }

    /**
     * Depth-first and pre-order: a figure is added before its children are visited, so list order
     * follows the edit-part tree. A container whose subjob is null or not displayed ends the walk
     * for that whole branch.
     */
    private static void findSparkStreamingFigures(final List<SparkStreamingSubjobContainerFigure> sparkStreamingFigures,
            final AbstractGraphicalEditPart editPart) {
        if (editPart == null) {
            return;
        }
        IFigure figure = editPart.getFigure();
        if (figure instanceof SparkStreamingSubjobContainerFigure) {
            SparkStreamingSubjobContainerFigure containerFigure = (SparkStreamingSubjobContainerFigure) figure;
            SubjobContainer subjobContainer = containerFigure.getSubjobContainer();
            if (subjobContainer == null) {
                return;
            }
            if (subjobContainer != null && !subjobContainer.isDisplayed()) {
                // hidden subjobs and their children are skipped
                return;
            }
            sparkStreamingFigures.add(containerFigure);
        }
        for (Object child : editPart.getChildren()) {
            if (child instanceof AbstractGraphicalEditPart) {
                if (!sparkStreamingFigures.contains(child)) {
                    findSparkStreamingFigures(sparkStreamingFigures, (AbstractGraphicalEditPart) child);
                }
            }
        }
    }

    private static String generateSparkStreamingInfosXML(List<SparkStreamingSubjobContainerFigure> sparkStreamingFigures) {
        Document document = DocumentHelper.createDocument();
        document.addElement(ELE_NAME_SS_INFOS);
        for (SparkStreamingSubjobContainerFigure figure : sparkStreamingFigures) {
            addSparkStreamingInfoElement(document, figure);
        }
        // Turning the document into a string is left to the inherited formatDocument.
        return formatDocument(document);
    }

    private static void addSparkStreamingInfoElement(Document document, SparkStreamingSubjobContainerFigure figure) {
        // Every figure gets a SparkStreamingInfo element even when it has no stats figure, in
        // which case the element stays empty, so the element count matches the figure count.
        Element inforElement = document.getRootElement().addElement(ELE_NAME_SS_INFO);
        SimpleHtmlFigure htmlFigure = figure.getStatsFigure();
        if (htmlFigure != null) {
            // A stats box at location (120, 40) with size 200 by 60 gives a Stats element with
            // x="120", y="40", width="200" and height="60".
            Point location = htmlFigure.getLocation();
            Dimension size = htmlFigure.getSize();
            addElementAttributes(inforElement, location.x, location.y, size.width, size.height);
        }
    }

    private static void addElementAttributes(Element inforElement, int x, int y, int width, int height) {
        Element element = inforElement.addElement(ELE_NAME_STATS);
        element.addAttribute(ATTR_NAME_X, String.valueOf(x));
        element.addAttribute(ATTR_NAME_Y, String.valueOf(y));
        element.addAttribute(ATTR_NAME_WIDTH, String.valueOf(width));
        element.addAttribute(ATTR_NAME_HEIGHT, String.valueOf(height));
    }
}

/*
 * A shared factory that turns data lineage elements into draw2d figures for the analysis tree, one
 * figure class per element kind, and wraps HTML texts in figures. createFigure dispatches on the
 * element's runtime type, and the first instanceof that matches wins. The order of the checks
 * therefore decides the figure whenever one element class extends another. Anything unmatched,
 * null included, gets a plain DataElementFigure.
 */
package org.talend.repository.datalineage.analysis.tools;

import org.eclipse.draw2d.Figure;
import org.talend.commons.ui.utils.workbench.gef.SimpleHtmlFigure;
import org.talend.repository.datalineage.analysis.model.context.ContextGroupDataElementFigure;
import org.talend.repository.datalineage.analysis.model.figures.ConnectionDataElementFigure;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.datalineage.analysis.model.figures.RepositoryDataElementFigure;
import org.talend.repository.datalineage.analysis.model.figures.RoutineDataElementFigure;
import org.talend.repository.datalineage.analysis.model.figures.SchemaDataElementFigure;
import org.talend.repository.datalineage.analysis.model.job.JobDataElementFigure;
import org.talend.repository.datalineage.analysis.model.node.ColumnDataElementFigure;
import org.talend.repository.datalineage.analysis.model.node.MultiColumnsDataElementFigure;
import org.talend.repository.datalineage.analysis.model.node.NodeDataElementFigure;
import org.talend.repository.datalineage.analysis.model.node.NodeWithColumnDataElementFigure;
import org.talend.repository.datalineage.analysis.model.node.ParameterDataElementFigure;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ConnectionDataElement;
import org.talend.repository.model.datalineage.ContextGroupDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.JobDataElement;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.ParameterDataElement;
import org.talend.repository.model.datalineage.RepositoryDataElement;
import org.talend.repository.model.datalineage.RoutineDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/**
 * Makes the figures of the analysis tree: one figure class a kind of element, and the HTML figures of their texts.
 */
public final class DataAnalysisFigureFactory {

    /**
     * Built eagerly; the factory has no fields, so the one instance can be shared without
     * synchronisation.
     */
    private static final DataAnalysisFigureFactory INSTANCE = new DataAnalysisFigureFactory();

    private DataAnalysisFigureFactory() {
    }

    public static DataAnalysisFigureFactory getFactory() {
        return INSTANCE;
    }

    /**
     * A figure showing the HTML text, or null for a null text.
     */
    public Figure createHtmlFigure(String html) {
        // A null text yields no figure at all, so callers must handle a null result.
        if (html == null) {
            return null;
        }
        SimpleHtmlFigure figure = new SimpleHtmlFigure();
        figure.setText(html);
        return figure;
    }

    public DataElementFigure createFigure(DataElement element) {
        // Each branch casts only to the class it has just tested, so none of these casts can fail.
        if (element instanceof JobDataElement) {
            return new JobDataElementFigure((JobDataElement) element);
        } else if (element instanceof NodeDataElement) {
            NodeDataElement node = (NodeDataElement) element;
            // A node with no columns gets the plain node figure, while a node with, say, two
            // columns gets the figure that also shows them. getColumns() returning null would
            // throw NullPointerException here.
            return node.getColumns().isEmpty() ? new NodeDataElementFigure(node) : new NodeWithColumnDataElementFigure(node);
        } else if (element instanceof SchemaDataElement) {
            return new SchemaDataElementFigure((SchemaDataElement) element);
        } else if (element instanceof RepositoryDataElement) {
            return new RepositoryDataElementFigure((RepositoryDataElement) element);
        } else if (element instanceof ColumnDataElement) {
            return new ColumnDataElementFigure((ColumnDataElement) element);
        } else if (element instanceof MultiColumnsDataElement) {
            return new MultiColumnsDataElementFigure((MultiColumnsDataElement) element);
        } else if (element instanceof ConnectionDataElement) {
            return new ConnectionDataElementFigure((ConnectionDataElement) element);
        } else if (element instanceof ParameterDataElement) {
            return new ParameterDataElementFigure((ParameterDataElement) element);
        } else if (element instanceof RoutineDataElement) {
            return new RoutineDataElementFigure((RoutineDataElement) element);
        } else if (element instanceof ContextGroupDataElement) {
            return new ContextGroupDataElementFigure((ContextGroupDataElement) element);
        }
        // Reached for an element of none of the kinds above and for null, since instanceof is
        // false on null.
        return new DataElementFigure(element);
    }
}

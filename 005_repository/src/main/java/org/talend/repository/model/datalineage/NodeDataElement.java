package org.talend.repository.model.datalineage;

import org.eclipse.emf.common.util.EList;

/**
 * A component of a job.
 * 
 * @model
 */
public interface NodeDataElement extends DataElement {

    Object getNode();

    void setNode(Object value);

    String getUniqueName();

    void setUniqueName(String value);

    String getLabel();

    void setLabel(String value);

    EList<ColumnDataElement> getColumns();

    /**
     * @param node an INode or a stored NodeType
     */
    void setParameters(Object node);

    String createLabelString(boolean html);

    void addColumnElement(ColumnDataElement colElement);

} // NodeDataElement

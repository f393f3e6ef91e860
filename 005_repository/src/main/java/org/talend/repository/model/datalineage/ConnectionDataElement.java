/*
 * Declares a tree element that holds a connection between components and renders its description
 * as plain text or HTML.
 */
package org.talend.repository.model.datalineage;

import org.talend.core.model.process.IConnection;

/**
 * A link between two components.
 * 
 * @model
 */
public interface ConnectionDataElement extends DataElement {

    Object getConnection();

    void setConnection(Object value);

    void setParameters(IConnection connection);

    String createConnInfor(boolean html);

} // ConnectionDataElement

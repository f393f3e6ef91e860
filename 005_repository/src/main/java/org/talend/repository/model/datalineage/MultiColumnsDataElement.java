package org.talend.repository.model.datalineage;

import org.eclipse.emf.common.util.EList;

/**
 * Several columns reached together, as the outputs of a mapper.
 * 
 * @model
 */
public interface MultiColumnsDataElement extends DataElement {

    EList<ColumnDataElement> getColumns();

    void addColumns(ColumnDataElement colElement);

} // MultiColumnsDataElement

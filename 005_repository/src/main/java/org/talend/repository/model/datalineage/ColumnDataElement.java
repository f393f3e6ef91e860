package org.talend.repository.model.datalineage;

import org.talend.core.model.metadata.IMetadataColumn;

/**
 * A column and what a component does with it.
 * 
 * @model
 */
public interface ColumnDataElement extends DataElement {

    Object getMetadataColumn();

    void setMetadataColumn(Object value);

    Object getJobColumn();

    void setJobColumn(Object value);

    ColumnOperation getOperation();

    void setOperation(ColumnOperation value);

    String getLiteralOperation();

    void setLiteralOperation(String value);

    String getExpression();

    void setExpression(String value);

    /**
     * @param metadataColumn the repository column (MetadataColumn), may be null
     * @param column the column of the job
     */
    void setParameters(Object metadataColumn, IMetadataColumn column);

    String createOperationString(boolean html);

    String createSettingString(boolean html);

} // ColumnDataElement

package org.talend.repository.model.datalineage;

/**
 * An output entry of a mapper.
 * 
 * @model
 */
public interface MapperColumnDataElement extends ColumnDataElement {

    Object getTable();

    void setTable(Object value);

    Object getEntry();

    void setEntry(Object value);

    Object getColumnsMap();

    void setColumnsMap(Object value);

    /**
     * @param table the mapper table (IExternalMapTable)
     * @param entry the entry of that table (IExternalMapEntry)
     */
    void setParameters(Object table, Object entry);

} // MapperColumnDataElement

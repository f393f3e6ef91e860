package org.talend.repository.model.datalineage;

/**
 * A parameter of a component or of the job settings.
 * 
 * @model
 */
public interface ParameterDataElement extends DataElement {

    Object getParameter();

    void setParameter(Object value);

    String getValue();

    void setValue(String value);

    /**
     * @param parameter an IElementParameter or a stored ElementParameterType
     */
    void setParameters(Object parameter);

    String createDisplayString(boolean html);

} // ParameterDataElement

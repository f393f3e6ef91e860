package org.talend.repository.model.datalineage;

/**
 * A repository query used by a component.
 * 
 * @model
 */
public interface QueryDataElement extends RepositoryDataElement {

    Object getQuery();

    void setQuery(Object value);

    String getParamValue();

    void setParamValue(String value);

    String getSql();

    void setSql(String value);

    void setParameters(Object query, String paramValue);

} // QueryDataElement

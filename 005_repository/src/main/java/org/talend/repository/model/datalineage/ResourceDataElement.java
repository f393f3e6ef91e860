package org.talend.repository.model.datalineage;

/**
 * A resource used by a job or a route.
 * 
 * @model
 */
public interface ResourceDataElement extends DataElement {

    void setParameters(Object item);

} // ResourceDataElement

package org.talend.repository.model.datalineage;

/**
 * Groups the places where a context variable is referenced.
 * 
 * @model
 */
public interface ReferenceContextDataElement extends DataElement {

} // ReferenceContextDataElement

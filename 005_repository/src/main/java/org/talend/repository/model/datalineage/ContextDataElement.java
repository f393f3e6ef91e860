package org.talend.repository.model.datalineage;

/**
 * The contexts of a job that use a repository context.
 * 
 * @model
 */
public interface ContextDataElement extends DataElement {

} // ContextDataElement

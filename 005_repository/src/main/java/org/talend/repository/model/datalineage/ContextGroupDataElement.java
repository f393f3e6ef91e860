package org.talend.repository.model.datalineage;

/**
 * One context group of a job.
 * 
 * @model
 */
public interface ContextGroupDataElement extends DataElement {

    boolean isDefaultContext();

    void setDefaultContext(boolean value);

    String createDefaultString(boolean html);

} // ContextGroupDataElement

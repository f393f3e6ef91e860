package org.talend.repository.model.datalineage;

/**
 * A routines or beans jar used by a job.
 * 
 * @model
 */
public interface CodeJarDataElement extends DataElement {

    String getJarType();

    void setJarType(String value);

    void setParameters(Object item);

} // CodeJarDataElement

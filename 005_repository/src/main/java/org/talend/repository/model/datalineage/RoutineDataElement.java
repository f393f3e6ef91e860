package org.talend.repository.model.datalineage;

/**
 * A routine used by a job.
 * 
 * @model
 */
public interface RoutineDataElement extends DataElement {

    boolean isSystem();

    void setSystem(boolean value);

    void setParameters(Object item);

} // RoutineDataElement

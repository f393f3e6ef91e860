package org.talend.repository.model.datalineage;

/**
 * A job or joblet, open in an editor or stored.
 * 
 * @model
 */
public interface JobDataElement extends DataElement {

    Object getProcess();

    void setProcess(Object value);

    boolean isOpened();

    void setOpened(boolean value);

    String getVersion();

    void setVersion(String value);

    /**
     * @param process an open process (IProcess2) or a stored item
     */
    void setParameters(Object process);

    String createVersionString(boolean html);

    String createOpenedInfor(boolean html);

    String createProjectInfor(boolean html);

} // JobDataElement

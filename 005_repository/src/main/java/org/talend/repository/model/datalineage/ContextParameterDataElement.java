package org.talend.repository.model.datalineage;

/**
 * One context parameter of a job, with the repository parameter it comes from.
 * 
 * @model
 */
public interface ContextParameterDataElement extends DataElement {

    Object getParameter();

    void setParameter(Object value);

    Object getRepositoryParameter();

    void setRepositoryParameter(Object value);

    boolean isSimple();

    void setSimple(boolean value);

    /**
     * @param param the job parameter (IContextParameter or ContextParameterType)
     * @param repositoryParam the repository parameter (ContextParameterType), may be null
     */
    void setParameters(Object param, Object repositoryParam);

} // ContextParameterDataElement

package org.talend.repository.model.datalineage;

/**
 * A component whose property comes from a repository item.
 * 
 * @model
 */
public interface PropertyDataElement extends RepositoryDataElement {

    /**
     * @param node the component (INode or NodeType)
     * @param item the repository item it uses
     */
    void setParameters(Object node, Object item);

} // PropertyDataElement

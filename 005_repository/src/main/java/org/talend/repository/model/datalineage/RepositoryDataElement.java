package org.talend.repository.model.datalineage;

/**
 * An element that may come from the repository or be built in.
 * 
 * @model
 */
public interface RepositoryDataElement extends DataElement {

    RepositoryState getState();

    void setState(RepositoryState value);

    String createRepState(boolean html);

} // RepositoryDataElement

// Stand-in for the host's view of a repository folder.
package org.talend.core.model.repository;

import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Property;

/**
 * Keeps the content type given at construction, and always reports its own type as FOLDER.
 */
public class Folder extends RepositoryViewObject {

    private final ERepositoryObjectType contentType;

    public Folder(Property property, ERepositoryObjectType contentType) {
        super(property);
        this.contentType = contentType;
    }

    public ERepositoryObjectType getContentType() {
        return contentType;
    }

    public FolderItem getFolderItem() {
        return (FolderItem) getProperty().getItem();
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType() {
        return ERepositoryObjectType.FOLDER;
    }
}

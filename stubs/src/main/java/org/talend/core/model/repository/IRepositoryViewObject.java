// Stand-in for the host's view of one repository item (one version of it).
package org.talend.core.model.repository;

import java.util.Date;

import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.repository.model.IRepositoryNode;

public interface IRepositoryViewObject {

    String getId();

    String getLabel();

    String getVersion();

    String getDisplayName();

    String getDescription();

    String getPurpose();

    String getStatusCode();

    String getPath();

    User getAuthor();

    Date getCreationDate();

    Date getModificationDate();

    boolean isDeleted();

    ERepositoryObjectType getRepositoryObjectType();

    Property getProperty();

    ERepositoryStatus getRepositoryStatus();

    IRepositoryNode getRepositoryNode();

    void setRepositoryNode(IRepositoryNode node);

    /** Whether the item has local changes not yet in its remote storage, as the repository factory tells. */
    default boolean isModified() {
        return org.talend.core.repository.model.ProxyRepositoryFactory.getInstance().isModified(getProperty());
    }
}

// Stand-in for the host's view of one repository item: reads what it shows from the item's property.
package org.talend.core.model.repository;

import java.util.Date;

import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;

public class RepositoryViewObject implements IRepositoryObject {

    private final Property property;

    private IRepositoryNode repositoryNode;

    public RepositoryViewObject(Property property) {
        this.property = property;
    }

    /**
     * In this stub avoidGuiInfos is ignored and the object is the same as the one the one-argument
     * constructor builds. The host's RepositoryViewObject keeps the flag and skips working out GUI
     * information, such as the item's image, when it is true.
     */
    public RepositoryViewObject(Property property, boolean avoidGuiInfos) {
        this(property);
    }

    @Override
    public String getId() {
        return property.getId();
    }

    @Override
    public String getLabel() {
        return property.getLabel();
    }

    @Override
    public String getVersion() {
        return property.getVersion();
    }

    @Override
    public String getDisplayName() {
        return property.getDisplayName() != null ? property.getDisplayName() : property.getLabel();
    }

    @Override
    public String getDescription() {
        return property.getDescription();
    }

    @Override
    public String getPurpose() {
        return property.getPurpose();
    }

    @Override
    public String getStatusCode() {
        return property.getStatusCode();
    }

    @Override
    public String getPath() {
        Item item = property.getItem();
        return item == null || item.getState() == null || item.getState().getPath() == null ? "" //$NON-NLS-1$
                : item.getState().getPath();
    }

    @Override
    public User getAuthor() {
        return property.getAuthor();
    }

    @Override
    public Date getCreationDate() {
        return property.getCreationDate();
    }

    @Override
    public Date getModificationDate() {
        return property.getModificationDate();
    }

    @Override
    public boolean isDeleted() {
        Item item = property.getItem();
        return item != null && item.getState() != null && item.getState().isDeleted();
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType() {
        return ERepositoryObjectType.getItemType(property.getItem());
    }

    @Override
    public Property getProperty() {
        return property;
    }

    @Override
    public ERepositoryStatus getRepositoryStatus() {
        return ProxyRepositoryFactory.getInstance().getStatus(property.getItem());
    }

    @Override
    public IRepositoryNode getRepositoryNode() {
        return repositoryNode;
    }

    @Override
    public void setRepositoryNode(IRepositoryNode node) {
        this.repositoryNode = node;
    }

    @Override
    public String toString() {
        return getLabel() + " " + getVersion(); //$NON-NLS-1$
    }

    /** The framework of a big-data job (its property's FRAMEWORK), or null. */
    public String getFramework() {
        return property.getAdditionalProperties() == null ? null : property.getAdditionalProperties().get("FRAMEWORK"); //$NON-NLS-1$
    }
}

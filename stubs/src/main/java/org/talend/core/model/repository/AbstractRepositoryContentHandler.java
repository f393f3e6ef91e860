// Stand-in for the host's content handler of a repository type contributed by a part (the host asks the handlers
// of its point for the items they know): by default a handler knows no item.
package org.talend.core.model.repository;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.properties.Item;

public abstract class AbstractRepositoryContentHandler {

    /** The resource holding the new item's contents, or null when the item is not of this handler. */
    public Resource create(IProject project, Item item, int classifierID, IPath path) throws PersistenceException {
        return null;
    }

    public Resource createScreenShotResource(IProject project, Item item, int classifierID, IPath path)
            throws PersistenceException {
        return null;
    }

    /** The resource of the item's contents, refreshed, or null when the item is not of this handler. */
    public Resource save(Item item) throws PersistenceException {
        return null;
    }

    public Resource saveScreenShots(Item item) throws PersistenceException {
        return null;
    }

    public Item createNewItem(ERepositoryObjectType type) {
        return null;
    }

    public IImage getIcon(ERepositoryObjectType type) {
        return null;
    }

    public IImage getIcon(Item item) {
        return null;
    }

    public boolean isProcess(Item item) {
        return false;
    }

    public boolean isRepObjType(ERepositoryObjectType type) {
        return false;
    }

    public ERepositoryObjectType getRepositoryObjectType(Item item) {
        return null;
    }

    public ERepositoryObjectType getProcessType() {
        return null;
    }

    public void copyScreenShotFile(Item originalItem, Item newItem) throws IOException {
        // no screenshot
    }

    /** Whether the icon of an item depends on the item, not only on its type. */
    public boolean hasDynamicIcon() {
        return false;
    }
}

/*
 * Gives one repository item conflict its three versions. Theirs comes from the imported
 * other-version item, and the base is only set from outside. Ours is either the imported item or,
 * when the project conflict manager asks for the workspace item, the last version the repository
 * holds. That workspace item is loaded lazily and cached until unloadSelfVersionResource drops it.
 * Parent and sub-item ids are looked up through ConflictItemFactory from whichever version is at
 * hand, then kept in the inherited fields.
 */
package org.talend.repository.gitmerge.ui.items.talend;

import java.util.List;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.gitmerge.ui.items.ConflictItemFactory;
import org.talend.repository.gitmerge.ui.items.ConflictItemWithImportItem;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * The conflict of one repository item: each version is the item read from its files (our files, their files, the
 * base files); when the workspace version is used, ours is the item as the repository loads it.
 */
public abstract class TalendConflictItem extends ConflictItemWithImportItem {

    /**
     * The common base version; this class only sets it through the setter and never reads it from
     * files.
     */
    private Item selfParentVersionItem;

    /**
     * Cache of the item the repository holds; filled by getSelfVersionItem(true) and cleared by
     * unloadSelfVersionResource.
     */
    private Item workspaceVersionItem;

    @Override
    public Item getSelfVersionItem() {
        return getSelfVersionItem(true);
    }

    /**
     * With the workspace version, the item the repository holds (loaded when asked to); else the item read from our
     * files.
     */
    public Item getSelfVersionItem(boolean load) {
        if (!isUseWorkspaceVersionItem()) {
            return getSelfVersionItemFromImport();
        }
        // With load false the cache is returned even when empty, so getAnItem never triggers a
        // repository read.
        if (workspaceVersionItem == null && load) {
            try {
                String id = getItemId();
                // The id comes from the imported versions, so the lookup is skipped when neither
                // ours nor theirs could be read.
                if (id != null) {
                    IRepositoryViewObject object = getProjectConflictManager().getProxyRepositoryFactory()
                            .getLastVersion(getProjectConflictManager().getConflictProject(), id);
                    if (object != null) {
                        workspaceVersionItem = object.getProperty().getItem();
                    }
                }
            } catch (Exception e) {
                // A failed lookup is reported and leaves the cache empty, so the next call with
                // load true tries again.
                ExceptionHandler.process(e);
            }
        }
        return workspaceVersionItem;
    }

    public Item getSelfVersionItemFromImport() {
        return importItem == null ? null : importItem.getItem();
    }

    @Override
    public Item getOthersVersionItem() {
        return importItemOthersVersion == null ? null : importItemOthersVersion.getItem();
    }

    @Override
    public Item getSelfParentVersionItem() {
        return selfParentVersionItem;
    }

    public void setSelfParentVersionItem(Item selfParentVersionItem) {
        this.selfParentVersionItem = selfParentVersionItem;
    }

    public boolean isUseWorkspaceVersionItem() {
        return getProjectConflictManager() != null && getProjectConflictManager().useWorkspaceItem();
    }

    /** The id of the item, from whichever version could be read. */
    protected String getItemId() {
        Item item = getSelfVersionItemFromImport();
        if (item == null) {
            item = getOthersVersionItem();
        }
        // Ours is preferred over theirs; a version without a property gives null rather than
        // failing.
        return item == null || item.getProperty() == null ? null : item.getProperty().getId();
    }

    /**
     * Order: cached workspace item without loading, then our imported item, then theirs; null when
     * none is available.
     */
    private Item getAnItem() {
        Item item = getSelfVersionItem(false);
        if (item == null) {
            item = getSelfVersionItemFromImport();
        }
        if (item == null) {
            item = getOthersVersionItem();
        }
        return item;
    }

    @Override
    public String getParentItemId() throws Exception {
        // Computed at most once while it stays set; a null result, from no readable item or no
        // parent, is looked up again on every call.
        if (parentConflictItemId == null) {
            Item item = getAnItem();
            if (item != null) {
                IProxyRepositoryFactory factory = getProjectConflictManager().getProxyRepositoryFactory();
                Project project = getProjectConflictManager().getConflictProject();
                parentConflictItemId = ConflictItemFactory.getInstance().getParentItemId(factory, project,
                        item.getProperty().getId(), getRepositoryObjectType());
            }
        }
        return parentConflictItemId;
    }

    @Override
    public List<String> getSubItemIds() {
        if (subItemIds == null) {
            Item item = getAnItem();
            if (item != null) {
                try {
                    // On failure the error is reported and subItemIds stays null, so a later call
                    // tries again.
                    subItemIds = ConflictItemFactory.getInstance().getChildrenItemIds(
                            getProjectConflictManager().getProxyRepositoryFactory(),
                            getProjectConflictManager().getConflictProject(), item.getProperty().getId(),
                            getRepositoryObjectType());
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return subItemIds;
    }

    @Override
    public void refreshLocalVersion() throws Exception {
        unloadSelfVersionResource();
    }

    @Override
    public void unloadSelfVersionResource() {
        super.unloadSelfVersionResource();
        // Only the workspace cache is dropped here, so the next getSelfVersionItem() reloads it
        // from the repository.
        if (workspaceVersionItem != null && getProjectConflictManager() != null) {
            workspaceVersionItem = null;
        }
    }

    @Override
    public String getLabel() {
        Item item = getAnItem();
        if (item == null || item.getProperty() == null) {
            // Without a readable version the full path is shown instead, which String.valueOf
            // turns into "null" if the path is null too.
            return String.valueOf(getFullPath());
        }
        // For example, label "MyJob" and version "0.1" give "MyJob 0.1".
        return item.getProperty().getLabel() + " " + item.getProperty().getVersion(); //$NON-NLS-1$
    }
}

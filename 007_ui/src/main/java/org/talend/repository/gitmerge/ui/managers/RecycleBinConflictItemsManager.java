/*
 * Handles the recycle-bin part of a git merge conflict resolution for one project.
 * pickItemsInRecycleBin runs first: it collects the conflict items that have any recycle status
 * other than NOT_IN_RECYCLEBIN and finds the recycle_bin.index conflict item. When the system
 * strategy allows it, the same call reconciles the local recycle bin with theirs, cascades
 * deletions between parent and child items, then saves and stages the index. buildRecycleBinUI and
 * changeItemRecycleStatus read the fields set by that first pass to place items under three folder
 * nodes and to delete or restore items as the user moves them. beforeCheckIntegrity and
 * afterCheckIntegrity rebuild the entries that differ between the two indexes, then save and stage
 * them. clearStatus resets most of that shared state between merges.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.model.recyclebin.RecycleBin;
import org.talend.model.recyclebin.TalendItem;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.enums.RecycleStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ConflictItemFactory;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictFolderNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictTypeNode;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * Keeps per-merge state in its fields, so calls must follow an order: pickItemsInRecycleBin fills
 * itemsInRecycleBin and recyclebinIndexItem, and buildRecycleBinUI, shouldCheckIntegrity,
 * addRecycleBinIndex and the integrity pair all read them afterwards.
 */
public class RecycleBinConflictItemsManager {
    /**
     * The index file of RecycleBin model.
     */
    private static final String RECYCLE_BIN_INDEX_PATH = "recycle_bin.index";

    /**
     * The list of items that are in RecycleBin
     */
    private List<AbstractConflictItem> itemsInRecycleBin;

    /**
     * the root node of RecycleBin
     * 
     * <<Root node> - Recycle Bin
     *     >> status node - 
     *                  <<Status Node, IN_LOCAL> - inLocalsNode - Stay in Locals
     *                  <<Status Node, RESTORED> - - Restored
     *                  <<Status Node, DELETED> - Deleted
     * 
     * {@link #inLocalsNode}
     * {@link #restoredNode}
     * {@link #deletedNode}
     */
    private ConflictTypeNode recycleBinNode;

    /**
     * the node for {@link RecycleStatus#IN_LOCAL}, the parent is {@link #recycleBinNode}
     * 
     * Fisrt level of conflict items
     */
    private ConflictFolderNode inLocalsNode;

    /**
     * the node for {@link RecycleStatus#RESTORED}, the parent is {@link #recycleBinNode}
     * 
     * Fisrt level of RESTORED conflict items
     */
    private ConflictFolderNode restoredNode;

    /**
     * the node for {@link RecycleStatus#DELETED}, the parent is {@link #recycleBinNode}
     * 
     * Fisrt level of DELETED conflict items
     */
    private ConflictFolderNode deletedNode;

    /**
     * Supplies the project, the repository factory, the git handler, the path conventions and
     * lookups of conflict items by id; every repository and git action in this class goes through
     * it.
     */
    private ProjectConflictManager projectConflictManager;

    /**
     * The recyclebin index file of project.
     */
    private GeneralConflictItem recyclebinIndexItem;

    /**
     * The recyclebin model of project
     * 
     * Record the deleted/restored entities from Recycle Bin
     */
    private RecycleBin localRecycleBin;

    /**
     * the resource manager which loads the others' recyclebin index
     */
    private XmiResourceManager xmiResManager;

    /**
     * Only stores the manager; all other state stays null until pickItemsInRecycleBin and
     * buildRecycleBinUI run.
     */
    public RecycleBinConflictItemsManager(ProjectConflictManager projectConflictManager) {
        this.projectConflictManager = projectConflictManager;
    }

    /**
     * Resets the fields filled by pickItemsInRecycleBin, initLocalRecycleBin and buildBasicNodes,
     * but keeps xmiResManager. Afterwards buildRecycleBinUI returns null and shouldCheckIntegrity
     * returns false until pickItemsInRecycleBin runs again.
     */
    public void clearStatus() {
        this.itemsInRecycleBin = null;
        this.recycleBinNode = null;
        this.inLocalsNode = null;
        this.restoredNode = null;
        this.deletedNode = null;
        this.recyclebinIndexItem = null;
        this.localRecycleBin = null;
    }

    /**
     * Pick out RecycleBin items
     * 
     * @param monitor
     * @param allItems
     * @throws Exception
     */
    public void pickItemsInRecycleBin(final IProgressMonitor monitor, List<AbstractConflictItem> allItems) throws Exception {
        monitor.subTask(Messages.getString("RecycleBinConflictItemsManager.progress.init"));//$NON-NLS-1$
        // A new list on each call, so items collected by an earlier call are dropped rather than
        // added to.
        this.itemsInRecycleBin = new LinkedList<AbstractConflictItem>();

        for (Iterator<AbstractConflictItem> allItemsIter = allItems.iterator(); allItemsIter.hasNext();) {
            // Called once per item, so the monitor is consulted between items during the scan.
            MergeUtils.checkCancel(monitor);

            final AbstractConflictItem conflictItem = allItemsIter.next();
            final RecycleStatus recycleStatus = conflictItem.getRecycleStatus();

            // Any status other than NOT_IN_RECYCLEBIN counts, so IN_LOCAL, IN_THEIRS,
            // IN_BOTH_SIDE, RESTORED and DELETED items are all collected here.
            if (recycleStatus != RecycleStatus.NOT_IN_RECYCLEBIN) {
                // RecycleBin entity
                this.itemsInRecycleBin.add(conflictItem);
            }

            // Only the first GeneralConflictItem whose path matches is kept; once the field is
            // set, the null check skips later matches. An item can be collected into
            // itemsInRecycleBin and also taken as the index item.
            if (this.recyclebinIndexItem == null && conflictItem instanceof GeneralConflictItem) {
                final String conflictPathStr = ((GeneralConflictItem) conflictItem).getConflictPath();
                if (conflictPathStr != null && !conflictPathStr.isEmpty()) {
                    IPath conflictPath = new Path(conflictPathStr);

                    // Example: with project-prefixed paths, 'P/recycle_bin.index' loses its first
                    // segment, becomes 'recycle_bin.index' and matches; 'P/sub/recycle_bin.index'
                    // becomes 'sub/recycle_bin.index' and does not match.
                    if (this.projectConflictManager.isConflictPathContainsProjectName()) {
                        // remove project name
                        conflictPath = conflictPath.removeFirstSegments(1);
                    }

                    if (RECYCLE_BIN_INDEX_PATH.equals(conflictPath.toPortableString())) {
                        this.recyclebinIndexItem = (GeneralConflictItem) conflictItem;
                        // Flagged as a system item and set to MERGED at once; this class writes
                        // the index itself and stages it later through addRecycleBinIndex.
                        this.recyclebinIndexItem.setSystemItem(true);
                        this.recyclebinIndexItem.setConflictStatus(ConflictStatus.MERGED);
                    }
                }
            }
        }

        // The local recycle bin is loaded only when the strategy asks for it. Otherwise
        // localRecycleBin stays null, and removeItemFromLocalRecycleBin then does nothing.
        if (this.projectConflictManager.getSystemConflictStrategy().shouldManageRecycleBin()) {
            initLocalRecycleBin();
        }
    }

    /**
     * Checks the integrity of the recycle bin index.
     */
    public void checkIntegrity(IProgressMonitor monitor) throws Exception {
        // no validation yet
    }

    /**
     * initialize the recycle bin model of current project.
     * 
     * @throws Exception
     */
    protected void initLocalRecycleBin() throws Exception {
        // Works in three stages: append theirs' deleted entries that have no local id, check each
        // deleted entry against the repository (pruning stale entries and collecting cascade
        // deletions), then delete the collected items, save if anything changed and stage the
        // index.
        final Project project = this.projectConflictManager.getConflictProject();
        // The cache for this project is cleared before getRecycleBin, so the model is fetched
        // again for this merge instead of reusing one from an earlier call.
        RecycleBinManager.getInstance().clearCache(project);
        this.localRecycleBin = RecycleBinManager.getInstance().getRecycleBin(project);

        boolean isModified = false;

        if (this.recyclebinIndexItem != null) {
            // When theirs has no index file, the merge of theirs' entries is skipped, but the
            // pruning stage below still runs on the local entries.
            final File theirsRecycleBinIndexFile = this.recyclebinIndexItem.getOthersVersionItem();
            if (theirsRecycleBinIndexFile.exists()) {
                final String theirsRecycleBinIndex = theirsRecycleBinIndexFile.getAbsolutePath();

                // Theirs' absolute file path is made relative to the project and re-anchored under
                // the project's full path before it is loaded as a recycle bin model.
                final RecycleBin theirsRecycleBin = RecycleBinManager.getInstance()
                .loadRecycleBin(this.projectConflictManager.getProjectFullPath().append(this.projectConflictManager.getRelativePathInProject(new Path(theirsRecycleBinIndex))));

                // Local entries are keyed by id alone, so a theirs entry is appended only when no
                // local entry has that id, whatever its path or type. Example: local ids {a, b}
                // and theirs ids {b, c} append only c.
                Map<String, TalendItem> localDeletedItemsMap = new HashMap<String, TalendItem>();
                List<TalendItem> localDeletedItems = this.localRecycleBin.getDeletedItems();
                if (localDeletedItems != null && !localDeletedItems.isEmpty()) {
                    localDeletedItems = new LinkedList<TalendItem>(localDeletedItems);
                    for (Iterator<TalendItem> iter = localDeletedItems.iterator(); iter.hasNext();) {
                        TalendItem talendItem = iter.next();
                        localDeletedItemsMap.put(talendItem.getId(), talendItem);
                    }
                }

                List<TalendItem> deletedItemsFromTheirs = new LinkedList<TalendItem>();
                List<TalendItem> theirsDeletedItems = theirsRecycleBin.getDeletedItems();
                if (theirsDeletedItems != null && !theirsDeletedItems.isEmpty()) {
                    for (Iterator<TalendItem> iter = theirsDeletedItems.iterator(); iter.hasNext();) {
                        TalendItem talendItem = iter.next();
                        if (!localDeletedItemsMap.containsKey(talendItem.getId())) {
                            deletedItemsFromTheirs.add(talendItem);
                        }
                    }
                }

                if (deletedItemsFromTheirs != null && !deletedItemsFromTheirs.isEmpty()) {
                    // Appended to the live model list rather than to a copy, so the repository
                    // checks below cover theirs' entries too.
                    this.localRecycleBin.getDeletedItems().addAll(deletedItemsFromTheirs);
                }
            }
        }

        List<TalendItem> deletedItems = this.localRecycleBin.getDeletedItems();
        if (deletedItems != null && !deletedItems.isEmpty()) {
            // The loop runs over a copy so entries can be removed from the model while iterating;
            // iter.remove only affects the copy, which is why the model list is also edited below.
            deletedItems = new LinkedList<TalendItem>(deletedItems);

            // Ids of items that must be logically deleted because of a parent or child relation;
            // they are acted on only after every entry has been checked.
            List<String> itemsShouldBeDeleted = new LinkedList<String>();

            // only change existed items, because of we can't delete those items which exist in others
            List<ERepositoryObjectType> repObjTypesWhichHasParentItem = ConflictItemFactory.getInstance()
                    .getRepObjTypesWhichHasParentItem();
            List<ERepositoryObjectType> repObjTypesWhichHasChildrenItem = ConflictItemFactory.getInstance()
                    .getRepObjTypesWhichHasChildrenItem();

            final IProxyRepositoryFactory repositoryFactory = this.projectConflictManager.getProxyRepositoryFactory();
            final Project conflictProject = this.projectConflictManager.getConflictProject();

            for (Iterator<TalendItem> iter = deletedItems.iterator(); iter.hasNext();) {
                TalendItem talendItem = iter.next();

                final String id = talendItem.getId();
                final String type = talendItem.getType();

                // A null or blank type leaves repObjType null. The lookup then falls back to an
                // id-only search, and the type is taken from the found object afterwards.
                ERepositoryObjectType repObjType = null;
                if (type != null && !type.trim().isEmpty()) {
                    repObjType = ERepositoryObjectType.getType(type);
                }

                // When true, the entry is removed from the model. The 'continue' paths for a
                // missing property, item or state skip that removal and keep the entry as it is.
                boolean notExistInRecyclebin = false;
                try {
                    IRepositoryViewObject repoViewObject = null;

                    // if repObjType is not null, improve a bit of the performance.
                    if (repObjType != null) {
                        // Typed lookup, used only when the entry's type string resolved to a
                        // repository object type.
                        repoViewObject = repositoryFactory.getLastVersion(conflictProject, id, "", repObjType);
                    } else {
                        repoViewObject = repositoryFactory.getLastVersion(conflictProject, id);
                    }

                    // The repository holds no object for this id, so the entry points at nothing
                    // and is pruned.
                    if (repoViewObject == null) {
                        notExistInRecyclebin = true;
                    } else {
                        Property property = repoViewObject.getProperty();
                        if (property == null) {
                            ExceptionHandler.process(new Exception("Can't find item with ID: " + id + " , type: " + type));
                            continue;
                        } else {
                            // if dosn't reload, the last item of project is maybe not the updated one.
                            property = reload(repositoryFactory, property);
                            if (property == null) {
                                ExceptionHandler.process(new Exception("Can't find item with ID: " + id + " , type: " + type));
                                continue;
                            }
                        }
                        // A property without an item, like a missing state below, is logged and
                        // the entry is left untouched.
                        Item item = property.getItem();
                        if (item == null) {
                            ExceptionHandler.process(new Exception("Can't load item for " + property.getLabel() + ", Type: " + type
                            + ", Path: " + talendItem.getPath()));
                            continue;
                        }

                        final ItemState state = item.getState();
                        if (state == null) {
                            ExceptionHandler.process(new Exception("Can't get item state for " + property.getLabel() + ", Type: " + type
                            + ", Path: " + talendItem.getPath()));
                            continue;
                        }

                        final boolean isDeleted = state.isDeleted();

                        if (repObjType == null) {
                            repObjType = repoViewObject.getRepositoryObjectType();
                        }

                        // Deleted in the repository: if the type can own children, every child
                        // that is not already deleted is queued so it follows its parent. Example:
                        // a deleted parent with children c1 (deleted) and c2 (live) queues only
                        // c2.
                        if (isDeleted) {
                            if (repObjTypesWhichHasChildrenItem.contains(repObjType)) {
                                // for a root conflict item, find the first sub items (include sub items)
                                final List<String> childrenItemId = ConflictItemFactory.getInstance().getChildrenItemIds(
                                    repositoryFactory, conflictProject, id, repObjType);
                                if (childrenItemId != null && !childrenItemId.isEmpty()) {
                                    for (Iterator<String> childItemIter = childrenItemId.iterator(); childItemIter.hasNext();) {
                                        final String childItemId = childItemIter.next();
                                        final IRepositoryViewObject childRepoViewObject = repositoryFactory.getLastVersion(conflictProject,
                                            childItemId);
                                        if (childRepoViewObject == null) {
                                            // This exception, like the others thrown in the try,
                                            // is caught below, which also prunes the parent's own
                                            // entry; children queued before the failure stay
                                            // queued.
                                            throw new Exception("Can't find RepositoryViewObject for item id: " + childItemId);
                                        } else {
                                            final boolean isChildItemDeleted = childRepoViewObject.getProperty().getItem().getState().isDeleted();
                                            if (isChildItemDeleted) {
                                                // have been removed
                                                continue;
                                            } else {
                                                itemsShouldBeDeleted.add(childItemId);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Not deleted in the repository: the entry is stale unless the item is
                            // a sub item whose parent is deleted. In that case the sub item itself
                            // is queued for deletion and its recycle status is locked.
                            if (repObjTypesWhichHasParentItem.contains(repObjType)) {
                                // for a sub conflict item, find it's parent item
                                final String parentItemId = ConflictItemFactory.getInstance().getParentItemId(repositoryFactory,
                                    conflictProject, id, repObjType);

                                if (parentItemId == null || parentItemId.isEmpty()) {
                                    // A sub-item type with no resolvable parent throws, and the
                                    // catch prunes the entry.
                                    throw new Exception("Can't find parent item for item: " + repObjType.getLabel());
                                } else {
                                    // The parent links are set before it is known whether the
                                    // parent is deleted; buildRecycleBinUI and
                                    // changeItemRecycleStatus later read them to nest the sub item
                                    // under its parent.
                                    final AbstractConflictItem conflictSubItem = this.projectConflictManager.getLastVersionConflictItemByItemId(id);
                                    if (conflictSubItem != null) {
                                        conflictSubItem.setParentItemId(parentItemId);

                                        final AbstractConflictItem parentConflictItem = this.projectConflictManager.getLastVersionConflictItemByItemId(parentItemId);
                                        if (parentConflictItem != null) {
                                            conflictSubItem.setParentConflictItem(parentConflictItem);
                                        }
                                    }

                                    final IRepositoryViewObject parentRepoViewObject = repositoryFactory.getLastVersion(this.projectConflictManager.getConflictProject(),
                                        parentItemId);

                                    if (parentRepoViewObject == null) {
                                        throw new Exception("Can't find RepositoryViewObject for item id: " + parentItemId);
                                    } else {
                                        final boolean isParentItemDeleted = parentRepoViewObject.getProperty().getItem().getState().isDeleted();
                                        if (isParentItemDeleted) {
                                            // Queued so the live sub item is logically deleted
                                            // after the loop, matching its deleted parent.
                                            itemsShouldBeDeleted.add(id);

                                            // set recycle status locked
                                            if (conflictSubItem != null) {
                                                conflictSubItem.setRecycleStatusLocked(true);
                                                conflictSubItem.setLockDeleted(true);
                                            }
                                        } else {
                                            // have been removed
                                            notExistInRecyclebin = true;
                                        }
                                    }
                                }
                            } else {
                                // A live item whose type has no parent relation has no reason to
                                // be in the recycle bin, so its entry is pruned.
                                notExistInRecyclebin = true;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, including the exceptions thrown above, is logged and prunes the
                    // entry instead of stopping the pass.
                    ExceptionHandler.process(e);
                    notExistInRecyclebin = true;
                }

                if (notExistInRecyclebin) {
                    isModified = true;

                    // not found in recyclebin, remove it from list (the copy) and from the recycle bin
                    iter.remove();
                    this.localRecycleBin.getDeletedItems().remove(talendItem);
                }
            }

            // Runs once all entries are checked. A failed delete is logged with the item label, or
            // N/A when the item could not be loaded, and the remaining ids are still processed.
            if (!itemsShouldBeDeleted.isEmpty()) {
                isModified = true;

                for (Iterator<String> itemsIter = itemsShouldBeDeleted.iterator(); itemsIter.hasNext();) {
                    final String itemId = itemsIter.next();

                    // change the item from RecycleBin
                    Item item = null;
                    try {
                        item = GitMergeUtils.getItemById(repositoryFactory, conflictProject, itemId);

                        deleteItem(item);
                    } catch (Throwable e) {
                        ExceptionHandler.process(new Exception("Can't delete item, id: " + itemId + ", name: " + Optional.ofNullable(item).map(f -> f.getProperty()).map(p -> p.getLabel()).orElse("N/A"), e));
                    }
                }
            }
        }

        // Saved only when an entry was pruned or a cascade was queued. addRecycleBinIndex runs
        // either way, so the index is staged unless the manager skips internal commits.
        if (isModified) {
            saveRecycleBin();
        }

        addRecycleBinIndex();
    }

    /**
     * Reloads through the factory. If the reloaded item has no resource, or its resource belongs
     * to no resource set, it reloads once more; returns null when the first reload does.
     */
    private Property reload(IProxyRepositoryFactory repositoryFactory, Property property) throws PersistenceException {
        property = repositoryFactory.reload(property);
        // reload again if the item is detached from its resource set
        if (property != null) {
            Resource eResource = property.getItem().eResource();
            if (eResource == null || eResource.getResourceSet() == null) {
                property = repositoryFactory.reload(property);
            }
        }
        return property;
    }

    /**
     * Returns null when nothing was picked. Otherwise it builds new nodes on each call, so the
     * previous tree is replaced, and returns the root node.
     */
    public AbstractConflictUIItem buildRecycleBinUI() throws Exception {
        if (this.itemsInRecycleBin != null && !this.itemsInRecycleBin.isEmpty()) {
            buildBasicNodes();

            // A set, so a parent that several recycled sub items point to is moved only once. A
            // sub item whose parent is also in the recycle bin is represented by the parent's UI
            // item; any other item is represented by its own.
            Set<AbstractConflictUIItem> recycledUIItems = new HashSet<AbstractConflictUIItem>();

            for (Iterator<AbstractConflictItem> conflictItemIter = itemsInRecycleBin.iterator(); conflictItemIter.hasNext();) {
                final AbstractConflictItem conflictItem = conflictItemIter.next();

                AbstractConflictItem parentConflictItem = conflictItem.getParentConflictItem();
                if (parentConflictItem == null) {
                    // Falls back to the parent id recorded by initLocalRecycleBin when no parent
                    // conflict item was linked.
                    final String parentItemId = conflictItem.getParentItemId();
                    if (parentItemId != null && !parentItemId.isEmpty()) {
                        parentConflictItem = this.projectConflictManager.getLastVersionConflictItemByItemId(parentItemId);
                    }
                }

                if (parentConflictItem != null && parentConflictItem.getRecycleStatus() != RecycleStatus.NOT_IN_RECYCLEBIN) {
                    recycledUIItems.add(parentConflictItem.getConflictUIItem());
                } else {
                    recycledUIItems.add(conflictItem.getConflictUIItem());
                }
            }

            for (Iterator<AbstractConflictUIItem> conflictUIItemIter = recycledUIItems.iterator(); conflictUIItemIter.hasNext();) {
                AbstractConflictUIItem uiItem = conflictUIItemIter.next();
                RecycleStatus recycleStatus = uiItem.getRecycleStatus();

                // IN_THEIRS items go to the deleted folder when our side deleted them
                // (DELETED_BY_US) and to the restored folder otherwise; NOT_IN_RECYCLEBIN items
                // are not moved.
                switch (recycleStatus) {
                case IN_LOCAL:
                case IN_BOTH_SIDE:
                    uiItem.moveTo(this.inLocalsNode);
                    break;
                case IN_THEIRS:
                    ConflictType conflictType = uiItem.getConflictItem().getConflictType();
                    if (ConflictType.DELETED_BY_US == conflictType) {
                        uiItem.moveTo(this.deletedNode);
                    } else {
                        uiItem.moveTo(this.restoredNode);
                    }
                    break;
                case RESTORED:
                    uiItem.moveTo(restoredNode);
                    break;
                case DELETED:
                    uiItem.moveTo(deletedNode);
                    break;
                case NOT_IN_RECYCLEBIN:
                default:
                    // no action, not allowed
                    break;
                }
            }

            return this.recycleBinNode;
        }

        return null;
    }

    /**
     * Build RecycleBin Nodes for display
     */
    protected void buildBasicNodes() {
        // The root gets category 100, and its three folders get 1, 2 and 3 in creation order:
        // inLocals, restored, deleted.
        this.recycleBinNode = new ConflictTypeNode();
        this.recycleBinNode.setCategory(100);
        this.recycleBinNode.setRepObjType(ERepositoryObjectType.RECYCLE_BIN);
        this.recycleBinNode.setDisplayLabel(ERepositoryObjectType.RECYCLE_BIN.getLabel());
        this.recycleBinNode.setIsVisibleWithChildren(true);

        int sortOrder = 1;

        this.inLocalsNode = new ConflictFolderNode();
        this.inLocalsNode.setParent(this.recycleBinNode);
        this.recycleBinNode.addChild(inLocalsNode);
        this.inLocalsNode.setCategory(sortOrder++);
        this.inLocalsNode.setDisplayLabel(Messages.getString("RecycleBinConflictItemsManager.inLocals.label"));
        this.inLocalsNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/recyclebinfull.png", true));
        this.inLocalsNode.setIsVisibleWithChildren(true);

        this.restoredNode = new ConflictFolderNode();
        this.restoredNode.setParent(this.recycleBinNode);
        this.recycleBinNode.addChild(restoredNode);
        this.restoredNode.setCategory(sortOrder++);
        this.restoredNode.setDisplayLabel(Messages.getString("RecycleBinConflictItemsManager.restored.label"));
        this.restoredNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/restored.gif", true)); //$NON-NLS-1$;
        this.restoredNode.setIsVisibleWithChildren(true);

        this.deletedNode = new ConflictFolderNode();
        this.deletedNode.setParent(this.recycleBinNode);
        this.recycleBinNode.addChild(deletedNode);
        this.deletedNode.setCategory(sortOrder++);
        this.deletedNode.setDisplayLabel(Messages.getString("RecycleBinConflictItemsManager.deleted.label"));//$NON-NLS-1$
        this.deletedNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/deleted.gif", true)); //$NON-NLS-1$;
        this.deletedNode.setIsVisibleWithChildren(true);
    }

    /**
     * Change a UI item's RecycleStatus
     * 
     * @param uiItem
     * @param newRecycleStatus
     * @throws Exception
     */
    public void changeItemRecycleStatus(AbstractConflictUIItem uiItem, final RecycleStatus newRecycleStatus) throws Exception {
        // The same status only refreshes the UI. Otherwise the new status is set on the UI item
        // first, even for non-Talend items, which are then just refreshed.
        final RecycleStatus oldRecycleStatus = uiItem.getRecycleStatus();

        if (oldRecycleStatus == newRecycleStatus) {
            // no change
            this.projectConflictManager.refreshConflictItemUI(uiItem);
            return;
        }

        uiItem.setRecycleStatus(newRecycleStatus);

        final AbstractConflictItem conflictItem = uiItem.getConflictItem();
        if (!(conflictItem instanceof TalendConflictItem)) {
            // not talend conflict item, not support
            this.projectConflictManager.refreshConflictItemUI(uiItem);
            return;
        }

        // The local version of the item; when it is null the status still changes but no
        // repository delete or restore happens.
        final Item localItem = ((TalendConflictItem) conflictItem).getSelfVersionItem();

        AbstractConflictUIItem newParent = null;
        // IN_LOCAL and IN_BOTH_SIDE logically delete the local item; IN_THEIRS and RESTORED
        // restore it; DELETED only removes the entry from the local recycle bin model;
        // NOT_IN_RECYCLEBIN changes the status without moving the node.
        switch (newRecycleStatus) {
        case IN_LOCAL:
        case IN_BOTH_SIDE:
            newParent = this.inLocalsNode;
            if (localItem != null) {
                deleteItem(localItem);
            }
            break;
        case IN_THEIRS:
        case RESTORED:
            newParent = this.restoredNode;
            if (localItem != null) {
                restoreItem(localItem);
            }
            break;
        case DELETED:
            newParent = this.deletedNode;
            removeItemFromLocalRecycleBin((TalendConflictItem) conflictItem);
            break;
        case NOT_IN_RECYCLEBIN:
        default:
            // not support now
            break;
        }

        if (newParent != null) {
            // When the parent's UI node already sits directly under the target folder, the item
            // goes into a folder under that parent node at its relative path instead, so sub items
            // stay nested. The cast requires the parent UI item to be a ConflictFolderNode.
            final AbstractConflictItem parentConflictItem = conflictItem.getParentConflictItem();
            if (parentConflictItem != null) {
                final AbstractConflictUIItem parentConflictUIItem = parentConflictItem.getConflictUIItem();
                if (parentConflictUIItem != null && parentConflictUIItem.getParent() == newParent) {
                    // parent's parent is the same, get folder based on relative path
                    String relativePath = conflictItem.getRelativePathWithParentItem();
                    if (relativePath == null) {
                        relativePath = "";
                    }
                    newParent = GitMergeUtils.getForderForPath(new NullProgressMonitor(),
                        (ConflictFolderNode) parentConflictUIItem, new Path(relativePath), true);
                }
            }

            // moveTo returns the former parent, so both the old and the new parent are refreshed.
            final AbstractConflictUIItem oldParent = uiItem.moveTo(newParent);

            this.projectConflictManager.refreshConflictItemUI(oldParent);
            this.projectConflictManager.refreshConflictItemUI(newParent);
        }

        // Runs for every real status change, including NOT_IN_RECYCLEBIN, after any repository
        // change above, and then stages the recycle bin index.
        conflictItem.addIndex();
        // flush index
        addRecycleBinIndex();
    }

    /**
     * Looks up the latest repository version by the given item's id, sets its deleted flag to
     * false, and then asks the factory for a logical delete; a null item does nothing.
     */
    protected void deleteItem(final Item localItem) throws Exception {
        IRepositoryViewObject repoViewObject = null;
        final IProxyRepositoryFactory repoFactory = this.projectConflictManager.getProxyRepositoryFactory();

        if (localItem != null) {
            repoViewObject = repoFactory.getLastVersion(this.projectConflictManager.getConflictProject(),
                localItem.getProperty().getId());
            repoViewObject.getProperty().getItem().getState().setDeleted(false);
            repoFactory.deleteObjectLogical(projectConflictManager.getConflictProject(), repoViewObject, false);
        }
    }

    /**
     * Counterpart of deleteItem: the deleted flag is set to true before restoreObject, and the
     * restore path comes from the given item's state, not from the reloaded object's state.
     */
    protected void restoreItem(final Item localItem) throws Exception {
        IRepositoryViewObject repoViewObject = null;
        final IProxyRepositoryFactory repoFactory = this.projectConflictManager.getProxyRepositoryFactory();

        if (localItem != null) {
            repoViewObject = repoFactory.getLastVersion(this.projectConflictManager.getConflictProject(),
                localItem.getProperty().getId());
            repoViewObject.getProperty().getItem().getState().setDeleted(true);
            repoFactory.restoreObject(this.projectConflictManager.getConflictProject(), repoViewObject,
                new Path(localItem.getState().getPath()));
        }
    }

    /**
     * Does nothing when localRecycleBin was never loaded or has no entries. The id comes from the
     * first available version of the item. Only the first entry with that id is removed, matching
     * on id alone, and the model is saved only when an entry was removed.
     */
    protected void removeItemFromLocalRecycleBin(TalendConflictItem conflictItem) throws Exception {
        if (conflictItem != null && this.localRecycleBin != null) {
            final List<TalendItem> deletedItems = this.localRecycleBin.getDeletedItems();
            if (deletedItems != null && !deletedItems.isEmpty()) {
                final Item item = getAnItem(conflictItem);
                if (item == null) {
                    ExceptionHandler.process(new Exception("Can't get item"));
                    return;
                }

                String id = item.getProperty().getId();

                boolean isModified = false;

                for (Iterator<TalendItem> iter = deletedItems.iterator(); iter.hasNext();) {
                    final TalendItem talendItem = iter.next();

                    if (id.equals(talendItem.getId())) {
                        iter.remove();
                        isModified = true;
                        break;
                    }
                }

                if (isModified) {
                    saveRecycleBin();
                }
            }
        }
    }

    /**
     * Gets the first available version of the item: local, local from import, then others.
     * 
     * @param conflictItem
     * @return the item, or null if none is found
     */
    private Item getAnItem(TalendConflictItem conflictItem) {
        Item item = null;
        if (item == null) {
            item = conflictItem.getSelfVersionItem(false);
        }

        if (item == null) {
            item = conflictItem.getSelfVersionItemFromImport();
        }

        if (item == null) {
            item = conflictItem.getOthersVersionItem();
        }
        return item;
    }

    /**
     * Saves by project through RecycleBinManager, so it writes the model the manager holds for
     * that project rather than a field of this class.
     */
    protected void saveRecycleBin() throws Exception {
        RecycleBinManager.getInstance().saveRecycleBin(this.projectConflictManager.getConflictProject());
    }

    /**
     * Returns at once when the manager skips internal commits. With a theirs index item, staging
     * goes through that item; otherwise the path is built and given to git add. Example: technical
     * label 'P' with project-prefixed paths stages 'P/recycle_bin.index', and without the prefix
     * it stages 'recycle_bin.index'.
     */
    protected void addRecycleBinIndex() throws Exception {
        if (this.projectConflictManager.skipInternalCommit()) {
            return;
        }

        if (recyclebinIndexItem != null) {
            // save, and add
            this.recyclebinIndexItem.addIndex();
        } else {
            // no file from others, create a new one
            String recycleBinIndex = RECYCLE_BIN_INDEX_PATH;
            if (this.projectConflictManager.isConflictPathContainsProjectName()) {
                recycleBinIndex = new Path(this.projectConflictManager.getConflictProject().getTechnicalLabel() + '/'
                + recycleBinIndex).toPortableString();
            }

            final GitHandler gitHandler = this.projectConflictManager.getGitHandler();
            final List<String> files = new ArrayList<String>(1);
            files.add(recycleBinIndex);

            gitHandler.add(files);
        }
    }

    /**
     * Called before {@link #checkIntegrity(IProgressMonitor)}
     * 
     * @param progressMonitor
     * @throws Exception
     */
    public void beforeCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
        // Rebuilds only the entries whose key differs between the local and theirs index. They are
        // first removed from the local model, then each is looked up in the repository and added
        // back if it still qualifies.
        if (!shouldCheckIntegrity()) {
            return;
        }

        IProgressMonitor pm = progressMonitor;
        // A null monitor is replaced so the progress calls below need no null checks.
        if (pm == null) {
            pm = new NullProgressMonitor();
        }

        final List<IRepositoryViewObject> loadedRepoViewObjs = new ArrayList<IRepositoryViewObject>();
        final List<Item> loadedItems = new ArrayList<Item>();

        final Project project = this.projectConflictManager.getConflictProject();
        final String projectLabel = project.getLabel();

        try {
            final String beginTaskMsg = Messages.getString("RecycleBinConflictItemsManager.beforeCheckIntegrity.beginTask", projectLabel);//$NON-NLS-1$$
            pm.beginTask(beginTaskMsg, -1); //$NON-NLS-1$$

            final String searchConflictsMsg = Messages.getString("RecycleBinConflictItemsManager.beforeCheckIntegrity.searchConflicts", projectLabel);//$NON-NLS-1$$
            pm.subTask(searchConflictsMsg); //$NON-NLS-1$$

            List<TalendItem> changedList = getChangedRecycledList(pm);
            if (changedList == null || changedList.isEmpty()) {
                // no changed, no need to update the recylebin
                final String doneMsg = Messages.getString("RecycleBinConflictItemsManager.beforeCheckIntegrity.done", projectLabel);//$NON-NLS-1$$
                // With nothing changed, the done message is shown by starting a new task, and the
                // method returns before loading anything.
                pm.beginTask(doneMsg, -1); //$NON-NLS-1$$
                pm.subTask(""); //$NON-NLS-1$

                return;
            }

            // delete the changed items from self recyclebin
            final Set<String> changedKeys = new HashSet<String>();
            // Matching uses the id/path/type key, so an entry with the same id but another path
            // counts as a different entry.
            for (TalendItem item : changedList) {
                changedKeys.add(getRecycleItemKey(item));
            }

            final RecycleBin selfRecyclebin = RecycleBinManager.getInstance().getRecycleBin(this.projectConflictManager.getConflictProject());
            final List<TalendItem> selfDeletedItems = selfRecyclebin.getDeletedItems();
            // Edits the manager's model list in place; afterCheckIntegrity saves it, this method
            // does not.
            for (final Iterator<TalendItem> iter = selfDeletedItems.iterator(); iter.hasNext();) {
                final TalendItem item = iter.next();
                final String key = getRecycleItemKey(item);
                if (changedKeys.contains(key)) {
                    iter.remove();
                }
            }

            // The task is restarted with a known total of one unit per changed entry.
            pm.beginTask(beginTaskMsg, changedList.size()); //$NON-NLS-1$$

            final IProxyRepositoryFactory repoFactory = this.projectConflictManager.getProxyRepositoryFactory();
            for (TalendItem recycledItem : changedList) {
                checkCancel(pm);

                final String id = recycledItem.getId();
                final String type = recycledItem.getType();

                ERepositoryObjectType repObjType = null;
                if (type != null && !type.trim().isEmpty()) {
                    repObjType = ERepositoryObjectType.getType(type);
                }

                pm.subTask(Messages.getString("RecycleBinConflictItemsManager.beforeCheckIntegrity.update.getItem", id, projectLabel)); //$NON-NLS-1$$

                IRepositoryViewObject repViewObj = null;
                try {
                    if (repObjType != null) {
                        repViewObj = repoFactory.getLastVersion(project, id, "", repObjType);
                    } else {
                        repViewObj = repoFactory.getLastVersion(project, id);
                    }

                    if (repViewObj != null) {
                        pm.subTask(Messages.getString("RecycleBinConflictItemsManager.beforeCheckIntegrity.update", repViewObj.getLabel(), id, projectLabel)); //$NON-NLS-1$$

                        // Recorded before the checks, so the finally block unloads it even when a
                        // check below skips the item.
                        loadedRepoViewObjs.add(repViewObj);

                        // in try catch, because of that it will throw exception.
                        Property property = repViewObj.getProperty();
                        if (property == null) {
                            ExceptionHandler.process(new Exception("Can't find item with ID: " + id + " , type: " + type));
                            continue;
                        } else {
                            // if dosn't reload, the last item of project is maybe not the updated one.
                            property = repoFactory.reload(property);
                            if (property == null) {
                                ExceptionHandler.process(new Exception("Can't find item with ID: " + id + " , type: " + type));
                                continue;
                            }
                        }
                        Item item = property.getItem();
                        if (item == null) {
                            ExceptionHandler.process(new Exception("Can't load item for " + property.getLabel() + ", Type: " + type
                            + ", Path: " + recycledItem.getPath()));
                            continue;
                        }

                        final ItemState state = item.getState();
                        if (state == null) {
                            ExceptionHandler.process(new Exception("Can't get item state for " + property.getLabel() + ", Type: " + type
                            + ", Path: " + recycledItem.getPath()));
                            continue;
                        }

                        // added the loaded item for unloading later
                        loadedItems.add(item);

                        // integrity items again.
                        if (state.isDeleted()) {
                            // A changed entry is added back only when the item is still deleted,
                            // or when it is a connection item with a deleted sub item; in every
                            // other case it stays out of the model.
                            RecycleBinManager.getInstance().addToRecycleBin(project, item, true);
                        } else if (item instanceof ConnectionItem // 
                        && ProjectRepositoryNode.getInstance().hasDeletedSubItem((ConnectionItem) item)) {

                            RecycleBinManager.getInstance().addToRecycleBin(project, item, true);
                        }
                    }
                } catch (Throwable e) {
                    // Per-entry failures are logged and the loop goes on; pm.worked still counts
                    // the entry.
                    ExceptionHandler.process(e);
                }

                pm.worked(1);
                pm.subTask(""); //$NON-NLS-1$
            }
        } finally {
            // Cleanup runs even on cancel or error: each loaded item goes through unloadItem in
            // two separate attempts, then each loaded view object is unloaded. Failures are
            // logged, not thrown.
            for (Item item : loadedItems) {
                try {
                    this.projectConflictManager.unloadItem(item);
                } catch (Throwable e) {
                    Throwable ex = e;
                    try {
                        if (item != null) {
                            // Building the label is guarded on its own, because reading the
                            // property may fail too; the wrapped exception is used only when it
                            // succeeds.
                            ex = new Exception("Unload error with item " + item.getProperty().getLabel(), e);
                        }
                    } catch (Throwable e1) {
                        ExceptionHandler.process(e1);
                    }
                    ExceptionHandler.process(ex);
                }

                try {
                    this.projectConflictManager.unloadItem(item);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            for (IRepositoryViewObject repViewObj : loadedRepoViewObjs) {
                try {
                    this.projectConflictManager.unloadRepoViewObject(repViewObj);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * search the changed items, compare with both local and theirs to find out which item was changed
     * 
     * @param progressMonitor
     * @return {@link TalendItem} List
     * @throws Exception
     */
    private List<TalendItem> getChangedRecycledList(final IProgressMonitor progressMonitor) throws Exception {
        // Returns an empty list unless theirs' index file exists. Otherwise keys only in theirs
        // come first (added), then keys in both with unequal entries, then keys only in local
        // (deleted). Example: local keys {A, B} and theirs {B, C} give [C, A].
        checkCancel(progressMonitor);

        List<TalendItem> resultList = new ArrayList<TalendItem>();

        if (this.recyclebinIndexItem != null) {
            File othersRecyclebinFile = this.recyclebinIndexItem.getOthersVersionItem();
            if (othersRecyclebinFile != null && othersRecyclebinFile.exists()) {
                // load the changed recyclebin info.
                if (xmiResManager != null) {
                    try {
                        this.xmiResManager.unloadResources();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                this.xmiResManager = new XmiResourceManager();
                final Resource othersProjectResource = xmiResManager
                        .getResourceSet()
                        .getResource(
                                URI.createFileURI(recyclebinIndexItem.getOthersVersionItem().getCanonicalPath()), true);
                RecycleBin othersRecycleBin = RecycleBinManager.getInstance()
                        .loadRecycleBin(othersProjectResource);

                RecycleBin selfRecycleBin = RecycleBinManager.getInstance().getRecycleBin(
                        projectConflictManager.getConflictProject());

                checkCancel(progressMonitor);

                List<TalendItem> selfRecycledList = selfRecycleBin.getDeletedItems();
                List<TalendItem> othersRecycledList = othersRecycleBin.getDeletedItems();

                final Map<String, TalendItem> othersMap = new HashMap<String, TalendItem>();
                if (othersRecycledList != null) {
                    for (TalendItem recycledItem : othersRecycledList) {
                        othersMap.put(getRecycleItemKey(recycledItem), recycledItem);
                    }
                }

                // A null local list counts as empty, so every theirs key is reported as added.
                if (selfRecycledList == null) {
                    selfRecycledList = new ArrayList<TalendItem>();
                }

                final List<TalendItem> addedList = new ArrayList<TalendItem>();
                final List<TalendItem> conflictList = new ArrayList<TalendItem>();
                final List<TalendItem> deletedList = new ArrayList<TalendItem>();

                final Set<String> selfExistsList = new HashSet<String>();

                for (TalendItem recycledItem : selfRecycledList) {
                    final String key = getRecycleItemKey(recycledItem);

                    selfExistsList.add(key);

                    final TalendItem othersRecycledItem = othersMap.get(key);

                    if (othersRecycledItem == null) {
                        deletedList.add(recycledItem);
                        continue;
                    }

                    if (!isRecycleItemEqual(recycledItem, othersRecycledItem)) {
                        conflictList.add(recycledItem);
                    }
                }

                // Removing the local keys leaves only the keys unique to theirs, which become the
                // added entries.
                othersMap.keySet().removeAll(selfExistsList);

                addedList.addAll(othersMap.values());

                resultList.addAll(addedList);
                resultList.addAll(conflictList);
                resultList.addAll(deletedList);

                return resultList;
            }
        }

        return resultList;
    }

    /**
     * Example: id '1', path 'a/b' and type 'T' give '1/a/b/T'; a null part becomes the text 'null'
     * through string concatenation.
     */
    private String getRecycleItemKey(TalendItem item) {
        return item.getId() + "/" + item.getPath() + "/" + item.getType();
    }

    /**
     * Compares two recycled items by id, path and type.
     * 
     * @param left
     * @param right
     * @return true if both are null or all three values are equal
     */
    private boolean isRecycleItemEqual(TalendItem left, TalendItem right) {
        if (left == null && right == null) {
            return true;
        }

        if (left != null && right != null) {
            // StringUtils.equals treats two nulls as equal, so entries with matching null fields
            // compare as equal.
            if (StringUtils.equals(left.getId(), right.getId()) //
                    && StringUtils.equals(left.getPath(), right.getPath()) //
                    && StringUtils.equals(left.getType(), right.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after {@link #checkIntegrity(IProgressMonitor)}
     * 
     * - save, add and flush the items for example : recyclebin.index,
     * 
     * @param progressMonitor
     * @throws Exception
     */
    public void afterCheckIntegrity(final IProgressMonitor progressMonitor) throws Exception {
        // Same guard as beforeCheckIntegrity, so the two calls either both act or both return. It
        // saves the model edited there, stages the index, then unloads theirs' index resources;
        // the field keeps the manager reference.
        if (!shouldCheckIntegrity()) {
            return;
        }

        saveRecycleBin();

        addRecycleBinIndex();

        if (this.xmiResManager != null) {
            try {
                this.xmiResManager.unloadResources();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * True once an index item was found or any recycle-bin item was picked; false before
     * pickItemsInRecycleBin runs or after clearStatus.
     */
    public boolean shouldCheckIntegrity() {
        if (this.recyclebinIndexItem == null && (this.itemsInRecycleBin == null || this.itemsInRecycleBin.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Turns a cancelled monitor into a plain Exception with a localized message; a null monitor is
     * never treated as cancelled.
     */
    protected void checkCancel(final IProgressMonitor pm) throws Exception {
        if (pm != null && pm.isCanceled()) {
            throw new Exception(Messages.getString("RecycleBinConflictItemsManager.checkCancel.cancelled"));//$NON-NLS-1$$
        }
    }

}

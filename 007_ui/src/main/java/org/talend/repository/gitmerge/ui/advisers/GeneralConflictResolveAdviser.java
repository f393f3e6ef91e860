/*
 * Turns the conflicting files of a merge into conflict items, then into the tree nodes of the
 * merge view. doConvertConflictItems groups the files of types that have a folder by their path
 * without its extension, so the .properties and .item files of one item share a key, and
 * createItem reads each side's version of a group through the import handlers. Files of other
 * types become items from the factory or plain file items. convertConflictUIItems makes one node
 * per item and hangs it under its parent item's node, or under a type node and the folders taken
 * from its path. Comparing, editing and the work after a resolve go to the advisers and actions
 * registered for the item's type.
 */
package org.talend.repository.gitmerge.ui.advisers;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.repository.gitmerge.action.AbstractConflictResolveAction;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ConflictItemFactory;
import org.talend.repository.gitmerge.ui.items.ConflictItemWithImportItem;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictFolderNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictItemNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictTypeNode;
import org.talend.repository.gitmerge.ui.managers.CompareEditorAdvisersManager;
import org.talend.repository.gitmerge.ui.managers.ConflictResolveActionManager;
import org.talend.repository.gitmerge.ui.managers.ConflictsFileManager;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

/**
 * The adviser of the types no other adviser is registered for. The files of one repository item (its .properties
 * file, its .item file and the files beside them) make one conflict item, whose versions are read as items from our
 * and their files; any other file is a conflict item of its own. In the tree, the items of a type sit under the node
 * of the type, in the folders they have in it.
 */
public class GeneralConflictResolveAdviser extends AbstractConflictItemResolveAdviser {

    /**
     * Items the conversion left without an adviser get this one, and items that already have one
     * keep theirs. A null list is returned as it is.
     */
    @Override
    public List<AbstractConflictItem> convertConflictItems(IProgressMonitor monitor, List<ConflictFile> conflictFiles,
            AbstractProjectConflictManager conflictManager) throws Exception {
        List<AbstractConflictItem> items = doConvertConflictItems(monitor, conflictFiles, conflictManager);
        if (items != null) {
            for (AbstractConflictItem item : items) {
                if (item.getConflictResolveAdviser() == null) {
                    item.setConflictResolveAdviser(this);
                }
            }
        }
        return items;
    }

    /**
     * Files are taken in list order. Plain files and files of types without a folder become items
     * at once. Files of item types are held back until every file of the same item has been seen,
     * so the items built from them come after all the others in the result.
     */
    public List<AbstractConflictItem> doConvertConflictItems(IProgressMonitor monitor, List<ConflictFile> conflictFiles,
            AbstractProjectConflictManager projectConflictManager) throws Exception {
        List<AbstractConflictItem> items = new LinkedList<>();
        Map<String, List<ConflictFile>> itemFiles = new LinkedHashMap<>();
        for (ConflictFile conflictFile : conflictFiles) {
            // Cancelling throws, and the items built so far are dropped.
            checkCancel(monitor);
            ERepositoryObjectType type = conflictFile.getRepObjType();
            if (isItemType(type)) {
                // Only the last extension is removed: both process/a/job_0.1.properties and
                // process/a/job_0.1.item give the key process/a/job_0.1, so they go into one list.
                String key = new Path(conflictFile.getConflictPath()).removeFileExtension().toPortableString();
                // The LinkedHashMap keeps the groups in the order in which each one's first file
                // was seen.
                itemFiles.computeIfAbsent(key, k -> new LinkedList<>()).add(conflictFile);
            } else if (type == null || type == ERepositoryObjectType.GENERAL_FILE) {
                // A file with no type, or with the plain-file type, gets a GeneralConflictItem
                // that keeps that type (possibly null) as its original type.
                items.add(createGeneralConflictItem(projectConflictManager, conflictFile));
            } else {
                // A type without a folder gets the factory's item for it, holding just this file
                // and no related files.
                AbstractConflictItem item = ConflictItemFactory.getInstance().createConflictItem(type);
                initItem(item, projectConflictManager, type, List.of(conflictFile), new LinkedList<>());
                items.add(item);
            }
        }
        for (List<ConflictFile> files : itemFiles.values()) {
            checkCancel(monitor);
            // The manager must be a ProjectConflictManager whenever an item-type file was seen, or
            // the cast fails. One group can give several items.
            items.addAll(createItem(monitor, (ProjectConflictManager) projectConflictManager, files));
        }
        return items;
    }

    /** The item of the files of one repository item; plain file items when no version of it can be read. */
    private List<AbstractConflictItem> createItem(IProgressMonitor monitor, ProjectConflictManager manager,
            List<ConflictFile> files) throws Exception {
        // The .properties and .item files are the main files of the group, and every other file
        // with the same key is a related file.
        List<ConflictFile> mainFiles = new LinkedList<>();
        List<ConflictFile> relatedFiles = new LinkedList<>();
        for (ConflictFile file : files) {
            String extension = new Path(file.getConflictPath()).getFileExtension();
            if (XmiResourceManager.PROPERTIES_EXTENSION.equals(extension) || XmiResourceManager.ITEM_EXTENSION.equals(extension)) {
                mainFiles.add(file);
            } else {
                relatedFiles.add(file);
            }
        }
        ImportItem self = null;
        ImportItem theirs = null;
        // Versions are read only when a .properties file is in the group. A group with only an
        // .item file keeps both versions null and falls back to plain file items below.
        if (mainFiles.stream().anyMatch(f -> XmiResourceManager.PROPERTIES_EXTENSION.equals(
                new Path(f.getConflictPath()).getFileExtension()))) {
            // Each side is read through its own file manager, and either may come back null when
            // that side yields no item.
            self = importVersion(monitor, manager, files, true);
            theirs = importVersion(monitor, manager, files, false);
        }
        // The type is taken from the first file of the group.
        ERepositoryObjectType type = files.get(0).getRepObjType();
        // When neither side could be read, item stays null and fails the instanceof check below.
        // The same happens when the factory's item for the type holds no import items.
        AbstractConflictItem item = self == null && theirs == null ? null
                : ConflictItemFactory.getInstance().createConflictItem(type);
        if (!(item instanceof ConflictItemWithImportItem)) {
            List<AbstractConflictItem> generalItems = new LinkedList<>();
            // Each file of the group, main or related, becomes a plain file item of its own.
            for (ConflictFile file : files) {
                generalItems.add(createGeneralConflictItem(manager, file));
            }
            return generalItems;
        }
        ((ConflictItemWithImportItem) item).setImportItemSelfVersion(self);
        ((ConflictItemWithImportItem) item).setImportItemOthersVersion(theirs);
        // mainFiles is not empty here, because a .properties file was needed to read the versions,
        // so initItem can take its first element.
        initItem(item, manager, type, mainFiles, relatedFiles);
        return List.of(item);
    }

    /** Reads one version (ours or theirs) of the files of an item as an item; null when that version has none. */
    private ImportItem importVersion(IProgressMonitor monitor, ProjectConflictManager manager, List<ConflictFile> files,
            boolean self) throws Exception {
        // Every call gets a fresh manager with empty maps, named after the side it reads.
        ConflictsFileManager fileManager = new ConflictsFileManager(manager, this, new HashMap<>(), new HashMap<>(),
                self ? "self" : "their"); //$NON-NLS-1$ //$NON-NLS-2$
        for (ConflictFile file : files) {
            boolean hasVersion = self ? file.hasSelfVersion() : file.hasTheirVersion();
            File versionFile = self ? file.getSelfVersionFile() : file.getOthersVersionFile();
            // Only files that this side has and that exist on disk as regular files are added,
            // keyed by their absolute path.
            if (hasVersion && versionFile != null && versionFile.isFile()) {
                fileManager.add(versionFile.getAbsolutePath(), versionFile);
            }
        }
        try {
            // Only the first import item is used. A null or empty result means this side has no
            // item.
            List<ImportItem> importItems = manager.getImportExportHandlersManager().populateImportingItems(fileManager, true,
                    monitor, false, false);
            return importItems == null || importItems.isEmpty() ? null : importItems.get(0);
        } finally {
            // The finally block closes the manager's resources even when populating throws.
            fileManager.closeResource();
        }
    }

    /**
     * The conflict type and commit status come from the first main file, so mainFiles must not be
     * empty. The main files are copied into a new list, while the related-files list is stored as
     * passed.
     */
    private void initItem(AbstractConflictItem item, AbstractProjectConflictManager manager, ERepositoryObjectType type,
            List<ConflictFile> mainFiles, List<ConflictFile> relatedFiles) {
        item.setProjectConflictManager(manager);
        item.setRepositoryObjectType(type);
        item.setConflictFiles(new LinkedList<>(mainFiles));
        item.setRelatedFiles(relatedFiles);
        item.setConflictType(ConflictType.mapFrom(mainFiles.get(0).getConflictingStageState()));
        item.setCommitFileStatus(mainFiles.get(0).getCommitFileStatus());
        item.setConflictResolveAdviser(this);
    }

    /** The conflict item of a plain file; the type its path gave is kept as its original type. */
    public GeneralConflictItem createGeneralConflictItem(AbstractProjectConflictManager projectConflictManager,
            ConflictFile conflictFile) {
        GeneralConflictItem item = new GeneralConflictItem();
        item.setOriginalRepObjType(conflictFile.getRepObjType());
        // The item's type is GENERAL_FILE whatever the file's own type. The tree therefore puts it
        // under the plain-file type node with the unknown-file icon.
        initItem(item, projectConflictManager, ERepositoryObjectType.GENERAL_FILE, List.of(conflictFile), new LinkedList<>());
        return item;
    }

    /** A type whose files are repository items (it has a folder of its own in the project). */
    private static boolean isItemType(ERepositoryObjectType type) {
        // A null type, GENERAL_FILE and a type whose folder is null or empty are not item types.
        return type != null && type != ERepositoryObjectType.GENERAL_FILE && type.getFolder() != null
                && !type.getFolder().isEmpty();
    }

    /**
     * Works in two passes. All nodes are made first, so an item whose parent comes later in the
     * list still finds the parent's node. Only type nodes are returned, and items placed under a
     * parent item are reached through that parent.
     */
    @Override
    public List<AbstractConflictUIItem> convertConflictUIItems(IProgressMonitor monitor, String remoteBranch,
            List<AbstractConflictItem> items, AbstractProjectConflictManager conflictManager) throws Exception {
        Map<ERepositoryObjectType, ConflictTypeNode> typeNodes = new LinkedHashMap<>();
        // Nodes are keyed by item and kept in list order, so placement follows the order of the
        // items.
        Map<AbstractConflictItem, ConflictItemNode> itemNodes = new LinkedHashMap<>();
        for (AbstractConflictItem item : items) {
            ConflictItemNode node = new ConflictItemNode();
            node.setConflictItem(item);
            node.setDisplayLabel(item.getLabel());
            ERepositoryObjectType type = item.getRepositoryObjectType();
            // Plain file items get the unknown-file image, and every other type gets its own
            // image.
            node.setIcon(type == ERepositoryObjectType.GENERAL_FILE
                    ? GitMergeUtils.getImageFromRegistry(MergeUIConstants.IMAGE_UNKNOWN_FILE, true)
                    : CoreImageProvider.getImage(type));
            itemNodes.put(item, node);
        }
        for (Map.Entry<AbstractConflictItem, ConflictItemNode> entry : itemNodes.entrySet()) {
            checkCancel(monitor);
            AbstractConflictItem item = entry.getKey();
            ConflictFolderNode parentNode;
            IPath folder;
            // An item without a parent, or whose parent is not among these items, gets null here
            // and goes under its type.
            ConflictItemNode parentItemNode = itemNodes.get(item.getParentConflictItem());
            if (parentItemNode != null) {
                parentNode = parentItemNode;
                // Under a parent item the folder is the item's path relative to that parent, or
                // the empty path when none is set.
                folder = new Path(item.getRelativePathWithParentItem() == null ? "" : item.getRelativePathWithParentItem()); //$NON-NLS-1$
            } else {
                ERepositoryObjectType type = item.getRepositoryObjectType();
                // One node is made per type on first use. A null type is a valid key of this map
                // and gets a node with an empty label.
                parentNode = typeNodes.computeIfAbsent(type, t -> createTypeNode(t));
                folder = getFolderInType(item, conflictManager);
            }
            // The node goes into the folder node found for the path below the parent, not straight
            // into the parent.
            ConflictFolderNode folderNode = GitMergeUtils.getForderForPath(monitor, parentNode, folder, true);
            // Both the child's parent link and the parent's child list are set.
            entry.getValue().setParent(folderNode);
            folderNode.addChild(entry.getValue());
        }
        return new LinkedList<>(typeNodes.values());
    }

    private static ConflictTypeNode createTypeNode(ERepositoryObjectType type) {
        ConflictTypeNode typeNode = new ConflictTypeNode();
        typeNode.setRepObjType(type);
        // A null type gives an empty label instead of failing.
        typeNode.setDisplayLabel(type == null ? "" : type.getLabel()); //$NON-NLS-1$
        typeNode.setIcon(GitMergeUtils.getFolderImage());
        return typeNode;
    }

    /** The folder of the item in the folder of its type (for a plain file, in the project). */
    private static IPath getFolderInType(AbstractConflictItem item, AbstractProjectConflictManager manager) {
        // With project names in conflict paths, P/process/a/b/job_0.1.item loses its first
        // segment. It becomes a/b/job_0.1.item when the type's folder is process, and a/b is
        // returned.
        IPath path = new Path(item.getConflictFiles().get(0).getConflictPath());
        if (manager.isConflictPathContainsProjectName()) {
            path = path.removeFirstSegments(1);
        }
        ERepositoryObjectType type = item.getRepositoryObjectType();
        // Plain file items are not of an item type, so they keep the full project-relative folder.
        // A path outside its type's folder is kept as it is too.
        if (isItemType(type) && new Path(type.getFolder()).isPrefixOf(path)) {
            path = path.makeRelativeTo(new Path(type.getFolder()));
        }
        // The file name is dropped, so a file at the top gives the empty path.
        return path.removeLastSegments(1);
    }

    @Override
    public void afterConflictResolved(AbstractConflictItem conflictItem) throws Exception {
        // Looks up the resolve action of the item's type, and a type without one needs nothing
        // done.
        AbstractConflictResolveAction action = ConflictResolveActionManager.getInstance()
                .getAction(conflictItem.getRepositoryObjectType());
        if (action != null) {
            action.afterConflictResolved(conflictItem);
        }
    }

    @Override
    public boolean canCompare(AbstractConflictUIItem uiItem) {
        // Comparing is handed to the compare-editor adviser registered for the node's type.
        return CompareEditorAdvisersManager.getInstance().getAdviser(uiItem.getRepObjType()).canEdit(uiItem);
    }

    @Override
    public ITalendCompareEditorInput openConflictEditor(AbstractConflictUIItem uiItem) throws Exception {
        // The editor input comes from the same adviser that canCompare asks.
        return CompareEditorAdvisersManager.getInstance().getAdviser(uiItem.getRepObjType()).openConflictEditor(uiItem);
    }

    @Override
    public String getConflictKey(String repositoryPath, ERepositoryObjectType objectType) {
        // For type key K and path a/b/job_0.1.item the key is K:a/b/job_0.1, so both files of one
        // item share a key. A null type gives :a/b/job_0.1.
        String type = objectType == null ? "" : objectType.getKey(); //$NON-NLS-1$
        return type + ":" + new Path(repositoryPath).removeFileExtension().toPortableString(); //$NON-NLS-1$
    }

    @Override
    public String generateUniqueOriginalKey(String relativePath, String projectLabel) {
        // Joins the project label and the relative path with the separator from MergeUIConstants.
        return projectLabel + MergeUIConstants.getDirrectorySeperator() + relativePath;
    }

    private static void checkCancel(IProgressMonitor monitor) throws Exception {
        // A null monitor never counts as cancelled.
        if (monitor != null && monitor.isCanceled()) {
            throw new Exception(Messages.getString("mergeManager.exception.userCanceled")); //$NON-NLS-1$
        }
    }
}

/*
 * Finds a conflict item from the Git staging view in a repository tree viewer and selects it
 * there. run() splits the item's full path into the project label (first segment) and the rest. It
 * picks a local or remote version object, and matches the rest of the path against the folders of
 * all repository object types to get a target type and a top-level tree item. On the display
 * thread it then expands that item and searches it recursively with findTreeItem and match.
 * Deleted items are searched under the BinRepositoryNode top item instead. The part, staging view
 * and tree viewer must be set through the setters before run() is called, as ShowInSwitch does.
 */
package org.talend.repository.gitmerge.ui.commit.actions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.talend.commons.runtime.service.ITaCoKitService;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.model.BinRepositoryNode;
import org.talend.repository.model.IRepositoryNode;

/**
 * Subclasses can change which type folders fall back to which top-level type (initMappingTypes)
 * and how a top node is expanded before the search (expandAll).
 */
public class ShowInAction extends Action {

    /**
     * The item whose getFullPath() drives the whole lookup in run().
     */
    protected AbstractConflictItem conflictItem;

    /**
     * Keyed by a type's folder string; consulted only when no top-level tree item has the content
     * type of the outermost matched type, and gives another top-level type to look for.
     */
    protected Map<String, ERepositoryObjectType> mappingTypes = new HashMap<String, ERepositoryObjectType>();

    protected IViewPart part;

    protected TalendStagingView stagingView;

    protected TreeViewer treeViewer;

    /**
     * Rebuilt on each run(): maps the folder path of each type with a non-blank folder, except
     * ROUTE_RESOURCES, to that type.
     */
    private Map<Path, ERepositoryObjectType> typeMap;

    /**
     * Set by run() from the first path segment; used to look up the project and by findTreeItem to
     * rebuild workspace paths of items.
     */
    private String projectLabel;

    public ShowInAction(AbstractConflictItem conflictItem) {
        // Action text comes from the message bundle and the icon from this plug-in's icons folder.
        super(Messages.getString("StagingView.showInRepo"),
                GitMergeUtils.getImageDiscriptor("/icons/repository_nav.png"));
        this.conflictItem = conflictItem;
        // Calls the possibly overridden initMappingTypes from the constructor; mappingTypes is
        // already created here because field initializers run before the constructor body.
        this.initMappingTypes();
    }

    public void setPart(IViewPart part) {
        this.part = part;
    }

    public void setSourceView(TalendStagingView stagingView) {
        this.stagingView = stagingView;
    }

    public void setTargetViewer(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /**
     * Maps variant job folders to PROCESS, the listed metadata folders to METADATA and route
     * folders to the route designs type; addToMapping skips any valueOf result that is null, so
     * unresolved names leave no entry.
     */
    protected void initMappingTypes() {
        addToMapping(ERepositoryObjectType.PROCESS_MR, ERepositoryObjectType.PROCESS);
        addToMapping(ERepositoryObjectType.PROCESS_STORM, ERepositoryObjectType.PROCESS);
        addToMapping(ERepositoryObjectType.JOBLET, ERepositoryObjectType.PROCESS);
        addToMapping(ERepositoryObjectType.SPARK_JOBLET, ERepositoryObjectType.PROCESS);
        addToMapping(ERepositoryObjectType.SPARK_STREAMING_JOBLET, ERepositoryObjectType.PROCESS);

        addToMapping(ERepositoryObjectType.valueOf("MAPS"), ERepositoryObjectType.METADATA);
        addToMapping(ERepositoryObjectType.valueOf("STRUCTURES"), ERepositoryObjectType.METADATA);
        addToMapping(ERepositoryObjectType.valueOf("NAMESPACES"), ERepositoryObjectType.METADATA);
        addToMapping(ERepositoryObjectType.valueOf("SAMPLE_DATA"), ERepositoryObjectType.METADATA);
        addToMapping(ERepositoryObjectType.valueOf("REPORTS"), ERepositoryObjectType.METADATA);
        addToMapping(ERepositoryObjectType.valueOf("DATABASES"), ERepositoryObjectType.METADATA);

        addToMapping(ERepositoryObjectType.valueOf("ROUTE"), ERepositoryObjectType.valueOf("ROUTE_DESIGNS"));
        addToMapping(ERepositoryObjectType.valueOf("ROUTELET"), ERepositoryObjectType.valueOf("ROUTE_DESIGNS"));
    }

    protected void addToMapping(ERepositoryObjectType type, ERepositoryObjectType mappingType) {
        if (type == null || mappingType == null) {
            return;
        }
        // Keyed by folder string, so a later call with a type sharing the same folder overwrites
        // the earlier entry.
        mappingTypes.put(type.getFolder(), mappingType);
    }

    @Override
    public void run() {
        // Full path is expected as project segment followed by a type folder and the item's sub
        // path, for example P/t/a/x where t is a type folder.
        IPath path = new Path(this.conflictItem.getFullPath());

        this.projectLabel = path.segment(0);
        // The merge function keeps the first type when two types share a folder; without it toMap
        // would throw IllegalStateException on the duplicate key.
        typeMap = Stream.of(ERepositoryObjectType.values())
                .map(ERepositoryObjectType.class::cast)
                .filter(type -> !type.getFolder().isBlank()).filter(type -> type != ERepositoryObjectType.ROUTE_RESOURCES)
                .collect(Collectors.toMap(type -> new Path(type.getFolder()), type -> type, (t1, t2) -> t1));

        Object versionItem = null;
        // A .gitkeep entry stands for its folder: the path then loses its last segment as well,
        // and the version object becomes the parent directory of the file.
        final boolean file = path.lastSegment().endsWith(".gitkeep");
        if (!file) {
            // remove the project path
            path = path.removeFirstSegments(1);

            // Talend items prefer the local version from import and fall back to the other side's
            // version when there is no local one.
            if (TalendConflictItem.class.isInstance(this.conflictItem)) {
                // current local item, current git item
                versionItem = TalendConflictItem.class.cast(this.conflictItem).getSelfVersionItemFromImport();
                if (versionItem == null) {
                    versionItem = TalendConflictItem.class.cast(this.conflictItem).getOthersVersionItem();
                }
            } else if (stagingView.isSpecialTalendTypes(conflictItem.getFullPath())
                    && GeneralConflictItem.class.isInstance(this.conflictItem)) {
                // current local item, current git item
                versionItem = GeneralConflictItem.class.cast(this.conflictItem).getSelfVersionItem();
                if (versionItem == null) {
                    versionItem = GeneralConflictItem.class.cast(this.conflictItem).getOthersVersionItem();
                }
            }
        } else {
            // remove the project path
            path = path.removeFirstSegments(1).removeLastSegments(1);
            if (GeneralConflictItem.class.isInstance(this.conflictItem)) {
                // current local item, current git item
                if (GeneralConflictItem.class.cast(this.conflictItem).getSelfVersionItem() != null) {
                    // The folder holding the .gitkeep file is what is shown, not the file itself.
                    versionItem = GeneralConflictItem.class.cast(this.conflictItem).getSelfVersionItem().getParentFile();
                }
                if (versionItem == null) {
                    versionItem = GeneralConflictItem.class.cast(this.conflictItem).getOthersVersionItem().getParentFile();
                }
            }
        }

        // With the project removed, a path of one segment or fewer (a bare type root or top-level
        // entry) is not located and run() does nothing.
        if (path.segmentCount() > 1) {
            List<Map.Entry<Path, ERepositoryObjectType>> matched = getMatchedTypes(path);
            if (matched.isEmpty()) {
                throw new RuntimeException("Unexpected item path: " + this.conflictItem.getFullPath());
            }
            // match the longest sub path
            Path matchedPath = matched.get(matched.size() - 1).getKey();
            path = path.removeFirstSegments(matchedPath.segmentCount());
            ERepositoryObjectType targetType = matched.get(matched.size() - 1).getValue();
            // A version object that is not an Item (such as a File from the .gitkeep branch) is
            // swapped for the repository FolderItem at the remaining path, unless the target
            // type's first parent type is HIERARCHICAL_MAPPER, where the File is kept so
            // findTreeItem compares it with resource locations.
            if (versionItem != null && !Item.class.isInstance(versionItem)) {
                if (targetType.getParentTypesArray().length == 0
                        || !sameType(targetType.getParentTypesArray()[0], ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER"))) {
                    versionItem = ProxyRepositoryFactory.getInstance()
                            .getFolderItem(ProjectManager.getInstance().getProjectFromProjectTechLabel(projectLabel), targetType,
                                    path);
                }
            }

            final Object targetObject = versionItem;
            // Deleted items are not under their type's node but under the top item holding a
            // BinRepositoryNode.
            if (targetObject != null && Item.class.isInstance(targetObject)
                    && Item.class.cast(targetObject).getState().isDeleted()) {
                TreeItem topItem = Stream.of(treeViewer.getTree().getItems())
                        .filter(item -> BinRepositoryNode.class.isInstance(item.getData())).findFirst().orElse(null);
                if (topItem == null) {
                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information",
                            "Not supported in current perspective.");
                    return;
                }
                // Deferred to the UI thread; the full expansion creates the child TreeItems that
                // findTreeItem walks, and setSelection with reveal set to true then opens just the
                // path to the found node.
                DisplayUtils.getDisplay().asyncExec(() -> {
                    treeViewer.expandToLevel(topItem.getData(), TreeViewer.ALL_LEVELS);
                    treeViewer.collapseAll();

                    TreeItem treeItem = findTreeItem(topItem, targetObject, targetType);
                    if (treeItem != null) {
                        treeViewer.collapseAll();
                        treeViewer.setSelection(new StructuredSelection(treeItem.getData()), true);
                        part.setFocus();
                    } else {
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information",
                                "Not supported in current perspective.");
                    }
                });
                return;
            }

            // The top item is matched on the outermost type (matched.get(0)), since top-level tree
            // items correspond to root type folders; if none matches, the mappingTypes entry for
            // that type's folder names another top-level type to try.
            TreeItem topItem = Stream.of(treeViewer.getTree().getItems())
                    .filter(item -> sameType(IRepositoryNode.class.cast(item.getData()).getContentType(), matched.get(0).getValue()))
                    .findFirst().orElseGet(() -> {
                        ERepositoryObjectType type = matched.get(0).getValue();
                        ERepositoryObjectType mappingType = mappingTypes.get(type.getFolder());
                        if (mappingType != null) {
                            return Stream.of(treeViewer.getTree().getItems()).filter(item -> sameType(
                                    IRepositoryNode.class.cast(item.getData()).getContentType(), mappingType)).findFirst().orElse(null);
                        }
                        return null;
                    });
            if (topItem != null) {
                IRepositoryNode topNode = IRepositoryNode.class.cast(topItem.getData());
                // Unlike the deleted-item branch, no message is shown when the search finds
                // nothing.
                DisplayUtils.getDisplay().asyncExec(() -> {
                    expandAll(topItem, topNode);
                    TreeItem treeItem = findTreeItem(topItem, targetObject, targetType);
                    if (treeItem != null) {
                        treeViewer.collapseAll();
                        treeViewer.setSelection(new StructuredSelection(treeItem.getData()), true);
                        part.setFocus();
                    }
                });
            } else {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information",
                        "Not supported in current perspective.");
            }
        }
    }

    /**
     * Returns every type folder that is a prefix of the path, ordered by segment count from
     * shortest to longest.
     */
    private List<Map.Entry<Path, ERepositoryObjectType>> getMatchedTypes(IPath path) {
        return this.typeMap.entrySet().stream().filter(en -> en.getKey().isPrefixOf(path))
                .sorted((en1, en2) -> en1.getKey().segmentCount() - en2.getKey().segmentCount()).toList();
    }

    /**
     * Tries the mapper-aware expansion first and falls back to expanding the whole top node to all
     * levels when it does not apply.
     */
    protected void expandAll(TreeItem topItem, IRepositoryNode topNode) {
        boolean expanded = expandMapper(treeViewer, topItem, topNode);
        if (!expanded) {
            treeViewer.expandToLevel(topNode, TreeViewer.ALL_LEVELS);
        }
    }

    /**
     * Two types are the same when identical or when both getType() and getFolder() strings are
     * equal; a null argument never matches.
     */
    protected boolean sameType(ERepositoryObjectType type1, ERepositoryObjectType type2) {
        if (type1 == null || type2 == null) {
            return false;
        }

        if (type1 == type2) {
            return true;
        }

        if (!StringUtils.equals(type1.getType(), type2.getType()) || !StringUtils.equals(type1.getFolder(), type2.getFolder())) {
            return false;
        }
        return true;
    }

    /**
     * Applies only to a METADATA top node that has a HIERARCHICAL_MAPPER child; in that case it
     * expands the other children fully but limits the mapper subtree, and returns true so
     * expandAll skips the full expansion.
     */
    private boolean expandMapper(TreeViewer treeViewer, TreeItem topItem, IRepositoryNode topNode) {
        if (ERepositoryObjectType.METADATA != topNode.getContentType()) {
            return false;
        }

        ERepositoryObjectType mapperType = ERepositoryObjectType.valueOf("HIERARCHICAL_MAPPER");
        if (mapperType == null) {
            return false;
        }

        // Expanding one level first makes the top item's child TreeItems exist so they can be
        // scanned below.
        treeViewer.expandToLevel(topNode, 1);
        TreeItem tdmRoot = Stream.of(topItem.getItems())
                .filter(item -> mapperType == IRepositoryNode.class.cast(item.getData()).getContentType()).findFirst().orElse(null);
        if (tdmRoot != null) {
            // expand the other nodes fully, the tdm root only one level
            Stream.of(topItem.getItems()).filter(item -> tdmRoot != item)
                    .forEach(item -> treeViewer.expandToLevel(IRepositoryNode.class.cast(item.getData()), TreeViewer.ALL_LEVELS));

            treeViewer.expandToLevel(IRepositoryNode.class.cast(tdmRoot.getData()), 1);

            // expand all tdm children except standard references
            ERepositoryObjectType mapperReferType = ERepositoryObjectType.valueOf("STANDARD_REFERENCE");
            // Resource children are always expanded fully; repository node children are expanded
            // unless their content type is STANDARD_REFERENCE.
            Stream.of(tdmRoot.getItems())
                    .filter(item -> IResource.class.isInstance(item.getData()) || (IRepositoryNode.class.isInstance(item.getData())
                            && mapperReferType != IRepositoryNode.class.cast(item.getData()).getContentType()))
                    .forEach(item -> treeViewer.expandToLevel(item.getData(), TreeViewer.ALL_LEVELS));
            return true;
        }

        return false;
    }

    /**
     * Depth-first, pre-order search returning the first item that matches: repository nodes are
     * compared through match(), resources by file location for a File target or by rebuilt path
     * for an Item target.
     */
    protected TreeItem findTreeItem(TreeItem treeItem, Object targetObject, ERepositoryObjectType targetType) {

        Object data = treeItem.getData();
        if (IRepositoryNode.class.isInstance(data)) {
            IRepositoryNode node = IRepositoryNode.class.cast(data);
            // A node without a repository object cannot match itself, but its children are still
            // searched below.
            if (node.getObject() != null) {
                Property currentProperty = node.getObject().getProperty();
                ERepositoryObjectType currentType = node.getContentType();

                if (Item.class.isInstance(targetObject)) {
                    if (match(Item.class.cast(targetObject).getProperty(), currentProperty, currentType, targetType)) {
                        return treeItem;
                    }
                }
            }
        } else if (IResource.class.isInstance(data)) {
            IResource resource = IResource.class.cast(data);
            if (File.class.isInstance(targetObject)) {
                File target = File.class.cast(targetObject);
                // A File target matches a resource whose local file system location is the same
                // path.
                if (target.toPath().equals(resource.getLocation().toFile().toPath())) {
                    return treeItem;
                }

            } else if (Item.class.isInstance(targetObject)) {
                if (IFile.class.isInstance(resource)) {
                    // Compares the resource's full path without extension to
                    // /project/typeFolder/statePath/label; for example /P/t/sub/x.item becomes
                    // /P/t/sub/x, which equals the path built for an item of folder t, state path
                    // sub and label x.
                    IPath sourcePath = resource.getFullPath().removeFileExtension();
                    Item targetItem = Item.class.cast(targetObject);
                    IPath targetPath = new Path("/").append(projectLabel)
                            .append(ERepositoryObjectType.getItemType(targetItem).getFolder()).append(targetItem.getState().getPath())
                            .append(targetItem.getProperty().getLabel());
                    if (sourcePath.equals(targetPath)) {
                        return treeItem;
                    }
                }
            }
        }

        // No match at this item, so each child subtree is searched in tree order.
        for (TreeItem child : treeItem.getItems()) {
            TreeItem result = findTreeItem(child, targetObject, targetType);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Folder items match when the other is also a folder, with the same content type, label and
     * state path; any other items match on equal id and version.
     */
    protected boolean match(Property target, Property current, ERepositoryObjectType currentType,
            ERepositoryObjectType targetType) {
        Item targetItem = target.getItem();
        Item currentItem = current.getItem();
        if (FolderItem.class.isInstance(targetItem)) {
            if (!FolderItem.class.isInstance(currentItem)) {
                return false;
            }

            if (currentType != targetType) {
                return false;
            }
            if (!target.getLabel().equals(current.getLabel())) {
                return false;
            }

            String targetPath = targetItem.getState().getPath();
            String currentPath = currentItem.getState().getPath();
            // For TaCoKit types the type folder without its first two segments is prepended to the
            // target path, and to the current path only if it does not already start with it; with
            // folder a/b/c/d, target x and current x both become c/d/x.
            if (ITaCoKitService.getInstance().isTaCoKitType(targetType)) {
                IPath prefixPath = new Path(targetType.getFolder()).removeFirstSegments(2);
                targetPath = prefixPath.append(targetPath).toPortableString();
                if (!prefixPath.isPrefixOf((new Path(currentPath)))) {
                    currentPath = prefixPath.append(currentPath).toPortableString();
                }
            }

            if (StringUtils.equals(targetPath, currentPath)) {
                return true;
            }
        } else if (!FolderItem.class.isInstance(currentItem) && target.getId().equals(current.getId())
                && target.getVersion().equals(current.getVersion())) {
            // Reached when the target is not a folder item: a non-folder current item with the
            // same id and version is a match.
            return true;
        }
        return false;
    }
}

/*
 * Converts conflict files into conflict items the way the general adviser does, then arranges big
 * data items under their Hadoop cluster. A first pass finds which converted items are Hadoop
 * cluster items and maps each of their sub-item ids to that cluster item. A second pass gives
 * every other Talend item its cluster parent, if there is one, and a path relative to the cluster
 * folder. Items of this kind open no compare editor and cannot be compared.
 */
package org.talend.repository.gitmerge.ui.advisers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.hadoop.IHadoopClusterService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class BigdataConflictResolveAdviser extends GeneralConflictResolveAdviser {

    @Override
    public List<AbstractConflictItem> doConvertConflictItems(IProgressMonitor progressMonitor, List<ConflictFile> conflictFiles, AbstractProjectConflictManager projectConflictManager) throws Exception {
        List<AbstractConflictItem> conflictItems = super.doConvertConflictItems(progressMonitor, conflictFiles, projectConflictManager);

        // Holds the cluster items found in the first pass; the second pass skips them, so they get
        // no parent and no relative path.
        Set<AbstractConflictItem> clusterItems = new HashSet<AbstractConflictItem>();

        // A null or empty base result is returned unchanged before any grouping work.
        if (conflictItems == null || conflictItems.isEmpty()) {
            return conflictItems;
        }

        // cluster map: subItem id --> cluster TalendConflictItem
        Map<String, TalendConflictItem> itemMap = new HashMap<String, TalendConflictItem>();

        Iterator<AbstractConflictItem> iter = conflictItems.iterator();
        while (iter.hasNext()) {
            AbstractConflictItem item = iter.next();
            if (item instanceof TalendConflictItem) {
                // Prefer this side's version and fall back to the other side's, so an item present
                // on only one side is still classified.
                Item talendItem = ((TalendConflictItem) item).getSelfVersionItem();
                if (talendItem == null) {
                    talendItem = ((TalendConflictItem) item).getOthersVersionItem();
                }
                // A failure while classifying one item is logged and that item stays out of the
                // cluster map; the loop goes on with the next item.
                try {
                    IHadoopClusterService hadoopClusterService = GitMergeUtils.getHadoopClusterService();
                    if (hadoopClusterService.isHadoopClusterItem(talendItem)) {
                        clusterItems.add(item);
                        List<String> subItems = hadoopClusterService.getSubitemIdsOfHadoopCluster(talendItem);
                        if (subItems != null && !subItems.isEmpty()) {
                            for (String subItem : subItems) {
                                // A sub-item id listed by two clusters maps to whichever cluster
                                // comes later in the list, since the later put overwrites.
                                itemMap.put(subItem, (TalendConflictItem) item);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }

        iter = conflictItems.iterator();
        while (iter.hasNext()) {
            AbstractConflictItem item = iter.next();
            if (clusterItems.contains(item)) {
                continue;
            }
            if (!(item instanceof TalendConflictItem)) {
                continue;
            }

            Item talendItem = ((TalendConflictItem) item).getSelfVersionItem();
            if (talendItem == null) {
                talendItem = ((TalendConflictItem) item).getOthersVersionItem();
            }
            ERepositoryObjectType selfObjType = item.getRepositoryObjectType();
            ERepositoryObjectType parentObjType = MergeUIConstants.findParentType(selfObjType);
            IPath parentPath = null;
            // Every item that is not a cluster must have the Hadoop cluster type as its parent
            // type, or the whole conversion fails with an exception. The base path is the cluster
            // type's folder without its last segment.
            if (parentObjType == MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER) {
                parentPath = new Path(parentObjType.getFolder());
                parentPath = parentPath.removeLastSegments(1);
            } else {
                throw new Exception("Unhandled repository type: " + selfObjType);
            }
            // Sub-items are matched to their cluster by property id; an item that no cluster lists
            // keeps a null parent.
            TalendConflictItem conflictItem = itemMap.get(talendItem.getProperty().getId());
            if (conflictItem != null) {
                item.setParentConflictItem(conflictItem);
            }
            // Example: a conflict path P/a/b/c/f.item that includes the project name becomes
            // a/b/c/f.item, then a/b/c once the file name is dropped. Without a matching cluster
            // it is cut once more to a/b. Against a base path of a, the stored relative path is
            // b/c or b.
            IPath selfPath = new Path(((ConflictFile) ((TalendConflictItem) item).getConflictFiles().get(0)).getConflictPath());
            if (projectConflictManager.isConflictPathContainsProjectName()) {
                selfPath = selfPath.removeFirstSegments(1);
            }
            selfPath = selfPath.removeLastSegments(1);
            // The extra segment is removed only for items with no cluster parent, and only while
            // the path still has segments.
            if (selfPath.segmentCount() > 0 && conflictItem == null) {
                selfPath = selfPath.removeLastSegments(1);
            }

            item.setRelativePathWithParentItem(selfPath.makeRelativeTo(parentPath).toPortableString());
        }

        return conflictItems;
    }

    /**
     * Returns null, so no compare editor opens for items handled here.
     */
    @Override
    public ITalendCompareEditorInput openConflictEditor(AbstractConflictUIItem conflictUIItem) throws Exception {
        return null;
    }

    /**
     * Reports false for every item, so no comparison is offered.
     */
    @Override
    public boolean canCompare(AbstractConflictUIItem uiItem) {
        return false;
    }

}

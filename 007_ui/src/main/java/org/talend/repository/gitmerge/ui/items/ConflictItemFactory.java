/*
 * Chooses the conflict-item class that handles a given repository object type during a merge, and
 * reports which types have parent or child items. One shared, lazily created instance caches two
 * type lists, each built on its first request and reused after that. The parent and child id
 * lookups first match the type against those families. They then load the item through the
 * repository factory when the handler needs it, and hand off to the matching conflict-item class.
 * Types are matched in a fixed order, and any type that no specific class claims gets a general
 * conflict item.
 */
package org.talend.repository.gitmerge.ui.items;

import java.util.LinkedList;
import java.util.List;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.items.talend.BeansConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.BeansJarConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.DocumentationConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.GeneralTalendConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.HadoopClusterConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.HadoopClusterSubConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.MigrationTaskConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.ProcessConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.ProjectSettingConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.RelationShipConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.RoutineConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.RoutineJarConflictItem;
import org.talend.repository.gitmerge.ui.items.talend.TestContainerConflictItem;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.model.IProxyRepositoryFactory;

public class ConflictItemFactory {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ConflictItemFactory instance = null;

    /**
     * Null means not yet computed; after the first call it holds the cached list, which may be
     * empty.
     */
    private List<ERepositoryObjectType> repObjTypesWhichHasParentItem = null;

    /**
     * Null means not yet computed; filled once by getRepObjTypesWhichHasChildrenItem.
     */
    private List<ERepositoryObjectType> repObjTypesWhichHasChildrenItem = null;

    private ConflictItemFactory() {
    }

    public static ConflictItemFactory getInstance() {
        if (instance == null) {
            instance = new ConflictItemFactory();
        }
        return instance;
    }

    /**
     * Returns a new item on each call. GENERAL_FILE is matched by identity before any handler is
     * asked. The handlers' isResponseFor checks then run in the order written, so if two handlers
     * would accept the same type, the earlier one wins. Moving a branch can change which class
     * handles a type. Anything left unclaimed becomes a GeneralTalendConflictItem.
     */
    public AbstractConflictItem createConflictItem(final ERepositoryObjectType repObjType) {
        AbstractConflictItem conflictItem = null;
        if (ERepositoryObjectType.GENERAL_FILE == repObjType) {
            conflictItem = new GeneralConflictItem();
        } else if (ProjectSettingConflictItem.isResponseFor(repObjType)) {
            conflictItem = new ProjectSettingConflictItem();
        } else if (RelationShipConflictItem.isResponseFor(repObjType)) {
            conflictItem = new RelationShipConflictItem();
        } else if (MigrationTaskConflictItem.isResponseFor(repObjType)) {
            conflictItem = new MigrationTaskConflictItem();
        } else if (RoutineConflictItem.isResponseFor(repObjType)) {
            conflictItem = new RoutineConflictItem();
        } else if (BeansConflictItem.isResponseFor(repObjType)) {
            conflictItem = new BeansConflictItem();
        } else if (TestContainerConflictItem.isResponseFor(repObjType)) {
            conflictItem = new TestContainerConflictItem();
        } else if (ProcessConflictItem.isResponseFor(repObjType)) {
            conflictItem = new ProcessConflictItem();
        } else if (HadoopClusterConflictItem.isResponseFor(repObjType)) {
            conflictItem = new HadoopClusterConflictItem();
        } else if (HadoopClusterSubConflictItem.isResponseFor(repObjType)) {
            conflictItem = new HadoopClusterSubConflictItem();
        } else if (DocumentationConflictItem.isResponseFor(repObjType)) {
            conflictItem = new DocumentationConflictItem();
        } else if (RoutineJarConflictItem.isResponseFor(repObjType)) {
            conflictItem = new RoutineJarConflictItem();
        } else if (BeansJarConflictItem.isResponseFor(repObjType)) {
            conflictItem = new BeansJarConflictItem();
        } else {
            conflictItem = new GeneralTalendConflictItem();
        }
        return conflictItem;
    }

    /**
     * Union of the types supported by test-container items and by Hadoop-cluster sub items, built
     * on the first call; a null or empty list from either source is skipped. The cached list
     * itself is returned, so a caller that modifies it changes what later callers see.
     */
    public List<ERepositoryObjectType> getRepObjTypesWhichHasParentItem() {
        if (repObjTypesWhichHasParentItem == null) {
            repObjTypesWhichHasParentItem = new LinkedList<>();
            List<ERepositoryObjectType> tmpTypes = TestContainerConflictItem.getSupportedTypes();
            if (tmpTypes != null && !tmpTypes.isEmpty()) {
                repObjTypesWhichHasParentItem.addAll(tmpTypes);
            }
            tmpTypes = HadoopClusterSubConflictItem.getSupportedTypes();
            if (tmpTypes != null && !tmpTypes.isEmpty()) {
                repObjTypesWhichHasParentItem.addAll(tmpTypes);
            }
        }
        return repObjTypesWhichHasParentItem;
    }

    /**
     * Holds the Hadoop cluster type and the MR and Storm process types. Each is added only when
     * its constant is non-null, so the list can have zero to three entries. It is built once and
     * then cached.
     */
    public List<ERepositoryObjectType> getRepObjTypesWhichHasChildrenItem() {
        if (repObjTypesWhichHasChildrenItem == null) {
            repObjTypesWhichHasChildrenItem = new LinkedList<>();
            if (MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER != null) {
                repObjTypesWhichHasChildrenItem.add(MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER);
            }
            if (ERepositoryObjectType.PROCESS_MR != null) {
                repObjTypesWhichHasChildrenItem.add(ERepositoryObjectType.PROCESS_MR);
            }

            if (ERepositoryObjectType.PROCESS_STORM != null) {
                repObjTypesWhichHasChildrenItem.add(ERepositoryObjectType.PROCESS_STORM);
            }
        }
        return repObjTypesWhichHasChildrenItem;
    }

    /**
     * Returns null for a null type, a null or empty id, or a type in neither parent-bearing
     * family. Test-container types are checked first. They need the loaded Item to find their
     * parent, while Hadoop sub-item parents are found from the project and id alone.
     */
    public String getParentItemId(IProxyRepositoryFactory proxyRepositoryFactory, Project project, String itemId,
            ERepositoryObjectType repObjType) throws Exception {
        String parentItemId = null;
        if (repObjType == null || itemId == null || itemId.isEmpty()) {
            return parentItemId;
        }

        if (TestContainerConflictItem.getSupportedTypes().contains(repObjType)) {
            Item item = GitMergeUtils.getItemById(proxyRepositoryFactory, project, itemId);
            return TestContainerConflictItem.getParentItemId(item);
        } else if (HadoopClusterSubConflictItem.getSupportedTypes().contains(repObjType)) {
            return HadoopClusterSubConflictItem.getParentItemId(project, itemId);
        }
        return parentItemId;
    }

    /**
     * Invalid input or an unmatched type yields a new empty list. A matching type loads the item
     * and returns whatever the handler's getSubItemIds gives.
     */
    public List<String> getChildrenItemIds(IProxyRepositoryFactory proxyRepositoryFactory, Project project, String itemId,
            ERepositoryObjectType repObjType)
            throws Exception {
        List<String> childrenItemIds = new LinkedList<>();
        if (itemId == null || itemId.isEmpty() || repObjType == null) {
            return childrenItemIds;
        }

        // The cluster type is compared by identity before the process-type check. Test containers
        // are excluded from the process types, so they fall through to the empty list.
        if (MergeUIConstants.BigDataRepoObjTypes.REPO_TYPE_HADOOP_CLUSTER == repObjType) {
            Item item = GitMergeUtils.getItemById(proxyRepositoryFactory, project, itemId);
            return HadoopClusterConflictItem.getSubItemIds(item);
        } else if (GitMergeUtils.getAllTypesOfProcessWithoutTestContainer().contains(repObjType)) {
            Item item = GitMergeUtils.getItemById(proxyRepositoryFactory, project, itemId);
            return ProcessConflictItem.getSubItemIds(item);
        }

        return childrenItemIds;
    }

}

/*
 * Rebuilds the project's item relationship index after a Git merge. isSystemItem marks the
 * relationship-index conflict item as a merged system item and remembers it. beforeCheckIntegrity
 * compares this side's relations with those read from the other branch's relationship file. It
 * then drops the changed base items from the relationship builder, reloads each from the
 * repository to re-add its relations, saves the project data, and unloads everything it loaded.
 * afterCheckIntegrity releases the XMI resource manager and indexes the remembered item, and
 * clearStatus forgets it.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemRelation;
import org.talend.core.model.properties.ItemRelations;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.impl.PropertiesFactoryImpl;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.model.IProxyRepositoryFactory;

public class RelationshipConflictResolver extends AbstractSystemItemConflictResolver {

    /**
     * Set by isSystemItem and cleared by clearStatus. While null, the other-file existence check
     * in getChangedItemRelationsList is skipped and addToIndex does nothing.
     */
    private GeneralConflictItem relationshipConflictItem;

    private ProjectConflictManager projectConflictManager;

    /**
     * Created fresh on each call to getChangedItemRelationsList, after the previous instance's
     * resources are unloaded. It is unloaded again in afterCheckIntegrity.
     */
    private XmiResourceManager xmiResManager;

    public RelationshipConflictResolver(SystemConflictItemsManager systemConflictItemsManager,
            ProjectConflictManager projectConflictManager) {
        super(systemConflictItemsManager);
        this.projectConflictManager = projectConflictManager;
    }

    @Override
    public void beforeCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
        super.beforeCheckIntegrity(progressMonitor);
        // A null monitor is replaced so the rest of the method needs no null checks.
        IProgressMonitor pm = progressMonitor;
        if (pm == null) {
            pm = new NullProgressMonitor();
        }
        checkCancel(pm);

        // Both lists record everything loaded, so the finally block can unload it whether the run
        // completes, fails or is cancelled.
        List<IRepositoryViewObject> loadedRepoViewObjs = new ArrayList<IRepositoryViewObject>();
        List<Item> loadedItems = new ArrayList<Item>();
        SystemConflictItemsManager sysConflictManager = getSystemConflictItemsManager();
        Project project = sysConflictManager.getConflictProject();
        String projectLabel = project.getLabel();
        try {
            // update relations
            String beginTaskMsg = Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.beginTask", //$NON-NLS-1$
                    projectLabel);
            pm.beginTask(beginTaskMsg, IProgressMonitor.UNKNOWN);

            String searchConflictsMsg = Messages.getString(
                    "RelationshipConflictResolver.beforeCheckIntegrity.searchConflicts", //$NON-NLS-1$
                    projectLabel);
            pm.subTask(searchConflictsMsg);

            List<ItemRelations> changedList = getChangedItemRelationsList(pm);
            // With nothing changed, the method reports done and returns; the finally block still
            // runs but has nothing to unload.
            if (changedList == null || changedList.isEmpty()) {
                String doneMsg = Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.done", //$NON-NLS-1$
                        projectLabel);
                pm.beginTask(doneMsg, IProgressMonitor.UNKNOWN);
                pm.subTask(StringUtils.EMPTY);
                return;
            }
            RelationshipItemBuilder relationshipBuilder = sysConflictManager.getRelationshipItemBuilder();
            // The first pass removes the relations of every changed base item before any are
            // re-added. A base item that cannot be reloaded in the second pass therefore stays
            // without relations.
            for (ItemRelations itemRelation : changedList) {
                ItemRelation baseItem = itemRelation.getBaseItem();

                Relation relation = new Relation();
                relation.setId(baseItem.getId());
                relation.setType(baseItem.getType());
                relation.setVersion(baseItem.getVersion());

                relationshipBuilder.removeItemRelations(relation, false);
            }

            // The task restarts with a known total, one unit per changed entry. Entries that end
            // in a continue below skip pm.worked(1), so the bar may not reach the total.
            pm.beginTask(beginTaskMsg, changedList.size());
            IProxyRepositoryFactory repoFactory = sysConflictManager.getRepositoryFactory();
            for (ItemRelations itemRelation : changedList) {
                try {
                    checkCancel(pm);

                    ItemRelation baseItem = itemRelation.getBaseItem();
                    String id = baseItem.getId();
                    String relationType = baseItem.getType();
                    String version = baseItem.getVersion();
                    pm.subTask(Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.updateRelation.getItem", //$NON-NLS-1$
                            id, projectLabel));
                    IRepositoryViewObject repoViewObj = null;
                    // try search; only the first type returning versions is checked
                    List<ERepositoryObjectType> supportTypes = relationshipBuilder.getSupportRepObjTypes(relationType);
                    // The unconditional break after the first non-null result ends the type search
                    // even when no version matched, leaving repoViewObj null and the entry
                    // skipped.
                    for (ERepositoryObjectType repoObjType : supportTypes) {
                        checkCancel(pm);

                        List<IRepositoryViewObject> allVersions = repoFactory.getAllVersion(project, id, version, repoObjType);
                        if (allVersions == null) {
                            continue;
                        }
                        // Every returned version is kept for unloading, not just the one that
                        // matches.
                        loadedRepoViewObjs.addAll(allVersions);
                        // check version
                        for (IRepositoryViewObject curVersion : allVersions) {
                            if (StringUtils.equals(curVersion.getVersion(), version)) {
                                repoViewObj = curVersion;
                                break;
                            }
                        }
                        break;
                    }
                    checkCancel(pm);

                    if (repoViewObj != null) {
                        pm.subTask(Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.updateRelation", //$NON-NLS-1$
                                repoViewObj.getLabel(), id, projectLabel));
                        Property property = repoViewObj.getProperty();
                        if (property == null) {
                            ExceptionHandler.process(new Exception("Can't find item with ID: " + id + " , type: " + relationType)); //$NON-NLS-1$ //$NON-NLS-2$
                            continue;
                        }
                        // The property is refreshed from the repository before its item is read.
                        // Each null result is logged and the entry skipped.
                        property = repoFactory.reload(property);
                        if (property == null) {
                            ExceptionHandler.process(new Exception("Can't find item with ID: " + id + " , type: " + relationType)); //$NON-NLS-1$ //$NON-NLS-2$
                            continue;
                        }
                        Item item = property.getItem();
                        if (item == null) {
                            ExceptionHandler
                                    .process(new Exception("Can't load item for " + property.getLabel() + ", Type: " + relationType)); //$NON-NLS-1$ //$NON-NLS-2$
                            continue;
                        }
                        loadedItems.add(item);
                        // The builder takes the relations from the freshly loaded item to replace
                        // those removed in the first pass.
                        relationshipBuilder.addOrUpdateItem(item, true);
                    }

                    pm.worked(1);
                    pm.subTask(StringUtils.EMPTY);
                } catch (Throwable e) {
                    // Per-entry errors are logged and the loop moves on. A cancelled monitor
                    // rethrows so the whole run stops, with the finally block still unloading.
                    if (pm.isCanceled()) {
                        throw e;
                    }
                    ExceptionHandler.process(e);
                }
            }

            pm.subTask(Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.save", projectLabel)); //$NON-NLS-1$
            // The builder's relations are copied into the project model first, and only then is
            // the project data written out.
            relationshipBuilder.synchronizeItemRelationToProject(project);
            ProjectDataJsonProvider.saveProjectData(project.getEmfProject(), 2);

            // done
            String doneMsg = Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.done", //$NON-NLS-1$
                    projectLabel);
            pm.beginTask(doneMsg, IProgressMonitor.UNKNOWN);
            pm.subTask(StringUtils.EMPTY);
        } finally {
            // unload
            for (Item item : loadedItems) {
                try {
                    sysConflictManager.unloadItem(item);
                } catch (Throwable e) {
                    Throwable ex = e;
                    // The error is wrapped with the item's label when possible. If reading the
                    // label fails, that failure is logged as well and the original error is still
                    // reported.
                    try {
                        if (item != null) {
                            ex = new Exception("Unload error with item " + item.getProperty().getLabel(), e); //$NON-NLS-1$
                        }
                    } catch (Throwable logError) {
                        ExceptionHandler.process(logError);
                    }
                    ExceptionHandler.process(ex);
                }
            }
            for (IRepositoryViewObject repViewObj : loadedRepoViewObjs) {
                try {
                    sysConflictManager.unloadRepoViewObj(repViewObj);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    @Override
    public void afterCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
        super.afterCheckIntegrity(progressMonitor);

        // Unload failures are ignored so indexing still happens.
        if (xmiResManager != null) {
            try {
                xmiResManager.unloadResources();
            } catch (Exception e) {
                // ignore
            }
        }

        MergeUtils.checkCancel(progressMonitor);

        addToIndex();
    }

    private List<ItemRelations> getChangedItemRelationsList(IProgressMonitor progressMonitor) throws Exception {
        checkCancel(progressMonitor);

        // When a relationship conflict item was captured, its other-side file must exist on disk,
        // or the comparison stops with an exception.
        if (relationshipConflictItem != null) {
            File otherFile = relationshipConflictItem.getOthersVersionItem();
            if (otherFile == null || !otherFile.exists()) {
                throw new Exception(Messages.getString("RelationshipConflictResolver.beforeCheckIntegrity.getRelationList.otherFileNotExist")); //$NON-NLS-1$
            }
        }

        if (xmiResManager != null) {
            try {
                xmiResManager.unloadResources();
            } catch (Exception e) {
                // ignore
            }
        }
        xmiResManager = new XmiResourceManager();

        SystemConflictItemsManager sysConfManager = getSystemConflictItemsManager();

        String projTechName = projectConflictManager.getProjectName();
        // For a project named "P", the path is "P/" followed by the relationship index path,
        // resolved relative to the other branch's folder.
        String relationshipPath = projTechName + "/" + ProjectDataJsonProvider.getRelationshipIndexPath(); //$NON-NLS-1$
        IFolder mergeFolder = projectConflictManager.getTheirFolder(progressMonitor);
        File otherVersionRelationshipFile = new File(mergeFolder.getRawLocation().toFile(), relationshipPath);
        // If the file is not yet present in the other branch's folder, its content is fetched by
        // object id and written there. A missing object id means the branch has no such file,
        // which is an error.
        if (!otherVersionRelationshipFile.exists()) {
            List<String> relationshipFile = new ArrayList<String>();
            relationshipFile.add(relationshipPath);
            Map<String, ITalendObjectId> othersVersionObjId = sysConfManager.getConflictFileObjectMap(progressMonitor,
                    relationshipFile, false);
            ITalendObjectId objectId = othersVersionObjId.get(relationshipPath);
            if (objectId == null) {
                throw new Exception("Can't find relationship file from the merging branch"); //$NON-NLS-1$
            }
            InputStream contentStream = objectId.getContentStream(progressMonitor);
            FileUtils.copyInputStreamToFile(contentStream, otherVersionRelationshipFile);
        }

        // A throwaway EMF project with the same technical label is loaded from the other branch's
        // folder, so its relations can be read without touching the live project.
        org.talend.core.model.properties.Project othersEmfProj = PropertiesFactoryImpl.eINSTANCE.createProject();
        othersEmfProj.setTechnicalLabel(projTechName);
        ProjectDataJsonProvider.loadProjectData(othersEmfProj, mergeFolder.getFolder(projTechName), 2);
        checkCancel(progressMonitor);
        List<ItemRelations> othersRelationList = othersEmfProj.getItemsRelations();
        if (othersRelationList == null) {
            othersRelationList = new ArrayList<ItemRelations>();
        }

        Project selfProjModel = getSystemConflictItemsManager().getConflictProject();
        List<ItemRelations> selfRelationList = selfProjModel.getEmfProject().getItemsRelations();
        if (selfRelationList == null) {
            selfRelationList = new ArrayList<ItemRelations>();
        }

        // collect
        Map<String, ItemRelations> othersMap = new HashMap<String, ItemRelations>();
        for (Iterator<ItemRelations> othersListIter = othersRelationList.iterator(); othersListIter.hasNext();) {
            ItemRelations itemRelations = othersListIter.next();
            othersMap.put(getItemRelationsKey(itemRelations), itemRelations);
        }

        List<ItemRelations> addedList = new ArrayList<ItemRelations>();
        List<ItemRelations> conflictList = new ArrayList<ItemRelations>();
        List<ItemRelations> deletedList = new ArrayList<ItemRelations>();

        Set<String> selfExistsList = new HashSet<String>();
        // For example, self {A/1, B/1} and others {B/1 with different related items, C/1} give
        // added C, conflict B and deleted A. Keys that are equal on both sides are dropped.
        for (Iterator<ItemRelations> selfListIter = selfRelationList.iterator(); selfListIter.hasNext();) {
            ItemRelations selfItemRelations = selfListIter.next();
            String key = getItemRelationsKey(selfItemRelations);
            selfExistsList.add(key);

            ItemRelations othersItemRelations = othersMap.get(key);
            if (othersItemRelations == null) {// deleted
                deletedList.add(selfItemRelations);
                continue;
            }
            if (!isEqual(selfItemRelations, othersItemRelations)) {
                conflictList.add(selfItemRelations);
            }
        }
        // What remains in othersMap exists only on the other side, so those entries are the added
        // ones.
        othersMap.keySet().removeAll(selfExistsList);
        addedList.addAll(othersMap.values());

        // Order is added, then conflict, then deleted. Added entries come from the other side, and
        // conflict and deleted entries from this side; the caller uses only their base item.
        List<ItemRelations> resultList = new ArrayList<ItemRelations>();
        resultList.addAll(addedList);
        resultList.addAll(conflictList);
        resultList.addAll(deletedList);

        return resultList;
    }

    private String getItemRelationsKey(ItemRelations relations) {
        ItemRelation relation = relations.getBaseItem();
        return getItemRelationKey(relation);
    }

    /**
     * The type is not part of the key, so entries with the same id and version but different types
     * collide.
     */
    private String getItemRelationKey(ItemRelation relation) {
        return relation.getId() + "/" + relation.getVersion(); //$NON-NLS-1$
    }

    /**
     * Two nulls are equal and one null is not. Otherwise id, type and version are compared with
     * null-safe string equality.
     */
    private boolean isEqual(ItemRelation left, ItemRelation right) {
        if (left == null && right == null) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }

        if (StringUtils.equals(left.getId(), right.getId()) && StringUtils.equals(left.getType(), right.getType())
                && StringUtils.equals(left.getVersion(), right.getVersion())) {
            return true;
        }
        return false;
    }

    /**
     * Related-item lists count as equal when their sizes match and each left entry has an equal
     * right entry under the same id/version key. A missing key yields null, which makes the lists
     * unequal.
     */
    private boolean isEqual(ItemRelations left, ItemRelations right) {
        if (!isEqual(left.getBaseItem(), right.getBaseItem())) {
            return false;
        }
        List<ItemRelation> leftRelations = left.getRelatedItems();
        if (leftRelations == null) {
            leftRelations = new ArrayList<ItemRelation>();
        }
        List<ItemRelation> rightRelations = right.getRelatedItems();
        if (rightRelations == null) {
            rightRelations = new ArrayList<ItemRelation>();
        }

        if (leftRelations.size() != rightRelations.size()) {
            return false;
        }
        // Two empty lists, including null lists, are equal.
        if (leftRelations.size() == 0) {
            return true;
        }

        Map<String, ItemRelation> rightMap = new HashMap<String, ItemRelation>();

        for (Iterator<ItemRelation> rightIter = rightRelations.iterator(); rightIter.hasNext();) {
            ItemRelation itemRelation = rightIter.next();
            rightMap.put(getItemRelationKey(itemRelation), itemRelation);
        }

        for (Iterator<ItemRelation> leftIter = leftRelations.iterator(); leftIter.hasNext();) {
            ItemRelation leftItemRelation = leftIter.next();
            String key = getItemRelationKey(leftItemRelation);
            ItemRelation rightItemRelation = rightMap.get(key);
            if (!isEqual(leftItemRelation, rightItemRelation)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void clearStatus() {
        // Only the remembered item is forgotten; the XMI resource manager is kept until the next
        // comparison or afterCheckIntegrity.
        relationshipConflictItem = null;
    }

    @Override
    public boolean isSystemItem(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
        if (!(conflictItem instanceof GeneralConflictItem)) {
            return false;
        }

        List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
        if (conflictFiles == null || conflictFiles.isEmpty()) {
            return false;
        }
        MergeUtils.checkCancel(monitor);

        // Only the relationship type is claimed. It is marked as a merged system item, and a later
        // match replaces the remembered one.
        if (ERepositoryObjectType.RELATION_SHIP == conflictItem.getRepositoryObjectType()) {
            conflictItem.setSystemItem(true);
            conflictItem.setConflictStatus(ConflictStatus.MERGED);
            this.relationshipConflictItem = (GeneralConflictItem) conflictItem;
            return true;
        }

        return false;
    }

    /**
     * Also called from afterCheckIntegrity; it does nothing until isSystemItem has captured an
     * item.
     */
    public void addToIndex() throws Exception {
        if (relationshipConflictItem != null) {
            relationshipConflictItem.addIndex();
        }
    }

}

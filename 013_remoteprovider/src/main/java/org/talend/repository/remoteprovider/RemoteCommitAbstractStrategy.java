/*
 * Commits groups of repository files to a remote store and keeps the item relationship index
 * consistent around the commit. A FileGroupHolder is flattened into path lists: getFilesModified
 * takes every path, and getFilesToCommit takes only managed ones. The before/after hook pairs are
 * pass-through defaults that subclasses override to carry state from one step to the other. For
 * groups whose item is locked, checkRelationshipsBefore swaps the local relations for the remote
 * ones and records the removed ones in a shared map, which checkRelationshipsAfter then restores.
 * Remote relations come from a builder that is cached and rebuilt when getLatestRemoteVersion
 * reports a new version.
 */
package org.talend.repository.remoteprovider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.InputStreamProvider;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.CommitHelper;
import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;

public abstract class RemoteCommitAbstractStrategy {

    /**
     * Shared by all strategies; getFilesToCommit reports unmanaged paths through it at error
     * level.
     */
    protected static Logger log = Logger.getLogger(RemoteCommitAbstractStrategy.class);

    protected AbstractRemoteProviderRepositoryFactory repositoryFactory;

    protected IProject eclipseProject;

    protected String defaultComment;

    protected CommitHelper commitHelper;

    /**
     * Builder loaded from the remote relationship file; getRemoteRelationshipItemBuilder reuses it
     * until the remote version changes.
     */
    private RelationshipItemBuilder relationshipItemBuilderCache;

    /**
     * Remote version the cached builder was built for; compared with equals in
     * isRelationshipItemBuilderCacheChanged.
     */
    private Object relationshipItemBuilderCacheVersion;

    public RemoteCommitAbstractStrategy(AbstractRemoteProviderRepositoryFactory repositoryFactory, IProject eclipseProject) {
        this.repositoryFactory = repositoryFactory;
        this.eclipseProject = eclipseProject;
    }

    public void setCommitHelper(CommitHelper commitHelper) {
        this.commitHelper = commitHelper;
    }

    public void installActions() {
    }

    /**
     * Always false in a headless run; in the UI it is true when the factory asks for a custom log
     * or the subclass works from a selection.
     */
    public boolean isNeedCommitWizard() {
        boolean useLog = repositoryFactory.isCustomLog();
        boolean useSelection = useSelection();
        if (!CommonsPlugin.isHeadless()) {
            if (useLog || useSelection) {
                return true;
            }
        }
        return false;
    }

    protected abstract boolean useSelection();

    public String getDefaultComment() {
        return this.defaultComment;
    }

    public void setDefaultComment(String defaultComment) {
        this.defaultComment = defaultComment;
    }

    /**
     * The main group, when present, comes first and the other groups follow in their own order; a
     * null main group is skipped.
     */
    public FileGroupCommitHolder createFileGroupHolder(FileGroupHolder fileGroupHolder) {
        FileGroupCommitHolder fileGroupCommitHolder = new FileGroupCommitHolder();
        if (fileGroupHolder.mainGroup != null) {
            fileGroupCommitHolder.groups.add(fileGroupHolder.mainGroup);
        }
        fileGroupCommitHolder.groups.addAll(fileGroupHolder.groups);
        return fileGroupCommitHolder;
    }

    /**
     * The default ignores the work unit; subclasses can override this overload to use it.
     */
    public FileGroupCommitHolder createFileGroupHolder(FileGroupHolder fileGroupHolder, RepositoryWorkUnit workUnit)
            throws PersistenceException {
        return createFileGroupHolder(fileGroupHolder);
    }

    /**
     * Paths are listed main status first, then associated statuses, main group before the others;
     * duplicates are kept. Unlike the main group, entries of groups get no null check on
     * mainCommitStatus, so each one must have it.
     */
    public Collection<String> getFilesModified(FileGroupHolder fileGroupHolder) {
        Collection<String> filesModified = new ArrayList<String>();
        if ((fileGroupHolder.mainGroup != null) && (fileGroupHolder.mainGroup.mainCommitStatus != null)) {
            filesModified.add(fileGroupHolder.mainGroup.mainCommitStatus.getPath());
            for (CommitStatus statusWrapper : fileGroupHolder.mainGroup.associatedCommitStatus) {
                filesModified.add(statusWrapper.getPath());
            }
        }
        for (CommitFileGroup fileGroup : fileGroupHolder.groups) {
            filesModified.add(fileGroup.mainCommitStatus.getPath());
            for (CommitStatus statusWrapper : fileGroup.associatedCommitStatus) {
                filesModified.add(statusWrapper.getPath());
            }
        }
        return filesModified;
    }

    /**
     * Get the path list of all managed files which will be committed based on the specified fileGroupCommitHolder.
     * Files that are not managed are logged and skipped.
     */
    public Collection<String> getFilesToCommit(FileGroupCommitHolder fileGroupCommitHolder) {
        Collection<String> pathToCommit = new ArrayList<String>();

        // For each group the main path is added before its associated paths, so the list follows
        // group order.
        for (CommitFileGroup fileGroup : fileGroupCommitHolder.groups) {
            CommitStatus commitStatus = fileGroup.mainCommitStatus;
            if (commitStatus.isManaged()) {
                pathToCommit.add(fileGroup.mainCommitStatus.getPath());
            } else {
                log.error("Can not commit :" + fileGroup.mainCommitStatus.getPath());
            }
            for (CommitStatus status : fileGroup.associatedCommitStatus) {
                if (status.isManaged()) {
                    pathToCommit.add(status.getPath());
                } else {
                    log.error("Can not commit :" + status.getPath());
                }
            }
        }
        return pathToCommit;
    }

    /**
     * The default result carries no group holder and no relations map; afterComputeFileGroups
     * receives it unchanged.
     */
    public BeforeComputeResult beforeComputeFileGroups() throws PersistenceException {
        BeforeComputeResult result = new BeforeComputeResult();
        return result;
    }

    public void afterComputeFileGroups(BeforeComputeResult beforeComputeResult) throws PersistenceException {
    }

    /**
     * The default passes the paths through untouched; groupHolder and targetRelationsMap stay
     * null.
     */
    protected BeforeCommitResult beforeCommit(Collection<String> filesToCommit) throws PersistenceException {
        BeforeCommitResult result = new BeforeCommitResult();
        result.setFilesToCommit(filesToCommit);
        return result;
    }

    protected void afterCommit(BeforeCommitResult beforeCommitResult) throws PersistenceException {
    }

    /**
     * call checkRelationships on all groups.
     *
     * @param groupHolder
     * @param changedMap
     * @throws Exception
     */
    protected void checkRelationshipsBefore(FileGroupHolder groupHolder, Map<CommitFileGroup, Set<Relation>> changedMap)
            throws Exception {
        if (groupHolder == null) {
            return;
        }
        if (groupHolder.groups == null) {
            return;
        }

        // The index is loaded and autosave is turned off, so changes from every group are written
        // once in the finally block instead of once per item.
        RelationshipItemBuilder relationshipItemBuilder = RelationshipItemBuilder.getInstance(
                ProjectManager.getInstance().getProjectFromProjectTechLabel(this.eclipseProject.getName()), true);
        relationshipItemBuilder.load();
        relationshipItemBuilder.setAutoSave(false);
        try {
            // Each group is handled on its own, and an exception goes to ExceptionHandler so the
            // remaining groups are still checked.
            for (CommitFileGroup group : groupHolder.groups) {
                try {
                    checkRelationshipsBefore(group, changedMap);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        } finally {
            // Autosave is restored even on failure, and the project relations are synced and saved
            // only when at least one group recorded a change.
            relationshipItemBuilder.setAutoSave(true);
            if (!changedMap.isEmpty()) {
                relationshipItemBuilder.synchronizeItemRelationToProject(relationshipItemBuilder.getAimProject());
                ProjectDataJsonProvider.saveProjectData(relationshipItemBuilder.getAimProject().getEmfProject(), 2);
            }
        }
    }

    /**
     * Runs only when the before step recorded changes, puts each group's saved relations back, and
     * then always syncs and saves the project once.
     */
    protected void checkRelationshipsAfter(FileGroupHolder groupHolder, Map<CommitFileGroup, Set<Relation>> changedMap) throws Exception {
        if (changedMap == null || changedMap.isEmpty()) {
            return;
        }

        RelationshipItemBuilder relationshipItemBuilder = RelationshipItemBuilder.getInstance(eclipseProject.getName());
        relationshipItemBuilder.load();
        relationshipItemBuilder.setAutoSave(false);
        try {
            for (Map.Entry<CommitFileGroup, Set<Relation>> entry : changedMap.entrySet()) {
                try {
                    checkRelationshipsAfter(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        } finally {
            relationshipItemBuilder.setAutoSave(true);
            relationshipItemBuilder.synchronizeItemRelationToProject(relationshipItemBuilder.getAimProject());
            ProjectDataJsonProvider.saveProjectData(relationshipItemBuilder.getAimProject().getEmfProject(), 2);
        }
    }

    /**
     * Groups that are null, have no property, or count as committing are left alone, as are items
     * the builder does not support. With a remote version, the local relations are replaced by the
     * remote ones only if the two differ. Without one, the local relations are removed. The
     * removed set is stored in changedMap under the group so the after step can restore it.
     */
    protected void checkRelationshipsBefore(CommitFileGroup cfg, Map<CommitFileGroup, Set<Relation>> changedMap)
            throws Exception {
        if (cfg == null) {
            return;
        }
        if (cfg.property == null) {
            return;
        }
        if (isCommitting(cfg)) {
            return;
        }

        Item item = cfg.property.getItem();
        if (item != null && RelationshipItemBuilder.supportRelation(item)) {
            boolean doUpdate = false;
            RelationshipItemBuilder relationshipItemBuilder = RelationshipItemBuilder.getInstance(eclipseProject.getName());
            relationshipItemBuilder.load();

            // Empty default so that, when local and remote relations match, nothing is recorded.
            Set<Relation> removedItemRelations = Collections.emptySet();

            if (hasRemoteVersion(cfg)) {
                // check if local and remote are same

                Set<Relation> localItemRelations = relationshipItemBuilder.getItemRelations(item);
                RelationshipItemBuilder remoteRelationshipItemBuilder = getRemoteRelationshipItemBuilder();
                remoteRelationshipItemBuilder.load();
                Set<Relation> remoteItemRelations = remoteRelationshipItemBuilder.getItemRelations(item);

                if (relationshipItemBuilder.isSame(localItemRelations, remoteItemRelations)) {
                    doUpdate = false;
                } else {
                    removedItemRelations = relationshipItemBuilder.removeItemRelations(item);
                    doUpdate = true;
                }
                // When the remote builder has no relations for the item, the item keeps none
                // locally, but the removed set is still recorded.
                if (doUpdate && remoteItemRelations != null) {
                    relationshipItemBuilder.putItemRelations(item, remoteItemRelations);
                }
            } else {
                removedItemRelations = relationshipItemBuilder.removeItemRelations(item);
                // No remote version and no local relations means nothing changed, so the group is
                // not recorded.
                if (removedItemRelations != null && !removedItemRelations.isEmpty()) {
                    doUpdate = true;
                } else {
                    doUpdate = false;
                }
            }

            if (doUpdate && removedItemRelations != null) {
                changedMap.put(cfg, removedItemRelations);
            }
        } else {
            return;
        }
    }

    /**
     * Puts the relations saved by the before step back on the item, overwriting whatever that step
     * put there.
     */
    protected void checkRelationshipsAfter(CommitFileGroup cfg, Set<Relation> removedRelations) throws Exception {
        if (cfg == null) {
            return;
        }
        if (cfg.property == null) {
            return;
        }
        Item item = cfg.property.getItem();
        RelationshipItemBuilder relationshipItemBuilder = RelationshipItemBuilder.getInstance(eclipseProject.getName());
        relationshipItemBuilder.load();
        relationshipItemBuilder.putItemRelations(item, removedRelations);
    }

    /**
     * The cache is returned while it exists and the version is unchanged; a null latest version
     * keeps an existing cache forever. A null remote file returns null and leaves the cache as it
     * was.
     */
    protected RelationshipItemBuilder getRemoteRelationshipItemBuilder() throws Exception {
        Object latestRemoteVersion = getLatestRemoteVersion();
        if (relationshipItemBuilderCache != null && !isRelationshipItemBuilderCacheChanged(latestRemoteVersion)) {
            return relationshipItemBuilderCache;
        }

        final File remoteRelationshipFile = getRemoteRelationshipFile();
        if (remoteRelationshipFile == null) {
            return null;
        }
        // create a temp project which used for RelationshipItemBuilder
        Project dummyProject = new Project("dummy project");
        dummyProject.setTechnicalLabel("DUMMY_PROJECT");
        dummyProject.setLabel("dummy project");
        dummyProject.setDescription(this.getClass().getSimpleName()
                + ": used to calculate relationships which don't need to be committed.");
        // The loader gets a stream only for a path ending in relationship.index, which is served
        // from the remote file; any other path gets null.
        ProjectDataJsonProvider.loadProjectData(dummyProject.getEmfProject(), null, new InputStreamProvider() {

            @Override
            public InputStream getStream(IPath path) throws IOException {
                if (path != null && "relationship.index".equals(path.lastSegment())) {
                    return new FileInputStream(remoteRelationshipFile);
                }
                return null;
            }

        });
        // A fresh builder over the temporary project holds only the remote relations; the version
        // is stored after loading so the next call can reuse it.
        relationshipItemBuilderCache = RelationshipItemBuilder.createInstance(ProxyRepositoryFactory.getInstance(), dummyProject);
        relationshipItemBuilderCache.load();
        setRelationshipItemBuilderCacheVersion(latestRemoteVersion);
        return relationshipItemBuilderCache;
    }

    /**
     *
     * @return null means remote is null.
     * @throws Exception
     */
    protected abstract File getRemoteRelationshipFile() throws Exception;

    protected abstract boolean hasRemoteVersion(CommitFileGroup cfg) throws Exception;

    protected abstract Object getLatestRemoteVersion();

    /**
     * Example: latest null gives false; cached null with latest r5 gives true; r5 against r5 gives
     * false; r6 against cached r5 gives true.
     */
    protected boolean isRelationshipItemBuilderCacheChanged(Object latestRemoteVersion) {
        if (latestRemoteVersion == null) {
            return false;
        }
        if (relationshipItemBuilderCacheVersion == null) {
            return true;
        }

        return !latestRemoteVersion.equals(relationshipItemBuilderCacheVersion);

    }

    protected void setRelationshipItemBuilderCacheVersion(Object latestRemoteVersionCache) {
        this.relationshipItemBuilderCacheVersion = latestRemoteVersionCache;
    }

    /**
     * A null group, property or item also counts as committing, because isLocked returns false for
     * them.
     */
    protected boolean isCommitting(CommitFileGroup cfg) throws Exception {
        // an item that is not locked is considered as being committed
        return !isLocked(cfg);
    }

    /**
     * True only when the item status is LOCK_BY_USER or LOCK_BY_OTHER; every other status, or a
     * missing item, gives false.
     */
    protected boolean isLocked(CommitFileGroup fileGroup) {
        if (fileGroup == null) {
            return false;
        }
        if (fileGroup.property == null) {
            return false;
        }
        Item item = fileGroup.property.getItem();
        if (item == null) {
            return false;
        }
        ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(item);

        if (status != ERepositoryStatus.LOCK_BY_USER && status != ERepositoryStatus.LOCK_BY_OTHER) {
            return false;
        }
        return true;
    }

    /**
     * Carries state from beforeCommit to afterCommit; every field stays null until a setter is
     * called.
     */
    protected class BeforeCommitResult {

        private FileGroupHolder groupHolder;

        private Collection<String> filesToCommit;

        private Map<CommitFileGroup, Set<Relation>> targetRelationsMap;

        public BeforeCommitResult() {
        }

        public FileGroupHolder getGroupHolder() {
            return this.groupHolder;
        }

        public void setGroupHolder(FileGroupHolder groupHolder) {
            this.groupHolder = groupHolder;
        }

        public Collection<String> getFilesToCommit() {
            return this.filesToCommit;
        }

        public void setFilesToCommit(Collection<String> filesToCommit) {
            this.filesToCommit = filesToCommit;
        }

        public Map<CommitFileGroup, Set<Relation>> getTargetRelationsMap() {
            return this.targetRelationsMap;
        }

        public void setTargetRelationsMap(Map<CommitFileGroup, Set<Relation>> targetRelationsMap) {
            this.targetRelationsMap = targetRelationsMap;
        }

    }

    /**
     * Carries state from beforeComputeFileGroups to afterComputeFileGroups; both fields stay null
     * in the default result.
     */
    public class BeforeComputeResult {

        private FileGroupHolder groupHolder;

        private Map<CommitFileGroup, Set<Relation>> targetRelationsMap;

        public FileGroupHolder getGroupHolder() {
            return this.groupHolder;
        }

        public void setGroupHolder(FileGroupHolder groupHolder) {
            this.groupHolder = groupHolder;
        }

        public Map<CommitFileGroup, Set<Relation>> getTargetRelationsMap() {
            return this.targetRelationsMap;
        }

        public void setTargetRelationsMap(Map<CommitFileGroup, Set<Relation>> targetRelationsMap) {
            this.targetRelationsMap = targetRelationsMap;
        }
    }
}

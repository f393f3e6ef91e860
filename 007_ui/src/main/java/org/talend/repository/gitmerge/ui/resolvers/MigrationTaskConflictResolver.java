/*
 * Handles the conflict on the project's migration-task record. isSystemItem claims the item of
 * MIGRATION_TASK type and marks it merged. checkIntegrity, for that item only, loads the migration
 * tasks from the other branch's project data, appends each task whose id the local project lacks,
 * and saves. afterCheckIntegrity adds the item to the index. The remembered item decides whether
 * the hooks act, and clearStatus forgets it.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.impl.PropertiesFactoryImpl;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.ProjectConflictManager;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class MigrationTaskConflictResolver extends AbstractSystemItemConflictResolver {

    /**
     * Supplies the project name and the other branch's folder that checkIntegrity reads from.
     */
    private ProjectConflictManager projectConflictManager;

    /**
     * The last claimed migration-task item, or null.
     */
    private AbstractConflictItem migrationTaskConflictItem;

    public MigrationTaskConflictResolver(SystemConflictItemsManager systemConflictItemsManager,
            ProjectConflictManager projectConflictManager) {
        super(systemConflictItemsManager);
        this.projectConflictManager = projectConflictManager;
    }

    @Override
    public void clearStatus() {
        this.migrationTaskConflictItem = null;
    }

    @Override
    public void beforeCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
        super.beforeCheckIntegrity(progressMonitor);
        if (!shouldCheckIntegrity()) {
            return;
        }
    }

    @Override
    public void checkIntegrity(AbstractConflictItem conflictItem, IProgressMonitor progressMonitor) throws Exception {
        if (!shouldCheckIntegrity()) {
            return;
        }
        // The hook is called for every conflict item; only the claimed one, compared by reference,
        // is handled.
        if (conflictItem != this.migrationTaskConflictItem) {
            return;
        }
        super.checkIntegrity(conflictItem, progressMonitor);
        IProgressMonitor pm = progressMonitor;
        // A NullProgressMonitor stands in so checkCancel always gets a monitor. The caller's
        // monitor, possibly null, is still passed to the other calls.
        if (pm == null) {
            pm = new NullProgressMonitor();
        }
        checkCancel(pm);
        SystemConflictItemsManager sysConflictManager = this.getSystemConflictItemsManager();
        Project project = sysConflictManager.getConflictProject();

        // save the migrationTask from the merging operation
        String projTechName = projectConflictManager.getProjectName();
        // The path is relative to the other branch's folder: the project technical name, then "/",
        // then the index path.
        String migrationtaskPath = projTechName + "/" + ProjectDataJsonProvider.getMigrationTaskIndexPath();
        IFolder mergeFolder = projectConflictManager.getTheirFolder(progressMonitor);
        File otherVersionMigrationTaskFile = new File(mergeFolder.getRawLocation().toFile(), migrationtaskPath);
        // If the file is not yet on disk, its content is fetched from the others-version object
        // map and written out. A missing entry aborts the check with an exception.
        if (!otherVersionMigrationTaskFile.exists()) {
            List<String> migrationtaskFile = new ArrayList<String>();
            migrationtaskFile.add(migrationtaskPath);
            Map<String, ITalendObjectId> othersVersionObjId = sysConflictManager.getConflictFileObjectMap(progressMonitor,
                    migrationtaskFile, false);
            ITalendObjectId objectId = othersVersionObjId.get(migrationtaskPath);
            if (objectId == null) {
                throw new Exception("Can't find migrationtask file from the merging branch");
            }
            InputStream contentStream = objectId.getContentStream(progressMonitor);
            // Parent directories are created as needed when the file is written.
            FileUtils.copyInputStreamToFile(contentStream, otherVersionMigrationTaskFile);
        }
        // load tasks from the file
        org.talend.core.model.properties.Project othersEmfProj = PropertiesFactoryImpl.eINSTANCE.createProject();
        othersEmfProj.setTechnicalLabel(projTechName);
        ProjectDataJsonProvider.loadProjectData(othersEmfProj, mergeFolder.getFolder(projTechName), 8);

        // Ids of the tasks the local project already has.
        Set<String> existSet = new HashSet<String>();
        for (int i = 0; i < project.getEmfProject().getMigrationTask().size(); i++) {
            MigrationTask task = (MigrationTask) project.getEmfProject().getMigrationTask().get(i);
            existSet.add(task.getId());
        }
        List<MigrationTask> addedTaskList = new ArrayList<>();
        // For example, local ids {a, b} and other ids {b, c} give an added list of just c.
        for (int i = 0; i < othersEmfProj.getMigrationTask().size(); i++) {
            MigrationTask task = (MigrationTask) othersEmfProj.getMigrationTask().get(i);
            if (!existSet.contains(task.getId())) {
                addedTaskList.add(task);
            }
        }
        // The last cancel check comes before any write, so a cancel here leaves the local project
        // data unchanged.
        checkCancel(pm);
        // Project data is saved only when at least one task was added.
        if (addedTaskList.size() > 0) {
            project.getEmfProject().getMigrationTask().addAll(addedTaskList);
            ProjectDataJsonProvider.saveProjectData(project.getEmfProject(), 8);

        }

    }

    @Override
    public void afterCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
        super.afterCheckIntegrity(progressMonitor);
        // With no claimed item the index step is skipped.
        if (!shouldCheckIntegrity()) {
            return;
        }
        addToIndex();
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

        // The type is matched by reference against the constant.
        if (ERepositoryObjectType.MIGRATION_TASK == conflictItem.getRepositoryObjectType()) {
            conflictItem.setSystemItem(true);
            // The MERGED status reflects that checkIntegrity combines both sides' tasks instead of
            // choosing one version.
            conflictItem.setConflictStatus(ConflictStatus.MERGED);

            migrationTaskConflictItem = conflictItem;

            return true;
        }
        return false;
    }

    /**
     * True exactly when a migration-task item has been claimed since the last clearStatus.
     */
    protected boolean shouldCheckIntegrity() {
        if (this.migrationTaskConflictItem == null) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no migration-task item was claimed.
     */
    public void addToIndex() throws Exception {
        if (this.migrationTaskConflictItem != null) {
            this.migrationTaskConflictItem.addIndex();
        }
    }

}

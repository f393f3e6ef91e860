/*
 * Builds and keeps, for one project in a Git merge, the model a user resolves conflicts with. Each
 * conflicting path becomes a ConflictFile whose our, their and base contents are copied into
 * separate folders. Per-type advisers group those files into conflict items, and the items are
 * grouped by product under a single project node for the UI. Path-keyed maps keep files and items
 * between refreshes, and cache versions decide what is rewritten or rebuilt. Commits, folders,
 * advisers and Git state come from the shared ConflictItemsManager. After resolution,
 * checkIntegrity deletes orphaned child items and re-applies decisions whose files went missing.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Priority;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.jgit.lib.IndexDiff.StageState;
import org.eclipse.jgit.lib.Repository;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryObject;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.RecycleStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.handler.ISystemConflictStrategy;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ConflictItemWithImportItem;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.managers.ConflictItemResolveAdvisersManager;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.ConflictsFileManager;
import org.talend.repository.gitmerge.ui.managers.RecycleBinConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.ObjectBox;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.items.importexport.handlers.ImportExportHandlersManager;
import org.talend.repository.items.importexport.handlers.imports.ImportCacheHelper;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

/**
 * Subclasses supply four hooks: preparing the repository factory and project, clearing the
 * recycle-bin cache, refreshing the project after a scan, and creating the root UI node.
 */
public abstract class ProjectConflictManager extends AbstractProjectConflictManager<Project> {

    /**
     * Shared source of the three commits, the version folders, the per-type advisers, the Git
     * stage and commit-status maps, and the path separator used to join paths.
     */
    private ConflictItemsManager conflictItemsManager;

    /**
     * Created in initInternalManagers; the scan and integrity steps skip it when it is null.
     */
    private RecycleBinConflictItemsManager recycleBinConflictItemsManager;

    /**
     * Created in initInternalManagers; like the recycle-bin manager, it is cleared and handed the
     * items again on each scan.
     */
    private SystemConflictItemsManager systemConflictItemsManager;

    // All resolved ConflictFiles' path in Git diff List
    private List<String> conflictPathList;

    // Resolved ConflictFile list
    private List<ConflictFile> conflictFiles;

    // Resolved ConflictItem list
    private List<AbstractConflictItem> conflictItems;

    // Resolved UI ConflictItem list
    private List<AbstractConflictUIItem> conflictUIItems;

    // Technical label of the conflict project
    protected String projectName;

    // Record the root path string of conflict files which stand for our version
    private String selfVersionFilePathRootStr;

    // Record the root path string of conflict files which stand for their version
    private String othersVerisonFilePathRootStr;

    // Record the root path string of conflict files which stand for our parent version
    private String selfParentVersionFilePathRootStr;

    // Eclipse IProject instance of the conflict project
    private IProject eclipseProject;

    // "Conflict" project transmitted by subclasses
    private Project conflictProject;

    /**
     * Workspace-relative path of eclipseProject, read lazily by getProjectFullPath and reset by
     * clearStatus.
     */
    private IPath projectFullPath;

    /**
     * File-system location of eclipseProject, read lazily by getRelativePathInProject; paths are
     * made relative to it.
     */
    private IPath projectLocationPath;

    // Cache for resolved ConflictItems map. Maybe one ConflictItem contains more than
    // one version: different Git version of synchronized Git project
    private Map<String, List<AbstractConflictItem>> itemIdMap;

    // Temp manager for import aimed Talend objects
    private XmiResourceManager resourceManager;

    /**
     * Created on first use by getImportExportHandlersManager and dropped by clearStatus.
     */
    private ImportExportHandlersManager importExportHandlersManager;

    /**
     * Maps a conflict path to its ConflictFile across refreshes, so buildConflictFilesInner can
     * reuse an object and skip rewriting a version whose cache version is unchanged.
     * getConflictFiles merges into it, and cleanUnusedConflictFiles removes paths that leave the
     * list.
     */
    private Map<String, ConflictFile> conflictFilePathMap;

    /**
     * Maps every conflict path and related path to the item that owns it, so one item appears
     * under several keys; buildConflictItemsInner reads it as the cache of items it may reuse.
     */
    private Map<String, AbstractConflictItem> conflictItemPathMap;

    /**
     * Built on demand for conflictProject; unloadResources destroys the instance registered for
     * that project.
     */
    private RelationshipItemBuilder relationshipItemBuilder;

    /**
     * The three maps are created only here; clearStatus empties them instead of nulling them, so
     * the clear and lookup calls on them work after a reset.
     */
    public ProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        this.conflictItemsManager = conflictItemsManager;
        conflictFilePathMap = new HashMap<>();
        conflictItemPathMap = new HashMap<>();
        itemIdMap = new HashMap<>();

        // Runs while the constructor is still executing, so a subclass override runs before that
        // subclass's own field initializers.
        initInternalManagers();
    }

    protected void initInternalManagers() {
        recycleBinConflictItemsManager = new RecycleBinConflictItemsManager(this);
        systemConflictItemsManager = new SystemConflictItemsManager(this);
    }

    /**
     * Resets the manager for a new run; the sub-managers are cleared first, and unloadResources
     * must run while conflictItems and conflictProject are still set, because both are read there.
     */
    public void clearStatus() throws Exception {
        if (recycleBinConflictItemsManager != null) {
            recycleBinConflictItemsManager.clearStatus();
        }
        if (systemConflictItemsManager != null) {
            systemConflictItemsManager.clearStatus();
        }

        unloadResources();

        conflictPathList = null;
        conflictFiles = null;
        conflictItems = null;
        conflictUIItems = null;
        projectName = null;
        selfVersionFilePathRootStr = null;
        othersVerisonFilePathRootStr = null;
        selfParentVersionFilePathRootStr = null;
        eclipseProject = null;
        conflictProject = null;
        projectFullPath = null;
        projectLocationPath = null;
        itemIdMap.clear();
        resourceManager = null;
        importExportHandlersManager = null;
        conflictFilePathMap.clear();
        conflictItemPathMap.clear();
        relationshipItemBuilder = null;
    }

    /**
     * The progress message reads the project name lazily from getConflictProject, so the subclass
     * hook has to run first.
     */
    protected void init(IProgressMonitor progressMonitor) throws Exception {
        // retrieve Talend IProject object
        initRepositoryFactoryAndProject(progressMonitor);

        showProgressMessage(progressMonitor, Messages.getString("mergeService.resolveConflict.progress.conflictItemsManager.init.prepareMergeFolder",
                getProjectName()));

    }

    /**
     * When the items manager asks for our version to be written, this copies our commit's content
     * of the project-level files into the Git worktree. It covers .project, talend.project and
     * three settings files, but only those present in conflictPathList. For a project labelled
     * DEMO and separator "/", the first candidate is "DEMO/.project". An empty or null conflict
     * path list skips the whole step.
     */
    protected void initProjectFiles(final IProgressMonitor monitor) throws Exception {
        if (conflictPathList != null && !conflictPathList.isEmpty()) {
            if (conflictItemsManager.needWriteOurVersion()) {
                String projectLabel = getProjectName();
                // project file "conflicts" on list
                String projectFileStr = projectLabel + conflictItemsManager.getDirrectorySeperator() + ".project";
                String talendProjectFileStr = projectLabel + conflictItemsManager.getDirrectorySeperator() + "talend.project";
                String projectSettingFileStr = MergeUtils.getSettingFileRelatedPath(projectLabel,
                        "project.settings");
                String relationShipsFileStr = MergeUtils.getSettingFileRelatedPath(projectLabel,
                        "relationship.index");
                String migrationTaskFileStr = MergeUtils.getSettingFileRelatedPath(projectLabel,
                        "migration_task.index");
                List<String> projectFiles = new ArrayList<>();
                if (conflictPathList.contains(projectFileStr)) {
                    projectFiles.add(projectFileStr);
                }
                if (conflictPathList.contains(talendProjectFileStr)) {
                    projectFiles.add(talendProjectFileStr);
                }
                if (conflictPathList.contains(projectSettingFileStr)) {
                    projectFiles.add(projectSettingFileStr);
                }
                if (conflictPathList.contains(relationShipsFileStr)) {
                    projectFiles.add(relationShipsFileStr);
                }
                if (conflictPathList.contains(migrationTaskFileStr)) {
                    projectFiles.add(migrationTaskFileStr);
                }

                // No Git lookup is made when none of the five project files is conflicting.
                if (!projectFiles.isEmpty()) {
                    // get project file map
                    Map<String, ITalendObjectId> selfVersionObjectMap = getConflictFileObjectMap(monitor, projectFiles,
                            getSelfVersionCommit());
                    if (selfVersionObjectMap != null) {
                        // get worktree folder
                        String rootPath = conflictItemsManager.getGitRootDirectoryStr();
                        // write our version content of each project file into the worktree
                        for (Entry<String, ITalendObjectId> selfVersionObject : selfVersionObjectMap.entrySet()) {
                            // The map key is appended directly to the Git root string, so the root
                            // is expected to end in a separator.
                            String filePath = rootPath + selfVersionObject.getKey();
                            File file = new File(filePath);
                            InputStream selfVersionStream = null;
                            selfVersionStream = selfVersionObject.getValue().getContentStream(monitor);
                            // Commons IO creates missing parent folders and replaces any existing
                            // file content.
                            FileUtils.copyInputStreamToFile(selfVersionStream, file);
                        }
                    }

                }
            }
        }
    }

    /**
     * Only ConflictFiles are rebuilt here; items and UI items are built lazily by getConflictItems
     * and getConflictUIItems, which act only while their list is null. With shouldClear false the
     * earlier conflictItems stay in place, so no rebuild happens on that path; updateFiles covers
     * the incremental case.
     */
    public void refresh(IProgressMonitor progressMonitor, List<String> conflictPathList, boolean shouldClear) throws Exception {
        if (shouldClear) {
            clearStatus();
        }
        // init
        setConflictPathList(conflictPathList);
        init(progressMonitor);
        setConflictFiles(getConflictFiles(progressMonitor, getConflictPathList()));
    }

    /**
     * Full reset before rebuilding, the usual entry point when a new conflict list arrives.
     */
    public void refresh(IProgressMonitor progressMonitor, List<String> conflictPathList) throws Exception {
        refresh(progressMonitor, conflictPathList, true);
    }

    /**
     * One point through which this class and the sub-managers release the EMF resources an item
     * has loaded.
     */
    public void unloadReource(AbstractConflictItem item) throws Exception {
        item.unloadResources();
    }

    /**
     * Does nothing when there are no items, so the import cache and relationship builder are then
     * left untouched. Only items that wrap an import item are unloaded, and the import cache is
     * told the import is over only after all of them are released.
     */
    public void unloadResources() throws Exception {
        if (conflictItems == null || conflictItems.isEmpty()) {
            return;
        }
        clearRecycleBinManagerCache();
        Iterator<AbstractConflictItem> conflictItemIter = conflictItems.iterator();
        while (conflictItemIter.hasNext()) {
            AbstractConflictItem conflictItem = conflictItemIter.next();
            if (conflictItem instanceof ConflictItemWithImportItem) {
                unloadReource(conflictItem);
            }
        }
        ImportCacheHelper.getInstance().afterImportItems();
        try {
            if (conflictProject != null) {
                // A failure to destroy the relationship builder is logged and does not stop the
                // reset.
                RelationshipItemBuilder.destroy(conflictProject);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Called first by init; getProjectName afterwards reads the project through getConflictProject
     * and yields null if none is set.
     */
    protected abstract void initRepositoryFactoryAndProject(IProgressMonitor progressMonitor) throws Exception;

    /**
     * Called by unloadResources before any item resource is released.
     */
    protected abstract void clearRecycleBinManagerCache() throws Exception;

    /**
     * Last step of scanConflictItems, after the sub-managers have picked their items.
     */
    public abstract void refreshProject(IProgressMonitor progressMonitor) throws Exception;

    /**
     * Called by addConflictProjectNode, which attaches every first-level UI item to the returned
     * node.
     */
    protected abstract ConflictProjectNode createConflictProjectNode() throws Exception;

    /**
     * Always asks for the stage map. The list is filled from a HashMap, so its order does not
     * follow the input path list.
     */
    public List<ConflictFile> getConflictFiles(IProgressMonitor progressMonitor, List<String> conflictPathList) throws Exception {
        Map<String, ConflictFile> cfMap = getConflictFiles(progressMonitor, conflictPathList, true);
        return new LinkedList<>(cfMap.values());
    }

    @Override
    public Map<String, ConflictFile> getConflictFiles(IProgressMonitor progressMonitor, final List<String> conflictFileStrings,
            final boolean isNeedStageMap) throws Exception {
        // Building runs inside a workspace runnable; the result then flows back through the
        // callable.
        Callable<Map<String, ConflictFile>> buildConflictFilesCallable = new Callable<Map<String, ConflictFile>>() {

            @Override
            public Map<String, ConflictFile> call() throws Exception {
                Map<String, ConflictFile> conflictsMap = buildConflictFilesInner(progressMonitor, getConflictFilePathMap(),
                        conflictFileStrings, isNeedStageMap);
                return conflictsMap;
            }
        };
        Map<String, ConflictFile> conflictMap = GitMergeUtils.runInWorkspaceRunnable(buildConflictFilesCallable, progressMonitor);
        // The inner build only reads the cache; new and reused ConflictFiles enter it here. Paths
        // from earlier calls stay until cleanUnusedConflictFiles removes them.
        getConflictFilePathMap().putAll(conflictMap);
        return conflictMap;
    }

    /**
     * Incremental refresh that keeps whatever did not change. The steps are: store the paths,
     * prune stale ConflictFiles, rebuild files against the cache, and drop items left with no
     * file. Then rebuild only the items whose files changed, rescan, and rebuild the whole UI
     * tree. A null list is taken as empty, which prunes every cached file and item.
     */
    public void updateFiles(IProgressMonitor monitor, List<String> files) throws Exception {
        if (files == null) {
            files = new LinkedList<>();
        }

        setConflictPathList(files);

        init(monitor);

        // Pruning comes before the rebuild because getConflictFiles merges into the same map and
        // would otherwise keep stale paths.
        cleanUnusedConflictFiles(monitor);
        setConflictFiles(getConflictFiles(monitor, files));
        // Reads the list just set by setConflictFiles, so it must follow it; items whose files all
        // left the list are removed and unloaded.
        cleanUnusedConflictItems(monitor);
        Map<String, AbstractConflictItem> builtMap = buildConflictItemsInner(monitor, getConflictItemPathMap(),
                getConflictFiles());
        setConflictItemPathMap(builtMap);
        // The map holds one item under several paths; the HashSet keeps each item once.
        List<AbstractConflictItem> conflictItemList = new LinkedList<>(new HashSet<>(builtMap.values()));
        setConflictItems(conflictItemList);
        scanConflictItems(monitor);

        cleanUnusedConflictUIItems(monitor);
        List<AbstractConflictUIItem> conflictUIItemList = buildConflictUIItemsInner(monitor, conflictItemList);
        setConflictUIItems(conflictUIItemList);
    }

    /**
     * For each path this finds which of our and their commits hold the file and fixes its stage
     * state and commit status. Each version is copied to its folder only when its cache version
     * differs from the one already on the ConflictFile. Object ids and cache versions are recorded
     * for later comparison, and the base version is written when a base commit has the file. A
     * cancelled monitor aborts with an exception.
     */
    protected Map<String, ConflictFile> buildConflictFilesInner(IProgressMonitor progressMonitor,
            Map<String, ConflictFile> cachedMap, final List<String> conflictFileStrings, boolean isNeedStageMap) throws Exception {
        getGitHandler();
        getGitRepository();
        // conflicting stage state map for decide whether a resolved file is conflicting or not
        Map<String, StageState> stageMap = null;
        // Without a stage map every path gets a derived stage state, including paths absent from
        // both commits.
        if (isNeedStageMap) {
            stageMap = getConflictItemsManager().getConflictingStageMap();
        }

        String talendProjectPathStr = "talend.project";
        if (isConflictPathContainsProjectName()) {
            talendProjectPathStr = getProjectName() + conflictItemsManager.getDirrectorySeperator() + talendProjectPathStr;
        }

        // Get merged version files map
        showProgressMessage(progressMonitor, Messages.getString("mergeService.resolveConflict.progress.getConflictFileObjectMap.selfVersion",
                getProjectName()));
        ITalendRevCommit selfVersionCommit = getSelfVersionCommit();
        final Map<String, ITalendObjectId> selfVersionObjectMap = getSelfConflictFileObjectMap(progressMonitor,
                conflictFileStrings, selfVersionCommit);

        // Get their version files map
        showProgressMessage(progressMonitor, Messages.getString("mergeService.resolveConflict.progress.getConflictFileObjectMap.othersVersion",
                getProjectName()));
        final ITalendRevCommit othersVersionCommit = getOthersVersionCommit();
        final Map<String, ITalendObjectId> othersVersionObjectMap = getTheirConflictFileObjectMap(progressMonitor,
                conflictFileStrings, othersVersionCommit);

        // Get base version files map
        Map<String, ITalendObjectId> parentVersionObjectMap = null;
        // The base commit may be missing; the empty map that then replaces it makes every path
        // skip the base step.
        ITalendRevCommit selfParentVersionCommit = getSelfParentVersionCommit();
        if (selfParentVersionCommit != null) {
            showProgressMessage(progressMonitor,
                    Messages.getString("mergeService.resolveConflict.progress.getConflictFileObjectMap.selfParentVersion",
                            getProjectName()));
            parentVersionObjectMap = getConflictFileObjectMap(progressMonitor, conflictFileStrings, selfParentVersionCommit);
        }
        if (parentVersionObjectMap == null) {
            parentVersionObjectMap = new HashMap<>();
        }

        showProgressMessage(progressMonitor, Messages.getString("mergeService.resolveConflict.progress.buildConflictFiles.applyBothVersionChanges",
                getProjectName()));
        // Both roots are computed once per manager and cached until clearStatus.
        String iSelfVersionFilePathRootStr = getSelfVersionFilePathRootStr(progressMonitor);
        String iOthersVerisonFilePathRootStr = getOthersVerisonFilePathRootStr(progressMonitor);

        Map<String, ConflictFile> conflictFilesMap = new HashMap<>();
        Map<String, CommitFileStatus> commitFileStatusMap = getConflictItemsManager().getCommitFileStatusMap();

        // Cancellation is checked before each path and again before each Git content read.
        for (final String conflictFile : conflictFileStrings) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            // Judge which version(self version / others version) file exist
            final boolean isFileExistInSelfCommit = selfVersionObjectMap.containsKey(conflictFile);
            final boolean isFileExistInOthersCommit = othersVersionObjectMap.containsKey(conflictFile);

            // stage state related
            StageState stageState = null;
            if (stageMap != null) {
                stageState = stageMap.get(conflictFile);
            }
            // No real conflict state exists, so one is derived from presence. File only in ours
            // gives ADDED_BY_US, only in theirs gives ADDED_BY_THEM, in both gives BOTH_MODIFIED,
            // and in neither gives BOTH_DELETED.
            if (stageState == null) {
                // With a stage map, a path that is not in conflict and is missing from both
                // commits is skipped altogether.
                if (stageMap != null && !isFileExistInSelfCommit && !isFileExistInOthersCommit) {
                    continue;
                } else {
                    // Temp stage obj for an unconflict file
                    if (isFileExistInSelfCommit && !isFileExistInOthersCommit) {
                        stageState = StageState.ADDED_BY_US;
                    } else if (!isFileExistInSelfCommit && isFileExistInOthersCommit) {
                        stageState = StageState.ADDED_BY_THEM;
                    } else if (isFileExistInSelfCommit && isFileExistInOthersCommit) {
                        stageState = StageState.BOTH_MODIFIED;
                    } else {
                        stageState = StageState.BOTH_DELETED;
                    }
                }
            }

            String selfVersionPath = null;
            selfVersionPath = iSelfVersionFilePathRootStr + conflictFile;

            String othersVersionPath = null;
            othersVersionPath = iOthersVerisonFilePathRootStr + conflictFile;

            // Create the conflict file if it isn't cached yet
            ConflictFile conflictFileObj = cachedMap.get(conflictFile);
            // A cached ConflictFile keeps the stage state and object type it got on creation, even
            // if the stage map now reports something else.
            if (conflictFileObj == null) {
                conflictFileObj = new ConflictFile();
                conflictFileObj.setConflictPath(conflictFile);
                // Stage state is only set when the conflict file is created
                conflictFileObj.setConflictingStageState(stageState);
                conflictFileObj.setRepObjType(getRepositoryObjectType(conflictFile));
            }
            // CommitFileStatus obtained from git stage map, otherwise derived from the stage state
            CommitFileStatus commitFileStatus = commitFileStatusMap.get(conflictFile);
            // The derived mapping is: ADDED_BY_US or DELETED_BY_THEM gives ADDED, ADDED_BY_THEM or
            // DELETED_BY_US gives REMOVED, and BOTH_ADDED or BOTH_MODIFIED gives CHANGED. Any
            // other state, such as the derived BOTH_DELETED, throws UnsupportedOperationException
            // unless the commit-status map already has an entry for the path.
            if (commitFileStatus == null) {
                switch (stageState) {
                case ADDED_BY_US:
                case DELETED_BY_THEM:
                    commitFileStatus = CommitFileStatus.ADDED;
                    break;
                case ADDED_BY_THEM:
                case DELETED_BY_US:
                    commitFileStatus = CommitFileStatus.REMOVED;
                    break;
                case BOTH_ADDED:
                case BOTH_MODIFIED:
                    commitFileStatus = CommitFileStatus.CHANGED;
                    break;
                default:
                    throw new UnsupportedOperationException();
                }
            }
            conflictFileObj.setCommitFileStatus(commitFileStatus);

            conflictFilesMap.put(conflictFile, conflictFileObj);

            File selfVersionFile = null;
            File othersVersionFile = null;
            File selfParentVersionFile = null;
            InputStream selfVersionStream = null;
            InputStream othersVersionStream = null;
            InputStream selfParentVersionStream = null;

            try {
                // Version file locations are fixed when the ConflictFile is first seen; later
                // refreshes write to the same File objects.
                selfVersionFile = conflictFileObj.getSelfVersionFile();
                if (selfVersionFile == null) {
                    selfVersionFile = new File(selfVersionPath);
                    conflictFileObj.setSelfVersionFile(selfVersionFile);
                }
                if (isFileExistInSelfCommit) {
                    if (progressMonitor != null && progressMonitor.isCanceled()) {
                        throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
                    }
                    ITalendObjectId selfVersionObjId = selfVersionObjectMap.get(conflictFile);
                    ICacheVersion newSelfCacheVersion = selfVersionObjId.getCacheVersion(progressMonitor);
                    // Our content reaches disk only when the items manager asks for it, but the
                    // object id and cache version are recorded either way, so later comparisons
                    // still work.
                    if (conflictItemsManager.needWriteOurVersion()) {
                        ICacheVersion oldSelfCacheVersion = conflictFileObj.getSelfVersion();
                        // A first visit has no cached version and is always written. When the
                        // versions match, the existing file is left as is; hasSelfVersion false
                        // deletes the file instead of writing it.
                        if (oldSelfCacheVersion == null || !oldSelfCacheVersion.equals(newSelfCacheVersion)) {
                            if (conflictFileObj.hasSelfVersion()) {
                                selfVersionStream = selfVersionObjId.getContentStream(progressMonitor);
                                FileUtils.copyInputStreamToFile(selfVersionStream, selfVersionFile);
                            } else {
                                selfVersionFile.delete();
                            }
                        }
                    }
                    // Record the object id of our version
                    conflictFileObj.setSelfVersionObjectId(selfVersionObjId);
                    // Cache value of conflict file
                    conflictFileObj.setSelfVersion(newSelfCacheVersion);
                }

                othersVersionFile = conflictFileObj.getOthersVersionFile();
                if (othersVersionFile == null) {
                    othersVersionFile = new File(othersVersionPath);
                    conflictFileObj.setOthersVersionFile(othersVersionFile);
                }
                if (isFileExistInOthersCommit) {
                    if (progressMonitor != null && progressMonitor.isCanceled()) {
                        throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
                    }
                    ITalendObjectId othersVersionObjId = othersVersionObjectMap.get(conflictFile);

                    ICacheVersion oldOthersCacheVersion = conflictFileObj.getOthersVersion();
                    ICacheVersion newOthersCacheVersion = othersVersionObjId.getCacheVersion(progressMonitor);

                    // Their side is written whenever its version changed, whatever
                    // needWriteOurVersion says, and its object id is updated only in that case.
                    if (oldOthersCacheVersion == null || !oldOthersCacheVersion.equals(newOthersCacheVersion)) {
                        // Cache object id
                        conflictFileObj.setOthersVersionObjectId(othersVersionObjId);

                        if (conflictFileObj.hasTheirVersion()) {
                            othersVersionStream = othersVersionObjId.getContentStream(progressMonitor);
                            FileUtils.copyInputStreamToFile(othersVersionStream, othersVersionFile);
                        } else {
                            othersVersionFile.delete();
                        }
                        // Cache value of conflict file
                        conflictFileObj.setOthersVersion(newOthersCacheVersion);
                    }
                }

                // Some items may not have parent version(i.e., new items from either original branch or target
                // branch)
                if (parentVersionObjectMap.containsKey(conflictFile)) {
                    // The base file is placed under the parent-version root and created lazily,
                    // like the other two versions.
                    selfParentVersionFile = conflictFileObj.getSelfParentVersionFile();
                    if (selfParentVersionFile == null) {
                        selfParentVersionFile = new File(getSelfParentVersionRootPathStr(progressMonitor) + conflictFile);
                        conflictFileObj.setSelfParentVersionFile(selfParentVersionFile);
                    }
                    final ITalendObjectId selfParentVersionObjId = parentVersionObjectMap.get(conflictFile);

                    ICacheVersion oldSelfParentCacheVersion = conflictFileObj.getSelfParentVersion();
                    final ICacheVersion newSelfParentCacheVersion = selfParentVersionObjId.getCacheVersion(progressMonitor);

                    if (oldSelfParentCacheVersion == null || !oldSelfParentCacheVersion.equals(newSelfParentCacheVersion)) {
                        // Cache object id
                        conflictFileObj.setSelfParentVersionObjectId(selfParentVersionObjId);

                        // Unlike the other two versions, the base has no presence check: a changed
                        // base version is written out.
                        selfParentVersionStream = selfParentVersionObjId.getContentStream(progressMonitor);
                        FileUtils.copyInputStreamToFile(selfParentVersionStream, selfParentVersionFile);
                        // Cache value of conflict file
                        conflictFileObj.setSelfParentVersion(newSelfParentCacheVersion);
                    }
                }

                // The items manager gets the file only after all three versions are on disk.
                cleanConflictFile(conflictFileObj);
            } catch (Exception e) {
                throw e;
            }
        }

        return conflictFilesMap;
    }

    /**
     * Clean up the unuseful cached files when the ConflictFiles refreshed
     * 
     * @param monitor
     * @throws Exception
     */
    protected void cleanUnusedConflictFiles(IProgressMonitor monitor) throws Exception {
        List<String> files = getConflictPathList();
        Map<String, ConflictFile> conflictFilePathMap = getConflictFilePathMap();
        Iterator<Entry<String, ConflictFile>> iterator = conflictFilePathMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ConflictFile> next = iterator.next();
            if (files == null || !files.contains(next.getKey())) {
                iterator.remove();
            }
        }
    }

    /**
     * Let the conflict items manager clean the given conflict file
     * 
     * @param conflictFile
     * @throws Exception
     */
    protected void cleanConflictFile(ConflictFile conflictFile) throws Exception {
        getConflictItemsManager().cleanConflictFile(conflictFile);
    }

    /**
     * Chooses our commit when isSelfVersion is true and their commit otherwise.
     */
    public Map<String, ITalendObjectId> getConflictFileObjectMap(IProgressMonitor progressMonitor, List<String> cFiles,
            boolean isSelfVersion) throws Exception {
        ITalendRevCommit revCommit = null;
        if (isSelfVersion) {
            revCommit = getSelfVersionCommit();
        } else {
            revCommit = getOthersVersionCommit();
        }
        return getConflictFileObjectMap(progressMonitor, cFiles, revCommit);
    }

    /**
     * Protected hook used by buildConflictFilesInner for our side; the default reads the given
     * commit like any other.
     */
    protected Map<String, ITalendObjectId> getSelfConflictFileObjectMap(IProgressMonitor progressMonitor, List<String> cFiles,
            ITalendRevCommit revCommit) throws Exception {
        return getConflictFileObjectMap(progressMonitor, cFiles, revCommit);
    }

    /**
     * Protected hook used by buildConflictFilesInner for their side; the default reads the given
     * commit like any other.
     */
    protected Map<String, ITalendObjectId> getTheirConflictFileObjectMap(IProgressMonitor progressMonitor, List<String> cFiles,
            ITalendRevCommit revCommit) throws Exception {
        return getConflictFileObjectMap(progressMonitor, cFiles, revCommit);
    }

    /**
     * The commit must be non-null; the returned map holds the paths the commit resolves to an
     * object id, and callers test presence by its keys.
     */
    private Map<String, ITalendObjectId> getConflictFileObjectMap(IProgressMonitor progressMonitor, List<String> cFiles,
            ITalendRevCommit revCommit) throws Exception {
        return revCommit.getObjectMap(progressMonitor, cFiles);
    }

    /**
     * Build conflict items by resolved conflict file list
     * 
     * @param progressMonitor
     * @param cacheItemMap
     * @param conflictFileList
     * @return
     * @throws Exception
     */
    protected Map<String, AbstractConflictItem> buildConflictItemsInner(IProgressMonitor progressMonitor,
            Map<String, AbstractConflictItem> cacheItemMap, Collection<ConflictFile> conflictFileList) throws Exception {

        // newBuiltMap gathers the final path-to-item result, filteredConflictFiles the files that
        // need new items, and changedItems the cached items dropped for changed content.
        Map<String, AbstractConflictItem> newBuiltMap = new HashMap<>();
        Set<ConflictFile> filteredConflictFiles = new HashSet<>();
        Set<AbstractConflictItem> changedItems = new HashSet<>();

        Iterator<ConflictFile> iterator = conflictFileList.iterator();
        // The snapshot of all current files lets each cached item compare its stored cache
        // versions with the new ones.
        ConflictFile[] fileArray = conflictFileList.toArray(new ConflictFile[0]);
        while (iterator.hasNext()) {
            ConflictFile next = iterator.next();
            String key = next.getConflictPath();
            // This path was already placed by an earlier item sharing it.
            if (newBuiltMap.containsKey(key)) {
                continue;
            }
            // Add old dependency files to rebuild
            Set<ConflictFile> additionalConflictFiles = new HashSet<>();
            AbstractConflictItem abstractConflictItem = cacheItemMap.get(key);
            if (abstractConflictItem != null) {
                // A changed item has already queued all its files, so later paths of the same item
                // are skipped.
                if (changedItems.contains(abstractConflictItem)) {
                    continue;
                }
                // The item was already reused under another of its paths, so only this key is
                // added.
                if (newBuiltMap.containsValue(abstractConflictItem)) {
                    newBuiltMap.put(key, abstractConflictItem);
                    continue;
                }
                // The item is reused when none of its files carries a different cache version.
                // Otherwise all its files are queued for rebuild, including ones not in the
                // current list, and it is unloaded. For example, if only the .properties file of a
                // two-file item changed, both files are rebuilt together.
                if (!abstractConflictItem.existDifferentCacheVersion(fileArray)) {
                    newBuiltMap.put(key, abstractConflictItem);
                    continue;
                } else {
                    additionalConflictFiles.addAll(abstractConflictItem.getConflictFiles());
                    changedItems.add(abstractConflictItem);
                    unloadReource(abstractConflictItem);
                }
            }
            // A set, so files queued by several items or paths are converted once.
            filteredConflictFiles.add(next);
            filteredConflictFiles.addAll(additionalConflictFiles);
        }

        List<AbstractConflictItem> tmpConflictItems = new LinkedList<>();

        Iterator<ConflictFile> iter = filteredConflictFiles.iterator();
        Map<AbstractConflictItemResolveAdviser, List<ConflictFile>> adviserFileMap = new HashMap<>();
        while (iter.hasNext()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            ConflictFile conflictFile = iter.next();
            ERepositoryObjectType repoObjectType = conflictFile.getRepObjType();
            // Files are grouped by the adviser for their object type, so each adviser converts its
            // batch in one call.
            AbstractConflictItemResolveAdviser resolveAdviser = getConflictItemsManager().getAdviser(repoObjectType);

            List<ConflictFile> adviserFiles = adviserFileMap.get(resolveAdviser);
            if (adviserFiles == null) {
                adviserFiles = new LinkedList<>();
                adviserFileMap.put(resolveAdviser, adviserFiles);
            }
            adviserFiles.add(conflictFile);
        }

        for (Entry<AbstractConflictItemResolveAdviser, List<ConflictFile>> entry : adviserFileMap.entrySet()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            // Each adviser gets this manager so the items it creates can reach commits, folders
            // and caches.
            List<AbstractConflictItem> items = entry.getKey().convertConflictItems(progressMonitor, entry.getValue(), this);
            if (items != null && !items.isEmpty()) {
                tmpConflictItems.addAll(items);
            }
        }

        // New items refresh their per-file cache maps before they are indexed under their paths.
        tmpConflictItems.stream().forEach(item -> item.updateConflictFileCacheMap());
        // Entries from new items overwrite any reused entry with the same path, because putAll
        // runs last.
        newBuiltMap.putAll(buildConflictItemMap(tmpConflictItems));

        return newBuiltMap;
    }

    /**
     * Indexes each item under all its conflict and related paths; when two items share a path, the
     * later item in the collection wins.
     */
    private Map<String, AbstractConflictItem> buildConflictItemMap(Collection<AbstractConflictItem> items) {
        Map<String, AbstractConflictItem> map = new HashMap<>();
        Iterator<AbstractConflictItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            AbstractConflictItem next = iterator.next();
            for (ConflictFile cf : next.getConflictFiles()) {
                map.put(cf.getConflictPath(), next);
            }
            for (ConflictFile cf : next.getRelatedFiles()) {
                map.put(cf.getConflictPath(), next);
            }
        }
        return map;
    }

    /**
     * An item is kept if any of its conflict or related files is still in the current file list.
     * Otherwise it is removed from conflictItems in place and unloaded. Errors on one item are
     * logged and the loop goes on.
     */
    protected void cleanUnusedConflictItems(IProgressMonitor monitor) throws Exception {
        List<ConflictFile> conflictFileList = getConflictFiles();
        List<AbstractConflictItem> conflictItemList = getConflictItems();
        if (conflictItemList == null) {
            return;
        }
        Iterator<AbstractConflictItem> iterator = conflictItemList.iterator();
        while (iterator.hasNext()) {
            try {
                AbstractConflictItem conflictItem = iterator.next();
                List<ConflictFile> cfiles = new LinkedList<>();
                cfiles.addAll(conflictItem.getConflictFiles());
                cfiles.addAll(conflictItem.getRelatedFiles());
                Iterator<ConflictFile> cIter = cfiles.iterator();
                boolean hasConflictFile = false;
                while (cIter.hasNext()) {
                    ConflictFile next = cIter.next();
                    if (conflictFileList.contains(next)) {
                        hasConflictFile = true;
                        break;
                    }
                }
                if (!hasConflictFile) {
                    iterator.remove();
                    unloadReource(conflictItem);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }

    protected void cleanUnusedConflictUIItems(IProgressMonitor monitor) throws Exception {
        // The empty list is not null, so getConflictUIItems would return it as is; updateFiles
        // sets the rebuilt list right afterwards.
        setConflictUIItems(Collections.EMPTY_LIST);
    }

    /**
     * get conflict items
     * 
     * @param progressMonitor
     * @return
     * @throws Exception
     */
    public List<AbstractConflictItem> getConflictItems(IProgressMonitor progressMonitor) throws Exception {
        // Builds only when no items exist yet and there are files; after a clear this is the lazy
        // step that follows refresh.
        if (conflictItems == null && conflictFiles != null && !conflictFiles.isEmpty()) {
            Map<String, AbstractConflictItem> builtMap = buildConflictItemsInner(progressMonitor, getConflictItemPathMap(),
                    conflictFiles);
            setConflictItemPathMap(builtMap);
            conflictItems = new LinkedList<>(new HashSet<>(builtMap.values()));
            setConflictItems(conflictItems);
            scanConflictItems(progressMonitor);
        }
        return conflictItems;
    }

    /**
     * Build and cache maps for conflict items
     * 
     * @param progressMonitor
     * @throws Exception
     */
    protected void scanConflictItems(IProgressMonitor progressMonitor) throws Exception {
        // Only for TalendItems
        buildItemIdMap(progressMonitor);
        // The id map must come first, because parent links look up the latest-version item by id
        // in that map. The sub-managers are then cleared and handed the fresh list, and
        // refreshProject runs last.
        buildParentChildrenRelationship(progressMonitor);

        if (recycleBinConflictItemsManager != null) {
            recycleBinConflictItemsManager.clearStatus();
            recycleBinConflictItemsManager.pickItemsInRecycleBin(progressMonitor, conflictItems);
        }

        if (systemConflictItemsManager != null) {
            systemConflictItemsManager.clearStatus();
            systemConflictItemsManager.pickSystemConflictItems(progressMonitor, conflictItems);
        }
        refreshProject(progressMonitor);
    }

    protected List<AbstractConflictItem> getConflictItems() {
        return conflictItems;
    }

    /**
     * Items are grouped by product; each group goes to the adviser registered for that product
     * key, and the recycle-bin node is appended last. The result has at most one element, the
     * project node holding every first-level UI item. An empty input returns an immutable empty
     * list; when no UI item is produced, an empty mutable list comes back.
     */
    protected List<AbstractConflictUIItem> buildConflictUIItemsInner(IProgressMonitor progressMonitor,
            Collection<AbstractConflictItem> conflictItemList) throws Exception {
        if (conflictItemList == null || conflictItemList.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        List<AbstractConflictUIItem> conflictUIItemList = new LinkedList<>();

        Iterator<AbstractConflictItem> iter = conflictItemList.iterator();
        Map<String, List<AbstractConflictItem>> brandingItemMap = new HashMap<>();
        while (iter.hasNext()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            AbstractConflictItem conflictItem = iter.next();
            String product = getProduct(conflictItem);

            List<AbstractConflictItem> conflictItemGroup = brandingItemMap.get(product);
            if (conflictItemGroup == null) {
                conflictItemGroup = new LinkedList<>();
                brandingItemMap.put(product, conflictItemGroup);
            }
            conflictItemGroup.add(conflictItem);
        }
        List<AbstractConflictUIItem> tempConflictUIItems = new LinkedList<>();
        for (Entry<String, List<AbstractConflictItem>> entry : brandingItemMap.entrySet()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            // Here the adviser is looked up by the product string rather than by object type.
            List<AbstractConflictUIItem> uiItems = getConflictItemsManager().getAdviser(entry.getKey()).convertConflictUIItems(
                    progressMonitor, entry.getKey(), entry.getValue(), this);
            if (uiItems != null && !uiItems.isEmpty()) {
                tempConflictUIItems.addAll(uiItems);
            }
        }

        if (recycleBinConflictItemsManager != null) {
            AbstractConflictUIItem recycleBinNode = recycleBinConflictItemsManager.buildRecycleBinUI();
            if (recycleBinNode != null) {
                tempConflictUIItems.add(recycleBinNode);
            }
        }

        // Add all first level UI Items to project root
        if (!tempConflictUIItems.isEmpty()) {
            // Wrapping the first-level items under one node gives the UI a single project root.
            ConflictProjectNode projectNode = addConflictProjectNode(tempConflictUIItems);
            conflictUIItemList.add(projectNode);
        }

        return conflictUIItemList;
    }

    /**
     * The UI tree is cached once built; with no items, the current null value is returned
     * uncached, so a later call tries again.
     */
    public List<AbstractConflictUIItem> getConflictUIItems(IProgressMonitor progressMonitor) throws Exception {
        if (conflictUIItems == null) {
            List<AbstractConflictItem> conflictItemList = getConflictItems(progressMonitor);
            if (conflictItemList == null || conflictItemList.isEmpty()) {
                return conflictUIItems;
            }
            conflictUIItems = buildConflictUIItemsInner(progressMonitor, conflictItemList);
        }
        return conflictUIItems;
    }

    protected List<AbstractConflictUIItem> getConflictUIItems() {
        return conflictUIItems;
    }

    /**
     * Returns the first product listed for the item's type. If the parent type is the hierarchical
     * mapper type and "MAPPING" is listed, that wins, so products {"DI", "MAPPING"} give
     * "MAPPING". A type with no products logs a warning and falls back to "DI".
     */
    protected String getProduct(AbstractConflictItem conflictItem) throws Exception {
        String product = null;
        ERepositoryObjectType repObjType = conflictItem.getRepositoryObjectType();
        String[] products = repObjType.getProducts();
        if (products == null || products.length == 0) {
            ExceptionHandler.process(new Exception("Unresolved repository object type: "
                    + String.valueOf(conflictItem.getRepositoryObjectType())), Priority.WARN);
            product = "DI";
        } else {
            ERepositoryObjectType parentRepObjType = ERepositoryObjectType.findParentType(repObjType);
            if (parentRepObjType != null && parentRepObjType == MergeUIConstants.HierarchicalMapper.HIERARCHICAL_MAPPER) {
                for (String pro : products) {
                    if ("MAPPING".equals(pro)) {
                        return pro;
                    }
                }
            }
            product = products[0];
        }
        return product;
    }

    /**
     * Links every UI item both ways, child into node and node as parent; the node list itself is
     * not copied.
     */
    protected ConflictProjectNode addConflictProjectNode(List<AbstractConflictUIItem> tempConflictUIItems) throws Exception {
        ConflictProjectNode projectNode = createConflictProjectNode();

        Iterator<AbstractConflictUIItem> uiIter = tempConflictUIItems.iterator();
        while (uiIter.hasNext()) {
            AbstractConflictUIItem uiItem = uiIter.next();
            projectNode.addChild(uiItem);
            uiItem.setParent(projectNode);
        }
        return projectNode;
    }

    /**
     * Writes the base version of every conflict and related file of the item into the
     * parent-version folder and records each object id on its ConflictFile. For a Talend item it
     * then imports the written files to get the base-version Item, and finally refreshes the
     * folder in the workspace.
     */
    @Override
    public void generateParentVersionFiles(IProgressMonitor progressMonitor, AbstractConflictItem conflictItem) throws Exception {
        showProgressMessage(progressMonitor,
                Messages.getString("mergeService.resolveConflict.progress.conflictItemsManager.generatingBaseVersionFiles",
                        getProjectName()));
        ITalendRevCommit selfParentVersionCommit = getSelfParentVersionCommit();
        if (selfParentVersionCommit == null) {
            // No base commit means nothing is written and no folder refresh takes place.
            return;
        }

        List<ConflictFile> iConflictFiles = new LinkedList<>();
        iConflictFiles.addAll(conflictItem.getConflictFiles());
        List<ConflictFile> relatedConflictFiles = conflictItem.getRelatedFiles();
        if (relatedConflictFiles != null && !relatedConflictFiles.isEmpty()) {
            iConflictFiles.addAll(relatedConflictFiles);
        }
        Iterator<ConflictFile> iter = iConflictFiles.iterator();
        Map<String, ConflictFile> conflictFileMap = new HashMap<>();
        List<String> conflictPaths = new LinkedList<>();
        while (iter.hasNext()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            ConflictFile conflictFile = iter.next();
            String conflictPath = conflictFile.getConflictPath();
            conflictPaths.add(conflictPath);
            conflictFileMap.put(conflictPath, conflictFile);
        }
        Map<String, ITalendObjectId> objectIdMap = getConflictFileObjectMap(progressMonitor, conflictPaths,
                selfParentVersionCommit);
        Iterator<Entry<String, ITalendObjectId>> objectIdIter = objectIdMap.entrySet().iterator();

        String basePath = getSelfParentVersionRootPathStr(progressMonitor);
        getGitHandler();
        List<File> filePaths = new LinkedList<>();
        while (objectIdIter.hasNext()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            Entry<String, ITalendObjectId> entry = objectIdIter.next();
            String key = entry.getKey();
            ConflictFile conflictFile = conflictFileMap.get(key);

            String filePath = basePath + key;
            File file = new File(filePath);
            filePaths.add(file);
            // Unlike buildConflictFilesInner, this rewrites each base file without comparing cache
            // versions.
            conflictFile.setSelfParentVersionFile(file);
            // Record the object id of the base version
            conflictFile.setSelfParentVersionObjectId(entry.getValue());

            InputStream selfVersionStream = null;
            selfVersionStream = conflictFile.getSelfParentVersionObjectId().getContentStream(progressMonitor);
            FileUtils.copyInputStreamToFile(selfVersionStream, file);
        }

        if (conflictItem instanceof TalendConflictItem && !filePaths.isEmpty()) {
            TalendConflictItem talendConflictItem = (TalendConflictItem) conflictItem;
            Map<String, List<ConflictFile>> conflictsForOneItemMap = new HashMap<>();
            Map<String, ConflictFile> essentialConflictsMap = new HashMap<>();
            // The file manager is filled only with the files just written, so the import sees the
            // base version alone.
            ConflictsFileManager fileManager = new ConflictsFileManager(this, ConflictItemResolveAdvisersManager.getInstance()
                    .getAdviser(ERepositoryObjectType.GENERAL_FILE), conflictsForOneItemMap, essentialConflictsMap,
                    "forLocalParent");
            for (File file : filePaths) {
                fileManager.add(file.getAbsolutePath(), file);
            }
            // The option is added only for the duration of this import and removed in finally,
            // even when the import fails.
            ResourceOption importOption = ResourceOption.DEMO_IMPORTATION;
            try {
                EmfResourcesFactoryReader.INSTANCE.addOption(importOption);

                List<ImportItem> importItems = getImportExportHandlersManager().populateImportingItems(fileManager, true,
                        progressMonitor, false, false);

                // The file manager is closed in finally; only the first imported item is taken
                // as the parent version.
                if (importItems != null && !importItems.isEmpty()) {
                    ImportItem importItem = importItems.get(0);

                    talendConflictItem.setImportItemParentVersion(importItem);
                    talendConflictItem.setSelfParentVersionItem(importItem.getItem());
                }
            } finally {
                fileManager.closeResource();
                EmfResourcesFactoryReader.INSTANCE.removOption(importOption);
            }
        }

        // Refresh the base version folder
        GitMergeUtils.refreshLocal(getOurParentFolder(progressMonitor), IResource.DEPTH_INFINITE, progressMonitor);
    }

    /**
     * Runs checkIntegrityInner inside a repository work unit and a workspace runnable. run may
     * only throw LoginException and PersistenceException, so any failure is kept in the box and
     * rethrown after the work unit returns. The work unit is told not to unload resources, not to
     * update locks, and to commit an empty file set.
     */
    public void checkIntegrity(final IProgressMonitor pm) throws Exception {
        final ObjectBox<Exception> excpt = new ObjectBox<>();
        excpt.value = null;
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(getConflictProject(), "Check integrity") {

            @Override
            protected void run() throws LoginException, PersistenceException {
                Callable<Boolean> acceptTheirsCallable = new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        try {
                            checkIntegrityInner(pm);
                        } catch (Exception e) {
                            excpt.value = e;
                        }

                        // The return value carries no meaning; failure travels only through the
                        // box.
                        return Boolean.TRUE;
                    }
                };
                try {
                    GitMergeUtils.runInWorkspaceRunnable(acceptTheirsCallable, pm);
                } catch (Exception e) {
                    excpt.value = e;
                }
            }
        };
        repositoryWorkUnit.setAvoidUnloadResources(true);
        repositoryWorkUnit.setAvoidUpdateLocks(true);
        repositoryWorkUnit.setSpecifiedCommitFiles(Collections.EMPTY_SET);
        getProxyRepositoryFactory().executeRepositoryWorkUnit(repositoryWorkUnit);
        if (excpt.value != null) {
            throw excpt.value;
        }
    }

    /**
     * The order is the sub-item check, then fetching the resource manager, then before-hooks and
     * checks for the system manager and then the recycle-bin manager. The finally block drops the
     * resource manager and runs the after-hooks, recycle bin first. The after-hooks run even when
     * an earlier step failed before the before-hooks. No items means nothing is checked.
     */
    public void checkIntegrityInner(IProgressMonitor pm) throws Exception {
        if (conflictItems == null || conflictItems.isEmpty()) {
            return;
        }
        IProgressMonitor progressMonitor = pm;
        if (progressMonitor == null) {
            progressMonitor = new NullProgressMonitor();
        }
        try {
            if (progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }

            checkSubitemIntegraty(progressMonitor);

            progressMonitor.beginTask(Messages.getString("ConflictItemsManager.checkIntegrity.beforeCheck", getProjectName()), -1);

            // Get resource manager
            Object objResourceManager = getProxyRepositoryFactory().getXmiResourceManager();
            // Set only between here and the finally block; unloadItem removes process resources
            // from its resource set.
            resourceManager = (XmiResourceManager) objResourceManager;

            if (systemConflictItemsManager != null) {
                systemConflictItemsManager.beforeCheckIntegrity(progressMonitor);
            }
            if (recycleBinConflictItemsManager != null) {
                recycleBinConflictItemsManager.beforeCheckIntegrity(progressMonitor);
            }
            if (systemConflictItemsManager != null) {
                systemConflictItemsManager.checkIntegrity(progressMonitor);
            }
            if (recycleBinConflictItemsManager != null) {
                recycleBinConflictItemsManager.checkIntegrity(progressMonitor);
            }
        } finally {
            progressMonitor.beginTask(Messages.getString("ConflictItemsManager.checkIntegrity.afterCheck", getProjectName()), -1);

            progressMonitor.subTask("");
            resourceManager = null;

            if (recycleBinConflictItemsManager != null) {
                recycleBinConflictItemsManager.afterCheckIntegrity(progressMonitor);
            }
            if (systemConflictItemsManager != null) {
                systemConflictItemsManager.afterCheckIntegrity(progressMonitor);
            }
        }
    }

    /**
     * Checks only Talend items that are not deleted and have a parent id. A child whose parent is
     * found nowhere in the project is deleted as an orphan. A child whose conflict files are
     * missing from our folder has its decision applied again. An undecided item is reset to ours,
     * marked CONFLICT and stops the whole check with an exception. It relies on conflictItems
     * being non-null, which checkIntegrityInner ensures.
     */
    protected void checkSubitemIntegraty(IProgressMonitor pm) throws Exception {
        if (pm != null && pm.isCanceled()) {
            throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
        }

        if (pm != null) {
            pm.beginTask(Messages.getString("ConflictItemsManager.checkIntegrity.resolvedConflictFiles"), conflictItems.size());
        }
        Iterator<AbstractConflictItem> iter = conflictItems.iterator();
        while (iter.hasNext()) {
            AbstractConflictItem conflictItem = iter.next();
            String conflictItemLabel = conflictItem.getLabel();
            if (pm != null) {
                if (pm.isCanceled()) {
                    throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
                }
                pm.subTask(Messages.getString("ConflictItemsManager.checkIntegrity.resolvedConflictFiles.current", conflictItemLabel));
                pm.worked(1);
            }
            if (conflictItem instanceof TalendConflictItem) {
                boolean isDeleted = false;
                try {
                    // A failed deletion check is logged and the item is treated as present.
                    isDeleted = MergeUtils.isConflictItemDeleted(conflictItem);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                if (!isDeleted) {
                    String parentItemId = conflictItem.getParentItemId();
                    if (parentItemId == null || parentItemId.trim().isEmpty()) {
                        // no parent id, base object item
                    } else {
                        ERepositoryObjectType repObjType = conflictItem.getRepositoryObjectType();
                        IRepositoryViewObject repViewObj = null;
                        if (pm != null) {
                            if (pm.isCanceled()) {
                                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
                            }
                            pm.subTask(Messages.getString("ConflictItemsManager.checkIntegrity.resolvedConflictFiles.current.parent",
                                    conflictItemLabel));
                        }
                        // Each possible parent type is tried in turn until the last version of the
                        // parent is found; without known parent types, the lookup uses the id
                        // alone.
                        List<ERepositoryObjectType> parentObjTypes = MergeUIConstants.findPossibleParentTypes(repObjType);
                        if (parentObjTypes != null && !parentObjTypes.isEmpty()) {
                            // Get all possible parent types to avoid the null
                            // artifact item
                            Project conflictProject = getConflictProject();
                            for (ERepositoryObjectType parentObjType : parentObjTypes) {
                                repViewObj = getProxyRepositoryFactory().getLastVersion(conflictProject, parentItemId, "",
                                        parentObjType);
                                if (repViewObj != null) {
                                    break;
                                }
                            }
                        } else {
                            repViewObj = getProxyRepositoryFactory().getLastVersion(getConflictProject(), parentItemId);
                        }

                        if (repViewObj == null) {
                            // Delete the orphan item
                            if (pm != null) {
                                if (pm.isCanceled()) {
                                    throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
                                }
                                pm.subTask(Messages.getString("ConflictItemsManager.checkIntegrity.resolvedConflictFiles.current.delete",
                                        conflictItemLabel));
                            }
                            ExceptionHandler.log(Messages.getString(
                                    "ConflictItemsManager.checkIntegrity.resolvedConflictFiles.current.delete", conflictItemLabel));
                            GitMergeUtils.deleteConflictItem(this, conflictItem);
                        } else {
                            // If a conflict file of the item is missing in our version,
                            // resolve the item again according to its conflict status
                            List<ConflictFile> allRelatedFiles = new ArrayList<>();

                            // Only the item's own conflict files are checked, not its related
                            // files.
                            List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
                            if (conflictFiles != null && !conflictFiles.isEmpty()) {
                                allRelatedFiles.addAll(conflictFiles);
                            }
                            boolean isBreaked = false;

                            // Each file is looked up under our version's root; one missing file is
                            // enough to re-apply the decision.
                            String worktreeRootPath = getSelfVersionFilePathRootStr(pm);
                            for (ConflictFile conflictFile : allRelatedFiles) {
                                String filePath = worktreeRootPath + conflictFile.getConflictPath();
                                File theirFile = new File(filePath);
                                if (!theirFile.exists()) {
                                    isBreaked = true;
                                    break;
                                }
                            }
                            if (isBreaked) {
                                ConflictStatus conflictStatus = conflictItem.getConflictStatus();
                                boolean autoResolved = true;
                                // KEEP_SELF_VERSION re-applies ours and KEEP_OTHERS_VERSION
                                // re-applies theirs; any other status counts as unresolved.
                                switch (conflictStatus) {
                                case KEEP_SELF_VERSION:
                                    conflictItem.acceptOurs(pm);
                                    break;
                                case KEEP_OTHERS_VERSION:
                                    conflictItem.acceptTheirs(pm);
                                    break;
                                default:
                                    autoResolved = false;
                                    break;
                                }
                                if (!autoResolved) {
                                    conflictItem.acceptOurs(pm);
                                    conflictItem.setConflictStatus(ConflictStatus.CONFLICT);
                                    AbstractConflictUIItem conflictUIItem = conflictItem.getConflictUIItem();
                                    if (conflictUIItem != null) {
                                        conflictUIItem.refreshLocalVersion();
                                    }
                                    // The exception ends the check at this item, and
                                    // checkIntegrity rethrows it to the caller.
                                    throw new Exception(Messages.getString(
                                            "ConflictItemsManager.checkIntegrity.resolvedConflictFiles.current.break",
                                            conflictItemLabel));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A process item with a loaded XMI process resource has both its property and process
     * resources unloaded and removed from the resource manager's set. After that, the item's own
     * resource and its property's resource are unloaded if still loaded. Any error is logged, not
     * thrown.
     */
    public void unloadItem(Item item) {
        try {
            if (item instanceof ProcessItem) {
                Resource processResource = Optional.ofNullable(((ProcessItem) item).getProcess()).map(p -> p.eResource())
                        .orElse(null);
                Resource propertyResource = item.eResource();
                if (processResource != null && processResource.isLoaded() && processResource instanceof XMIResource) {
                    propertyResource.unload();
                    processResource.unload();

                    resourceManager.resourceSet.getResources().remove(propertyResource);
                    resourceManager.resourceSet.getResources().remove(processResource);
                }
            }
            Resource resource = item.eResource();
            if (resource != null && resource.isLoaded()) {
                resource.unload();
            }
            Property property = item.getProperty();
            if (property != null) {
                resource = property.eResource();
                if (resource != null && resource.isLoaded()) {
                    resource.unload();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Only RepositoryObject instances are unloaded; other view objects are ignored, and errors are
     * logged.
     */
    public void unloadRepoViewObject(IRepositoryViewObject object) {
        try {
            if (object instanceof RepositoryObject) {
                RepositoryObject obj = (RepositoryObject) object;
                obj.unload();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Requires eclipseProject to be set; the path is cached until clearStatus.
     */
    public IPath getProjectFullPath() throws Exception {
        if (projectFullPath == null) {
            projectFullPath = getEclipseProject().getFullPath();
        }
        return projectFullPath;
    }

    /**
     * For a project at /ws/DEMO, the path /ws/DEMO/process/a.item becomes process/a.item; the
     * location is cached on first call.
     */
    public IPath getRelativePathInProject(IPath filePath) throws Exception {
        if (projectLocationPath == null) {
            projectLocationPath = getEclipseProject().getLocation();
        }
        return filePath.makeRelativeTo(projectLocationPath);
    }

    @Override
    public void changeItemRecycleStatus(AbstractConflictUIItem uiItem, RecycleStatus newRecycleStatus) throws Exception {
        // Unlike the scan and integrity steps, this delegation does not check the sub-manager for
        // null.
        recycleBinConflictItemsManager.changeItemRecycleStatus(uiItem, newRecycleStatus);
    }

    /**
     * Groups Talend items by property id, so the versions of one repository object share a list;
     * each item is listed once. Items of other kinds, and those with no resolvable Item, are left
     * out. The map is cleared first, so nothing from an earlier scan survives.
     */
    protected void buildItemIdMap(IProgressMonitor progressMonitor) throws Exception {
        itemIdMap.clear();
        if (conflictItems == null || conflictItems.isEmpty()) {
            return;
        }

        showProgressMessage(progressMonitor,
                Messages.getString("mergeService.resolveConflict.progress.conflictItemsManager.buildItemIdMap", getProjectName()));

        Iterator<AbstractConflictItem> itemIter = conflictItems.iterator();
        while (itemIter.hasNext()) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
            }
            AbstractConflictItem cItem = itemIter.next();
            if (cItem instanceof TalendConflictItem) {
                Item item = getAnItem((TalendConflictItem) cItem);
                if (item != null) {
                    String id = item.getProperty().getId();

                    List<AbstractConflictItem> allVersionConflictItems = itemIdMap.get(id);
                    if (allVersionConflictItems == null) {
                        allVersionConflictItems = new LinkedList<>();
                        itemIdMap.put(id, allVersionConflictItems);
                    }
                    if (!allVersionConflictItems.contains(cItem)) {
                        allVersionConflictItems.add(cItem);
                    }
                }
            }
        }
    }

    /**
     * Each item's parent link is reset before the lookup, so a stale link does not survive a
     * rescan. The parent is the latest-version conflict item with the parent id; when the parent
     * is not itself conflicting, the link stays null. Errors per item are logged.
     */
    protected void buildParentChildrenRelationship(IProgressMonitor progressMonitor) throws Exception {
        if (conflictItems == null || conflictItems.isEmpty()) {
            return;
        }

        showProgressMessage(progressMonitor, Messages.getString("mergeService.resolveConflict.progress.conflictItemsManager.buildParentChildrenRelationship", getProjectName()));

        Iterator<AbstractConflictItem> conflictItemIter = conflictItems.iterator();
        while (conflictItemIter.hasNext()) {
            try {
                AbstractConflictItem conflictItem = conflictItemIter.next();
                conflictItem.setParentConflictItem(null);
                String parentItemId = conflictItem.getParentItemId();
                if (parentItemId == null || parentItemId.isEmpty()) {
                    continue;
                }
                AbstractConflictItem parentItem = getLastVersionConflictItemByItemId(parentItemId);
                if (null != parentItem) {
                    conflictItem.setParentConflictItem(parentItem);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }

    @Override
    public ConflictFile getConflictFileFor(String conflictPath) {
        // The map is created in the constructor, but setConflictFilePathMap may replace it with
        // null.
        if (conflictFilePathMap == null) {
            return null;
        }
        return conflictFilePathMap.get(conflictPath);
    }

    /**
     * Falls back in order: our workspace item, then our item from import, then their item; null
     * when none resolves.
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

    @Override
    public ERepositoryObjectType getRepositoryObjectType(String path) {
        // The object type is taken from the path alone.
        return MergeUtils.getRepositoryObjectType(path, true);
    }

    /**
     * Null for an id that has no Talend conflict item.
     */
    public List<AbstractConflictItem> getConflictItemsByItemId(String id) {
        return itemIdMap.get(id);
    }

    public AbstractConflictItem getFirstVersionConflictItemByItemId(String id) {
        return getConflictItemByItemId(id, false);
    }

    public AbstractConflictItem getLastVersionConflictItemByItemId(String id) {
        return getConflictItemByItemId(id, true);
    }

    /**
     * Entries come only from buildItemIdMap, which stores only TalendConflictItem, so the cast
     * holds. Items without a resolvable Item are skipped, the first usable one starts the search,
     * and ties keep the earlier item.
     */
    private AbstractConflictItem getConflictItemByItemId(String id, boolean getLatest) {
        List<AbstractConflictItem> allVersionConflictItems = getConflictItemsByItemId(id);
        if (allVersionConflictItems != null && !allVersionConflictItems.isEmpty()) {
            String version = null;
            AbstractConflictItem versionConflictItem = null;
            Iterator<AbstractConflictItem> iter = allVersionConflictItems.iterator();
            while (iter.hasNext()) {
                AbstractConflictItem conflictItem = iter.next();
                Item item = getAnItem((TalendConflictItem) conflictItem);
                if (item != null) {
                    String currentVersion = item.getProperty().getVersion();
                    if (versionConflictItem == null) {
                        versionConflictItem = conflictItem;
                        version = currentVersion;
                    } else {
                        // Versions compare segment by segment as numbers; the sign flip picks the
                        // greatest for the latest and the smallest for the first, so between "0.9"
                        // and "0.10" the latest is "0.10". A null candidate version gives way.
                        if (currentVersion != null
                                && (version == null || (GITUtil.compareVersions(currentVersion, version) * (getLatest ? 1 : -1)) > 0)) {
                            versionConflictItem = conflictItem;
                            version = currentVersion;
                        }
                    }
                }
            }
            return versionConflictItem;
        }

        return null;
    }

    public Map<String, ConflictFile> getConflictFilePathMap() {
        return conflictFilePathMap;
    }

    public void setConflictFilePathMap(Map<String, ConflictFile> conflictFilePathMap) {
        this.conflictFilePathMap = conflictFilePathMap;
    }

    public Map<String, AbstractConflictItem> getConflictItemPathMap() {
        return conflictItemPathMap;
    }

    public void setConflictItemPathMap(Map<String, AbstractConflictItem> conflictItemPathMap) {
        // updateFiles and getConflictItems pass a freshly built map, so paths that left the
        // conflict set drop out of the index.
        this.conflictItemPathMap = conflictItemPathMap;
    }

    public List<ConflictFile> getConflictFiles() {
        return conflictFiles;
    }

    protected void setConflictFiles(List<ConflictFile> conflictFiles) {
        this.conflictFiles = conflictFiles;
    }

    protected void setConflictItems(List<AbstractConflictItem> conflictItems) {
        this.conflictItems = conflictItems;
    }

    public void setConflictUIItems(List<AbstractConflictUIItem> conflictUIItems) {
        this.conflictUIItems = conflictUIItems;
    }

    @Override
    public String getProjectName() throws Exception {
        // The technical label is read once from the conflict project and cached; it stays null
        // while no project is set, and clearStatus resets it.
        if (projectName == null) {
            Project iConflictProject = getConflictProject();
            if (iConflictProject != null) {
                projectName = iConflictProject.getTechnicalLabel();
            }
        }
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    protected void setConflictItemsManager(ConflictItemsManager conflictItemsManager) {
        this.conflictItemsManager = conflictItemsManager;
    }

    protected ConflictItemsManager getConflictItemsManager() {
        return conflictItemsManager;
    }

    @Override
    public void refreshConflictItemUI(AbstractConflictUIItem uiItem) {
        conflictItemsManager.refreshConflictItemUI(uiItem);
    }

    @Override
    public ImportExportHandlersManager getImportExportHandlersManager() {
        // Created on first use and kept until clearStatus.
        if (importExportHandlersManager == null) {
            importExportHandlersManager = new ImportExportHandlersManager();
        }
        return importExportHandlersManager;
    }

    /**
     * Show the conflict item's dealing progress in UI while pulling
     * 
     * @param monitor
     */
    protected void showProgressMessage(IProgressMonitor monitor, String message) {
        if (monitor != null) {
            monitor.subTask(message);
        }
    }

    @Override
    public ITalendRevCommit getSelfVersionCommit() throws CommitException {
        return conflictItemsManager.getSelfVersionCommit();
    }

    @Override
    public ITalendRevCommit getOthersVersionCommit() throws CommitException {
        return conflictItemsManager.getOthersVersionCommit();
    }

    private ITalendRevCommit getSelfParentVersionCommit() throws CommitException {
        return conflictItemsManager.getSelfParentVersionCommit();
    }

    public GitHandler getGitHandler() {
        return conflictItemsManager.getGitHandler();
    }

    private Repository getGitRepository() {
        return conflictItemsManager.getGitRepository();
    }

    protected List<String> getConflictPathList() {
        return conflictPathList;
    }

    protected void createRelationshipItemBuilder() throws Exception {
        Project iProject = getConflictProject();
        // The builder is created for the conflict project rather than the current project.
        relationshipItemBuilder = RelationshipItemBuilder.getInstance(iProject, true);
    }

    public RelationshipItemBuilder getRelationshipItemBuilder() {
        // A creation failure is logged, and null is returned in that case.
        if (relationshipItemBuilder == null) {
            try {
                createRelationshipItemBuilder();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return relationshipItemBuilder;
    }

    public void setRelationshipItemBuilder(RelationshipItemBuilder relationshipItemBuilder) {
        this.relationshipItemBuilder = relationshipItemBuilder;
    }

    @Override
    public String getSelfVersionFilePathRootStr(IProgressMonitor monitor) throws CommitException {
        try {
            if (selfVersionFilePathRootStr == null) {
                // Cached after the first call; for a folder at /a/b with separator "/", the root
                // is "/a/b/", and a conflict path such as "p/x.item" is appended to it. Other
                // exceptions are wrapped in CommitException, so callers handle one type.
                selfVersionFilePathRootStr = getLocation(getOurFolder(monitor)) + conflictItemsManager.getDirrectorySeperator();
            }
            return selfVersionFilePathRootStr;
        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            throw new CommitException(e);
        }
    }

    public void setSelfVersionFilePathRootStr(String selfVersionFilePathRootStr) {
        this.selfVersionFilePathRootStr = selfVersionFilePathRootStr;
    }

    @Override
    public String getOthersVerisonFilePathRootStr(IProgressMonitor monitor) throws CommitException {
        try {
            if (othersVerisonFilePathRootStr == null) {
                // Same caching and wrapping as our root, using their folder.
                othersVerisonFilePathRootStr = getLocation(getTheirFolder(monitor)) + conflictItemsManager.getDirrectorySeperator();
            }
            return othersVerisonFilePathRootStr;
        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            throw new CommitException(e);
        }
    }

    public void setOthersVerisonFilePathRootStr(String othersVerisonFilePathRootStr) {
        this.othersVerisonFilePathRootStr = othersVerisonFilePathRootStr;
    }

    @Override
    public String getSelfParentVersionRootPathStr(IProgressMonitor monitor) throws CommitException {
        try {
            if (selfParentVersionFilePathRootStr == null) {
                // Same caching and wrapping as the other roots, using the parent-version folder.
                selfParentVersionFilePathRootStr = getLocation(getOurParentFolder(monitor)) + conflictItemsManager.getDirrectorySeperator();
            } else {
                return selfParentVersionFilePathRootStr;
            }
            return selfParentVersionFilePathRootStr;
        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            throw new CommitException(e);
        }
    }

    /**
     * Falls back to the workspace-relative path when the resource has no file-system location;
     * toPortableString uses "/" as separator.
     */
    private String getLocation(IResource resource) throws Exception {
        IPath location = resource.getLocation();
        if (location == null) {
            location = resource.getFullPath();
        }
        return location.toPortableString();
    }

    public IFolder getOurFolder(IProgressMonitor monitor) throws Exception {
        // Needs eclipseProject to be set; the items manager resolves the folder inside that
        // project.
        return conflictItemsManager.getOursFolder(monitor, getEclipseProject());
    }

    public IFolder getTheirFolder(IProgressMonitor monitor) throws Exception {
        return conflictItemsManager.getTheirFolder(monitor, getEclipseProject());
    }

    public IFolder getOurParentFolder(IProgressMonitor monitor) throws Exception {
        return conflictItemsManager.getOurParentFolder(monitor, getEclipseProject());
    }

    public IFolder getWorkFolder(IProgressMonitor monitor) throws Exception {
        return conflictItemsManager.getWorkFolder(monitor, getEclipseProject());
    }

    @Override
    public Project getConflictProject() {
        return conflictProject;
    }

    public ISystemConflictStrategy getSystemConflictStrategy() {
        return conflictItemsManager.getSystemConflictStrategy();
    }

    /**
     * A null project clears only conflictProject; eclipseProject keeps its old value. If the
     * Eclipse project does not exist yet, an empty one is created at the path the Git handler
     * gives for the conflict project on the current project's branch.
     */
    public void setConflictProject(Project project) throws Exception {
        this.conflictProject = project;

        if (conflictProject == null) {
            return;
        }

        IProject iProject = GitMergeUtils.getEclipseProject(conflictProject);
        if (!iProject.exists()) {
            GitHandler iGitHandler = getGitHandler();
            // get current branch and project path
            String currentBranch = iGitHandler.getCurrentBranch(ProjectManager.getInstance().getCurrentProject());
            String projectPath = iGitHandler.getProjectPath(conflictProject, currentBranch);
            GITUtil.createNewEmptyProject(conflictProject, iProject, projectPath);
        }
        setEclipseProject(iProject);
    }

    @Override
    public IProject getEclipseProject() throws Exception {
        return eclipseProject;
    }

    public void setEclipseProject(IProject project) {
        this.eclipseProject = project;
    }

    protected void setConflictPathList(List<String> conflictPaths) {
        this.conflictPathList = conflictPaths;
    }

    @Override
    public boolean useWorkspaceItem() {
        // The items manager decides whether workspace items stand in for our version.
        return getConflictItemsManager().useWorkspaceVersionItem();
    }

    public String getTheirVersionName() {
        return getConflictItemsManager().getTheirVersionName();
    }

    public boolean isSelfVersionEditable() {
        return getConflictItemsManager().isSelfVersionEditable();
    }

    @Override
    public boolean skipInternalCommit() {
        // Delegates to the items manager, which decides whether internal commits are skipped.
        return conflictItemsManager.skipInternalCommit();
    }
}

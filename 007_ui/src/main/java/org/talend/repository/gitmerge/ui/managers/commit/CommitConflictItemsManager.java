/*
 * Refreshes commit-time conflict managers from a list of changed files rather than from a merge.
 * updateFiles stores an IUpdateInfo, groups its files by project through the inherited paths map,
 * then hands each group to one of three kinds of manager in a fixed order: the current project
 * first, then other projects that have a Talend project file under the Git root, and finally every
 * remaining project as an unknown project. Managers are built by the factory overrides near the
 * end and kept in the inherited lists and maps, so later updates reuse them. UpdateInfo picks
 * either the unstaging or the indexed file set from a commit info object.
 */
package org.talend.repository.gitmerge.ui.managers.commit;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.lib.IndexDiff;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.handler.IConflictItemsHandler;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractCurrentProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractOtherProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractUnknownProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.commit.CurrentProjectCommitManager;
import org.talend.repository.gitmerge.ui.managers.projects.commit.OtherProjectCommitManager;
import org.talend.repository.gitmerge.ui.managers.projects.commit.UnknownProjectCommitManager;
import org.talend.repository.gitmerge.ui.resolvers.TalendProjectConflictResolver;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class CommitConflictItemsManager extends ConflictItemsManager {
    
    /**
     * Set by each updateFiles call and null before the first one; getUpdateInfo and
     * getCommitFileStatusMap read it.
     */
    private IUpdateInfo updateInfo;

    public CommitConflictItemsManager(IConflictItemsHandler mergeManager) throws Exception {
        super(mergeManager);
        // init runs here, before any updateFiles call, with a monitor that reports no progress.
        init(new NullProgressMonitor());
    }

    public void updateFiles(IProgressMonitor progressMonitor,IUpdateInfo updateInfo) throws Exception {
        this.updateInfo = updateInfo;
        //clear old list.
        setConflictItems(null);
        setConflictUIItems(null);
        List<String> files = getUpdateInfo().getFiles();
        
        buildProjectConflictPathsMap(files);
        
        // Removing names from this key set view also removes those entries from the paths map, so
        // each step below reads its paths before its names are taken out.
        Set<String> conflictProjects = getProjectConflictPathsMap().keySet();
        
        // Order matters: names claimed by the current-project and other-project steps are removed,
        // so only unclaimed names reach the unknown step. Example: keys {Cur, P1, X} where only P1
        // has a project file leave {X} for the unknown managers.
        String currentProjectName = updateCurrentProjectFiles(progressMonitor,files);
        if (currentProjectName != null) {
            conflictProjects.remove(currentProjectName);
        }
        
        Set<String> otherProjects = updateOtherProjectFiles(progressMonitor,files,conflictProjects);
        if (otherProjects != null && !otherProjects.isEmpty()) {
            conflictProjects.removeAll(otherProjects);
        }
        
        updateUnknownProjectFiles(progressMonitor,files,conflictProjects);
    }
    
    protected String updateCurrentProjectFiles(IProgressMonitor progressMonitor, List<String> files) throws Exception {
        // The cast holds because createCurrentProjectConflictManager in this class builds a
        // CurrentProjectCommitManager.
        CurrentProjectCommitManager curConflictManager = (CurrentProjectCommitManager) getCurrentProjectConflictManager();
        String currentProjectName = curConflictManager.getConflictProject().getTechnicalLabel();
        // Null when no file belongs to the current project; the manager is still updated in that
        // case, and the name is still returned.
        List<String> conflictFilesForCurrentProject = getProjectConflictPathsMap().get(currentProjectName);
        curConflictManager.updateFiles(progressMonitor,conflictFilesForCurrentProject);
        return currentProjectName;
    }
    
    /**
     * Returns the names of the projects handled here so the caller can keep them out of the
     * unknown-project step.
     */
    protected Set<String> updateOtherProjectFiles(IProgressMonitor progressMonitor, List<String> files ,Set<String> otherProjects) throws Exception {
        Map<String, AbstractOtherProjectConflictManager> otherProjectsMap = getOtherProjectMap();
        Map<String, List<String>> projectConflictPathsMap = getProjectConflictPathsMap();
        Set<String> recordedProjects = new HashSet<>();
        List<AbstractOtherProjectConflictManager> otherProjectConflictManagers = getOtherProjectConflictManagers();
        
        String rootPath = getGitRootDirectoryStr();
        String projectPathStr;
        String talendProjectPath;
        File talendProjectFile;
        String projectName;
        IProject eclipseProject;
        AbstractOtherProjectConflictManager otherManager;
        for (Iterator<String> iter = otherProjects.iterator();iter.hasNext();) {
            projectName = iter.next();
            otherManager = otherProjectsMap.get(projectName);
            // A project without a manager gets one only if <root><name><separator><project file>
            // exists as a regular file; otherwise it is skipped here and falls through to the
            // unknown-project step. An existing manager is reused without this check.
            if (otherManager == null) {
                projectPathStr = rootPath + projectName;
                talendProjectPath = projectPathStr + getDirrectorySeperator() + TalendProjectConflictResolver
                            .getTalendProjectFileName();
                talendProjectFile = new File(talendProjectPath);
                if (!talendProjectFile.exists() || !talendProjectFile.isFile()) {
                    continue;
                }
                eclipseProject = GitMergeUtils.getEclipseProject(projectName);
                otherManager = createOtherProjectConflictManager();
                otherManager.setEclipseProject(eclipseProject);
                
                otherProjectConflictManagers.add(otherManager);
                otherProjectsMap.put(projectName, otherManager);
            }
            List<String> conflictPaths = projectConflictPathsMap.get(projectName);
            otherManager.updateFiles(progressMonitor,conflictPaths);
            recordedProjects.add(projectName);
        }
        
        // Second pass: each known other-project manager whose project had no files in this update
        // is called with an empty list. A failure in one manager is passed to ExceptionHandler, so
        // the remaining managers are still updated.
        otherProjectConflictManagers.stream().forEach(m->{
            try {
                String projectName1 = m.getProjectName();
                if (recordedProjects.contains(projectName1)) {
                    return;
                }
                m.updateFiles(progressMonitor,Collections.EMPTY_LIST);
            } catch (Exception e) {
              ExceptionHandler.process(e);
            }
        });
        
        return recordedProjects;
    }
    
    /**
     * Same pattern as the other-project step but without the project file check: every leftover
     * name gets an unknown-project manager, created on first sight with setProjectName and reused
     * on later updates.
     */
    protected Set<String> updateUnknownProjectFiles(IProgressMonitor progressMonitor, List<String> files ,Set<String> unknownProjects) throws Exception {
        Map<String, AbstractUnknownProjectConflictManager> unknownProjectsMap = getUnknownProjectMap();
        Map<String, List<String>> projectConflictPathsMap = getProjectConflictPathsMap();
        Set<String> recordedProjects = new HashSet<>();
        List<AbstractUnknownProjectConflictManager> unknownProjectConflictManagers = getUnknownProjectConflictManagers();
        
        AbstractUnknownProjectConflictManager unknownManager;
        String projectName;
        for (Iterator<String> iter = unknownProjects.iterator();iter.hasNext();) {
            projectName = iter.next();
            unknownManager = unknownProjectsMap.get(projectName);
            if (unknownManager == null) {
                unknownManager = createUnknownProjectConflictManager();
                unknownManager.setProjectName(projectName);
                
                unknownProjectConflictManagers.add(unknownManager);
                unknownProjectsMap.put(projectName, unknownManager);
            }
            unknownManager.updateFiles(progressMonitor,projectConflictPathsMap.get(projectName));
            recordedProjects.add(projectName);
        }
        
        // Unknown managers not touched by this update also receive an empty list, with errors
        // reported per manager.
        unknownProjectConflictManagers.stream().forEach(m->{
            try {
                String projectName1 = m.getProjectName();
                if (recordedProjects.contains(projectName1)) {
                    return;
                }
                m.updateFiles(progressMonitor,Collections.EMPTY_LIST);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        });
        
        return recordedProjects;
    }
    
    
    @Override
    public Map<String, IndexDiff.StageState> getConflictingStageMap() throws Exception {
        // Commit updates carry no Git conflict stages, so an immutable empty map is returned.
        return Collections.EMPTY_MAP;
    }

    @Override
    public Map<String, CommitFileStatus> getCommitFileStatusMap() throws Exception {
        // Delegates to the stored IUpdateInfo, so updateFiles must have run first; before that
        // getUpdateInfo returns null and this call throws NullPointerException.
        return getUpdateInfo().getCommitFileStatusMap();
    }

    @Override
    public void cleanConflictFile(ConflictFile conflictFile) throws Exception {
        //do nothing.
    }

    
    protected IUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    
    @Override
    public boolean skipInternalCommit() {
        return false;
    }
    
    /**
     * The factories give commit-specific managers for each project category and are called by the
     * update steps above.
     */
    @Override
    protected AbstractCurrentProjectConflictManager createCurrentProjectConflictManager() throws Exception {
        return new CurrentProjectCommitManager(this);
    }

    @Override
    protected AbstractOtherProjectConflictManager createOtherProjectConflictManager() throws Exception {
        return new OtherProjectCommitManager(this);
    }

    @Override
    protected AbstractUnknownProjectConflictManager createUnknownProjectConflictManager() throws Exception {
        return new UnknownProjectCommitManager(this);
    }
    
    /**
     * Source of one update: the changed file paths, and a status for each path.
     */
    public static interface IUpdateInfo {
        
        public List<String> getFiles();
        
        public Map<String, CommitFileStatus> getCommitFileStatusMap();
    }
    
    /**
     * Binds one FilesType to a commit info. UNSTAGING and INDEXED are the only supported types;
     * any other type makes both methods throw RuntimeException.
     */
    public static class UpdateInfo implements IUpdateInfo{
        
        private CommitManager.ICommitInfo commitInfo;
        
        private IConflictItemsHandler.FilesType filesType;
        
        public UpdateInfo(IConflictItemsHandler.FilesType filesType, CommitManager.ICommitInfo commitInfo) {
            this.filesType = filesType;
            this.commitInfo = commitInfo;
        }
        
        public List<String> getFiles() {
            // UNSTAGING returns the unstaging files of the commit info, and INDEXED returns its
            // index files.
            switch (filesType) {
                case UNSTAGING:
                    return commitInfo.getUnstagingFiles();
                case INDEXED:
                    return commitInfo.getIndexFiles();
                default :
                    throw new RuntimeException("Unsupported type: " + filesType);
            }
        }
        
        public Map<String, CommitFileStatus> getCommitFileStatusMap() {
            // The boolean passed to buildFileStatusMap is true for the unstaging set and false for
            // the indexed set.
            switch (filesType) {
                case UNSTAGING:
                    return commitInfo.buildFileStatusMap(true);
                case INDEXED:
                    return commitInfo.buildFileStatusMap(false);
                default :
                    throw new RuntimeException("Unsupported type: " + filesType);
            }
        }
    }

}

/*
 * Builds and refreshes per-project conflict managers after a Git merge, from the conflicting files
 * the handler reports. refresh clears the status and reruns init, which records the current Git
 * status and groups conflict paths by project. It then distributes the groups in a fixed order:
 * the current project, other projects with a Talend project file, then the rest as unknown
 * projects. Each refresh creates fresh other-project and unknown-project managers. The class also
 * reports whether all conflicts are resolved and removes self-version files for deletion-related
 * conflict states.
 */
package org.talend.repository.gitmerge.ui.managers.merge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.lib.IndexDiff;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.handler.IConflictItemsHandler;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractCurrentProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractOtherProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractUnknownProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.merge.CurrentProjectMergeManager;
import org.talend.repository.gitmerge.ui.managers.projects.merge.OtherProjectMergeManager;
import org.talend.repository.gitmerge.ui.managers.projects.merge.UnknownProjectMergeManager;
import org.talend.repository.gitmerge.ui.resolvers.TalendProjectConflictResolver;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class MergeConflictItemsManager extends ConflictItemsManager {
    


    /**
     * Only calls the base constructor; in this class init is run by refresh.
     */
    public MergeConflictItemsManager(IConflictItemsHandler mergeManager) throws Exception {
        super(mergeManager);
    }

    @Override
    protected AbstractCurrentProjectConflictManager createCurrentProjectConflictManager() {
        return new CurrentProjectMergeManager(this);
    }
    
    @Override
    protected void init(IProgressMonitor progressMonitor) throws Exception {
        // The base init runs first; then the current Git status is saved before the conflict files
        // are grouped by project.
        super.init(progressMonitor);
        setOriginalGitStatus(getGitHandler().status());

        Collection<String> conflictPathSet = getConflictItemsHandler().getFiles();
        buildProjectConflictPathsMap(conflictPathSet);
    }
    
    /**
     * Full rebuild: clearStatus and then init recompute the paths map before any manager is
     * refreshed.
     */
    public void refresh(IProgressMonitor progressMonitor) throws Exception {
        //refresh git status.
        clearStatus();
        init(progressMonitor);
        
        // Removing names from this key set view also removes those entries from the paths map;
        // names still present at the end go to the unknown step.
        Set<String> conflictProjects = getProjectConflictPathsMap().keySet();
        
        String currentProjectName = initCurrentProjectConflictManager(progressMonitor);
        if (currentProjectName != null) {
            conflictProjects.remove(currentProjectName);
        }
        
        Set<String> otherProjects = initOtherProjectConflictManagers(progressMonitor,conflictProjects);
        if (otherProjects != null && !otherProjects.isEmpty()) {
            conflictProjects.removeAll(otherProjects);
        }
        
        initUnknownProjectConflictManagers(progressMonitor,conflictProjects);
    }
    
    /**
     * Returns null and skips the refresh when the current project has no conflict paths, so its
     * name, if it is a key, stays in the set for the later steps.
     */
    protected String initCurrentProjectConflictManager(IProgressMonitor progressMonitor) throws Exception {
        String currentProjectName = getCurrentProjectConflictManager().getConflictProject().getTechnicalLabel();
        List<String> conflictFilesForCurrentProject = getProjectConflictPathsMap().get(currentProjectName);
        if (conflictFilesForCurrentProject == null || conflictFilesForCurrentProject.isEmpty()) {
            return null;
        } else {
            getCurrentProjectConflictManager().refresh(progressMonitor, conflictFilesForCurrentProject);
            return currentProjectName;
        }
    }
    
    /**
     * A project is claimed only if it has at least one conflict path and
     * <root><name><separator><project file> is a regular file; otherwise it stays in the caller's
     * set and becomes an unknown project. Each claimed project gets a new manager, which replaces
     * any earlier map entry for that name.
     */
    protected Set<String> initOtherProjectConflictManagers(IProgressMonitor progressMonitor,Set<String> otherProjects) throws Exception {
        Map<String, AbstractOtherProjectConflictManager> otherProjectsMap = getOtherProjectMap();
        Map<String, List<String>> projectConflictPathsMap = getProjectConflictPathsMap();
        Set<String> recordedProjects = new HashSet<>();
        List<AbstractOtherProjectConflictManager> otherProjectConflictManagers = getOtherProjectConflictManagers();
        
        String rootPath = getGitRootDirectoryStr();
        String projectPathStr;
        String talendProjectPath;
        File talendProjectFile;
        for (String projectName : otherProjects) {
            List<String> conflictPaths = projectConflictPathsMap.get(projectName);
            if (conflictPaths == null || conflictPaths.isEmpty()) {
                continue;
            } else {
                projectPathStr = rootPath + projectName;
                talendProjectPath = projectPathStr + getDirrectorySeperator() + TalendProjectConflictResolver
                        .getTalendProjectFileName();
                talendProjectFile = new File(talendProjectPath);
                if (!talendProjectFile.exists() || !talendProjectFile.isFile()) {
                  continue;
                }
                recordedProjects.add(projectName);
                IProject eclipseProject = GitMergeUtils.getEclipseProject(projectName);
                AbstractOtherProjectConflictManager otherProjectConflictManager = createOtherProjectConflictManager();
                otherProjectConflictManager.setEclipseProject(eclipseProject);
                otherProjectConflictManager.refresh(progressMonitor, conflictPaths,false);
                otherProjectConflictManagers.add(otherProjectConflictManager);

                otherProjectsMap.put(projectName, otherProjectConflictManager);
            }
        }
        
        return recordedProjects;
    }
    
    protected Set<String> initUnknownProjectConflictManagers(IProgressMonitor progressMonitor,Set<String> unknownProjects) throws Exception {
        Map<String, AbstractUnknownProjectConflictManager> unknownProjectsMap = getUnknownProjectMap();
        Map<String, List<String>> projectConflictPathsMap = getProjectConflictPathsMap();
        Set<String> recordedProjects = new HashSet<>();
        List<AbstractUnknownProjectConflictManager> unknownProjectConflictManagers = getUnknownProjectConflictManagers();
        
        // A null or empty set returns an empty result before any manager is created.
        if (unknownProjects == null || unknownProjects.isEmpty()) {
            return recordedProjects;
        }
        String projectName;
        for (Iterator<String> iter = unknownProjects.iterator();iter.hasNext();) {
            projectName = iter.next();
            recordedProjects.add(projectName);
            // Every remaining name gets a new manager, refreshed with that name's paths from the
            // map.
            AbstractUnknownProjectConflictManager unknownProjectConflictManager = createUnknownProjectConflictManager();
            unknownProjectConflictManager.setProjectName(projectName);
            unknownProjectConflictManager.refresh(progressMonitor, projectConflictPathsMap.get(projectName),false);
            unknownProjectConflictManagers.add(unknownProjectConflictManager);
            
            unknownProjectsMap.put(projectName, unknownProjectConflictManager);
        }
        
        return recordedProjects;
    }
    
    /**
     * If there is no more resolution to be done, then set it to true
     */
    public boolean isAllConflictsResolved() throws Exception {
        // Example: items [resolved, unresolved] give false, and an empty item list gives true.
        // With no item list at all, the result is false only while getConflictFiles returns
        // non-null.
        boolean isResolved = false;
        List<AbstractConflictItem> conflictItemList = getConflictItems(new NullProgressMonitor());
        if (conflictItemList != null) {
            isResolved = true;
            AbstractConflictItem conflictItem;
            for (Iterator<AbstractConflictItem> iter = conflictItemList.iterator(); iter.hasNext();) {
                conflictItem = iter.next();
                if (!conflictItem.isConflictReolved()) {
                    isResolved = false;
                    break;
                }
            }
        } else {
            if (getConflictFiles() != null) {
                isResolved = false;
            } else {
                isResolved = true;
            }
        }
        return isResolved;
    }

    @Override
    public void cleanConflictFile(ConflictFile conflictFile) throws Exception {
        // remove the self version file of the conflict.
        switch (conflictFile.getConflictingStageState()) {
        // Only these deletion or added-by-them states are cleaned; every other state is left
        // untouched.
        case BOTH_DELETED:
        case ADDED_BY_THEM:
        case DELETED_BY_US:
            List<String> conflictPaths = new ArrayList<>(1);
            conflictPaths.add(conflictFile.getConflictPath());
            List<File> iConflictFiles = new ArrayList<>(1);
            File selfVersionFile = conflictFile.getSelfVersionFile();
            iConflictFiles.add(selfVersionFile);
            // When internal commits are skipped the file is only deleted from disk; otherwise
            // GitMergeUtils deletes it and updates the index for its conflict path.
            if (skipInternalCommit()) {
                for (File file : iConflictFiles) {
                    Files.deleteIfExists(file.toPath());
                }
            } else {
                GitMergeUtils.deleteAndAddIndex(getGitHandler(), conflictPaths, iConflictFiles);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public Map<String, IndexDiff.StageState> getConflictingStageMap() throws Exception {
        // Stage states come from the handler's lastStatus rather than from a new status call.
        return getGitHandler().lastStatus().getConflictingStageState();
    }

    @Override
    public Map<String, CommitFileStatus> getCommitFileStatusMap() throws Exception {
        //all these files are conflicted after merge.
        return new HashMap<String, CommitFileStatus>() {

            @Override
            public CommitFileStatus put(String key, CommitFileStatus value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public CommitFileStatus get(Object key) {
                return CommitFileStatus.CONFLICTING;
            }

        };
    }
    
    /**
     * The factories give merge-specific managers for the other-project and unknown-project steps
     * of refresh.
     */
    @Override
    protected AbstractOtherProjectConflictManager createOtherProjectConflictManager() {
        return new OtherProjectMergeManager(this);
    }
    
    @Override
    protected AbstractUnknownProjectConflictManager createUnknownProjectConflictManager() {
        return new UnknownProjectMergeManager(this);
    }
}

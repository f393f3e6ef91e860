/*
 * Abstract contract, generic over the Project type P that getConflictProject returns, for what a
 * git merge conflict workflow needs from one project. Subclasses supply root path strings for the
 * self, others and self-parent versions, and a map of conflict files built from a list of changed
 * and conflicting paths. They also supply per-item actions, such as generating parent version
 * files, changing recycle status and refreshing the item UI. Accessors give the project, its
 * Eclipse project, the repository factory and the two commits. No shared state or call order is
 * defined here; both are left to subclasses.
 */
package org.talend.repository.gitmerge.managers;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.enums.RecycleStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.items.importexport.handlers.ImportExportHandlersManager;
import org.talend.repository.model.IProxyRepositoryFactory;

public abstract class AbstractProjectConflictManager<P extends Project> {
    abstract public String getSelfVersionFilePathRootStr(IProgressMonitor monitor) throws CommitException;

    abstract public String getOthersVerisonFilePathRootStr(IProgressMonitor monitor) throws CommitException;

    abstract public String getSelfParentVersionRootPathStr(IProgressMonitor monitor) throws CommitException;

    /**
     * Looks up one conflict file by its full path, with no progress monitor, unlike the bulk
     * getConflictFiles below.
     */
    abstract public ConflictFile getConflictFileFor(String fullPath);
    
    abstract public Map<String, ConflictFile> getConflictFiles(IProgressMonitor monitor, List<String> changedAndConflictingFiles, boolean checkChanges) throws Exception;
    
    abstract public ImportExportHandlersManager getImportExportHandlersManager();

    abstract public void generateParentVersionFiles(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception;

    abstract public void changeItemRecycleStatus(AbstractConflictUIItem conflictItem, RecycleStatus status) throws Exception;

    abstract public boolean isConflictPathContainsProjectName();

    abstract public void refreshConflictItemUI(AbstractConflictUIItem conflictItem);

    abstract public P getConflictProject() throws Exception;
    
    abstract public IProject getEclipseProject() throws Exception;

    abstract public IProxyRepositoryFactory getProxyRepositoryFactory() throws Exception;
    
    abstract public String getProjectName() throws Exception;
    
    abstract public ERepositoryObjectType getRepositoryObjectType(final String pathStr);
    
    abstract public boolean useWorkspaceItem();
    
    abstract public String getTheirVersionName();
    
    /**
     * If the version user can edit
     */
    abstract public boolean isSelfVersionEditable();
    
    /**
     * Both commit getters may throw CommitException, as do the three root path getters above.
     */
    abstract public ITalendRevCommit getSelfVersionCommit() throws CommitException;
    
    abstract public ITalendRevCommit getOthersVersionCommit() throws CommitException;
    
    abstract public boolean skipInternalCommit();
}

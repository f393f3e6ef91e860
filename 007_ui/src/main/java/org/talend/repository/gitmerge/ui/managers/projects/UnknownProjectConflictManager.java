/*
 * Handles a conflicting folder that is not read as a repository project, so it has no Project
 * object and every conflict is shown as a general file. init prepares temp/merge/our_parent inside
 * an Eclipse project and then collects the conflict files. getEclipseProject lazily finds that
 * project by name or creates it with the Java nature, recording in isAddedByUs that it was created
 * here. getConflictItems turns each conflict file into a GeneralConflictItem. getConflictUIItems
 * converts those items and puts them under a single project node. unloadResources empties the
 * merge folder, deletes the project only if this manager created it, and removes files that became
 * untracked since the original git status and lie under the project's folder. clearStatus resets
 * isAddedByUs.
 */
package org.talend.repository.gitmerge.ui.managers.projects;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Status;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.managers.ConflictItemResolveAdvisersManager;
import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;

public class UnknownProjectConflictManager extends ProjectConflictManager {

    private IProxyRepositoryFactory proxyRepositoryFactory;

    /**
     * Set by initEclipseProject when it creates the project; read by unloadResources to decide
     * whether to delete the project.
     */
    private boolean isAddedByUs;

    public UnknownProjectConflictManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
        isAddedByUs = false;
    }

    @Override
    protected void initInternalManagers() {
        // don't do anything
    }

    @Override
    public void clearStatus() throws Exception {
        super.clearStatus();
        this.isAddedByUs = false;
    }

    @Override
    protected void init(IProgressMonitor progressMonitor) throws Exception {
        // Only the repository factory is set here; no Project is read, and the project name must
        // already be held in the inherited field.
        this.initRepositoryFactoryAndProject(progressMonitor);

        this.showProgressMessage(progressMonitor,
                Messages.getString("mergeService.resolveConflict.progress.conflictItemsManager.init.prepareMergeFolder", //$NON-NLS-N$
                        this.getProjectName()));
        // getEclipseProject may create the Eclipse project at this point; "temp" is created if
        // absent.
        IFolder tempFolder = ResourceUtils.getFolder(this.getEclipseProject(), "temp", false); //$NON-NLS-N$
        if (!tempFolder.exists()) {
            ResourceUtils.createFolder(tempFolder);
        }
        this.mergeFolder = tempFolder.getFolder("merge"); //$NON-NLS-N$
        // An existing merge folder is emptied rather than reused, so files from an earlier run
        // cannot mix with this one.
        if (!this.mergeFolder.exists()) {
            ResourceUtils.createFolder(this.mergeFolder);
        } else {
            ResourceUtils.emptyFolder(this.mergeFolder);
        }

        // our_parent sits inside the merge folder, so emptying the merge folder at unload also
        // clears it.
        this.ourParentFolder = this.mergeFolder.getFolder("our_parent"); //$NON-NLS-N$
        if (!this.ourParentFolder.exists()) {
            ResourceUtils.createFolder(this.ourParentFolder);
        }

        // Runs only after the folders exist, since conflict files are prepared into them.
        this.prepareConflictFiles(progressMonitor);
    }

    @Override
    public List<AbstractConflictItem> getConflictItems(IProgressMonitor progressMonitor) throws Exception {
        // Built once; when there are no conflict files the list stays null, so a later call builds
        // it again.
        if ((conflictItems == null) && (conflictFiles != null) && !conflictFiles.isEmpty()) {
            conflictItems = new LinkedList<AbstractConflictItem>();
            Iterator<ConflictFile> iter = conflictFiles.iterator();
            while (iter.hasNext()) {
                ConflictFile conflictFile = iter.next();
                // Every file is forced to the general-file type, whatever its content, and handled
                // by the default adviser.
                conflictFile.setRepObjType(ERepositoryObjectType.GENERAL_FILE);

                GeneralConflictItem generalConflictItem = ConflictItemResolveAdvisersManager.getInstance()
                        .getDefaultAdviser().createGeneralConflictItem(this, conflictFile);
                conflictItems.add(generalConflictItem);
            }
            // The project is refreshed only when items were built in this call, not when the
            // cached list is returned.
            this.refreshProject(progressMonitor);
        }
        return conflictItems;
    }

    @Override
    public List<AbstractConflictUIItem> getConflictUIItems(IProgressMonitor progressMonitor) throws Exception {
        // Cached; when there are no conflict items it returns the field unchanged, which may still
        // be null.
        if (conflictUIItems == null) {
            List<AbstractConflictItem> conflictItemList = this.getConflictItems(progressMonitor);
            if ((conflictItemList == null) || conflictItemList.isEmpty()) {
                return this.conflictUIItems;
            }

            // The general-file adviser converts all items, with "none" as its second argument.
            List<AbstractConflictUIItem> uiItems = this.conflictItemsManager.getAdviser(ERepositoryObjectType.GENERAL_FILE)
                    .convertConflictUIItems(progressMonitor, "none", conflictItemList, this); //$NON-NLS-N$

            // The result is a list holding only the node returned by addConflictProjectNode, not
            // the converted items themselves.
            if ((uiItems != null) && !uiItems.isEmpty()) {
                ConflictProjectNode projectNode = this.addConflictProjectNode(uiItems);
                this.conflictUIItems = new LinkedList<AbstractConflictUIItem>();
                this.conflictUIItems.add(projectNode);
            }
        }
        return this.conflictUIItems;
    }

    @Override
    protected void initRepositoryFactoryAndProject(IProgressMonitor progressMonitor) throws Exception {
        // Unlike the other managers, no Project is loaded here; getConflictProject always returns
        // null.
        this.proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
    }

    @Override
    protected void clearRecycleBinManagerCache() {
        // no conflict project, nothing to clear
    }

    @Override
    public void unloadResources() throws Exception {
        // super.unloadResources is not called here; cleanup is limited to the merge folder, the
        // created project and new untracked files.
        IFolder tempFolder = this.getMergeFolder();
        if (tempFolder != null) {
            try {
                ResourceUtils.emptyFolder(this.mergeFolder);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        if (isAddedByUs && (this.eclipseProject != null) && this.eclipseProject.exists()) {
            try {
                // deleteContent false removes the project from the workspace while keeping its
                // files on disk.
                this.eclipseProject.delete(false, false, new NullProgressMonitor());
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        
        String rootPathStr = this.conflictItemsManager.getGitRootDirectoryStr();
        GitHandler gitHandler = this.getGitHandler();
        Status status = this.conflictItemsManager.getOriginalGitStatus();
        // Skipped unless the git handler, the pre-merge status and the root path are all
        // available.
        if ((gitHandler != null) && (status != null) && (rootPathStr != null)) {

            // if there are new untracked files, which mean they are coming from the merging process, then remove them.
            Set<String> newUntrackedFiles = gitHandler.status().getUntracked();
            if ((newUntrackedFiles != null) && !newUntrackedFiles.isEmpty()) {

                Set<String> untrackedFiles = status.getUntracked();
                if ((untrackedFiles != null) && !untrackedFiles.isEmpty()) {
                    // Files that were already untracked before the merge are removed from the set,
                    // so only files that appeared since then are candidates for deletion.
                    newUntrackedFiles.removeAll(untrackedFiles);
                }
                String iProjectName = this.getProjectName();
                if (!newUntrackedFiles.isEmpty()) {
                    for (String untrackedFileStr : newUntrackedFiles) {
                        if (iProjectName != null) {
                            IPath untrackedFilePath = new Path(untrackedFileStr);
                            // Only paths whose first segment matches the project name are deleted;
                            // a null name lets every new untracked file through.
                            if (!iProjectName.equals(untrackedFilePath.segment(0))) {
                                continue;
                            }
                        }
                        String untrackedFilePathStr = rootPathStr + untrackedFileStr;
                        File untrackedFile = new File(untrackedFilePathStr);
                        try {
                            if (untrackedFile.exists()) {
                                // The delete result is not checked; only exceptions are logged,
                                // and the loop continues.
                                untrackedFile.delete();
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void refreshProject(IProgressMonitor progressMonitor) throws Exception {
        GitMergeUtils.refreshProject(progressMonitor, getEclipseProject());
    }

    @Override
    public void checkIntegrity(IProgressMonitor progressMonitor) throws Exception {
        // Do nothing
    }

    @Override
    protected ConflictProjectNode createConflictProjectNode() throws Exception {
        ConflictProjectNode projectNode = new ConflictProjectNode();
        projectNode.setDisplayLabel(this.getProjectName());
        projectNode.setIcon(GitMergeUtils.getImageFromRegistry("/icons/project.png", true)); //$NON-NLS-N$
        // Category 3 for unknown projects, after current (1) and other (2).
        projectNode.setCategory(3);
        projectNode.setProjectType(ConflictProjectNode.ProjectType.UNKNOWN_PROJECT);
        return projectNode;
    }

    @Override
    public boolean isConflictPathContainsProjectName() {
        return true;
    }

    @Override
    public Project getConflictProject() {
        // There is never a repository project here; callers receive null.
        return null;
    }

    @Override
    public String getProjectName() {
        // Returned as stored, with no fallback to the Eclipse project name; it must be set before
        // init and getEclipseProject use it.
        return this.projectName;
    }

    @Override
    public IProject getEclipseProject() throws Exception {
        // Resolved through a workspace runnable with a NullProgressMonitor; if initEclipseProject
        // fails it leaves the field null, so this returns null and the next call tries again.
        if (this.eclipseProject == null) {
            Callable<Boolean> initEclipseProject = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    return initEclipseProject();
                }

            };
            GitMergeUtils.runInWorkspaceRunnable(initEclipseProject, ResourcesPlugin.getWorkspace().getRoot(),
                    new NullProgressMonitor());
        }
        return this.eclipseProject;
    }

    protected Boolean initEclipseProject() throws Exception {
        // Project files are initialised before the Eclipse project is looked up by name.
        initProjectFiles(new NullProgressMonitor());

        try {
            this.eclipseProject = GitMergeUtils.getEclipseProject(this.getProjectName());
            if (!this.eclipseProject.exists()) {
                isAddedByUs = true;
                // Root and name are joined without a separator, e.g. "/repo/" plus "Misc" gives
                // "/repo/Misc"; the project gets the Java nature, not the Talend one.
                String projectPathStr = this.conflictItemsManager.getGitRootDirectoryStr() + this.getProjectName();
                IPath projectPath = new Path(projectPathStr);
                GITUtil.createNewEmptyProject(new NullProgressMonitor(), this.eclipseProject, projectPath.toPortableString(),
                        this.getProjectName(), new String[] { "org.eclipse.jdt.core.javanature" });
            }
            return true;
        } catch (Exception e) {
            // The field is reset so getEclipseProject retries later; the false result is not read
            // by the callable's caller.
            this.eclipseProject = null;
            ExceptionHandler.process(e);
            return false;
        }
    }

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() throws Exception {
        // Not lazily created; null until initRepositoryFactoryAndProject has run.
        return proxyRepositoryFactory;
    }
}

/*
 * Binds an Eclipse workspace project to an SVN working copy and keeps the two in step. At logon,
 * initProjectRepository picks a handler mode (offline, read-only or normal) and publishes that
 * handler globally. It then checks the project out, switches it to the selected branch, or deletes
 * and re-checks out a copy linked to another URL, then updates it and reconciles uncommitted local
 * changes. The working-copy status snapshot in statusArray is refreshed after updates, reverts and
 * commits, and it drives folder listing and isModified. A static list of resource-change listeners
 * is removed before a project is deleted, switched or updated and added again afterwards, and
 * moves, deletions and new folders are passed on to SVN through the same handler.
 */
package org.talend.repository.svnprovider;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.OperationCancelException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.EmfHelper;
import org.talend.commons.utils.Timer;
import org.talend.commons.utils.data.container.Container;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ISVNProviderServiceInCoreRuntime;
import org.talend.core.PluginChecker;
import org.talend.core.hadoop.BigDataBasicUtil;
import org.talend.core.model.general.ILibrariesService;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.recyclebin.RecycleBinManager;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.ui.IJobletProviderService;
import org.talend.model.recyclebin.RecycleBin;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.model.URIHelper;
import org.talend.repository.remoteprovider.AbstractRemoteProviderRepositoryFactory;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.ui.dialog.DetectConflictsDialog;
import org.talend.repository.svnprovider.utils.SvnUrlUtil;
import org.talend.repository.svnprovider.utils.SvnXmiResourceManager;
import org.talend.repository.ui.login.LoginHelper;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.Status;
import org.tigris.subversion.javahl.StatusKind;

/**
 * Subclasses supply revert(Status[]), and svnCommitStrategy and svnCommitHelper must be set before
 * the commit step of the change-detection dialog runs, because that step calls both without a null
 * check.
 */
public abstract class SvnBaseRepositoryFactory extends AbstractRemoteProviderRepositoryFactory {

    private static Logger log = Logger.getLogger(SvnBaseRepositoryFactory.class);

    public static final String SVN = "SVN"; //$NON-NLS-1$

    /**
     * Replaced on every initProjectRepository call and also stored as the global handler, so
     * listeners, the team provider and the resource manager created afterwards all share it;
     * logOffProject releases its client.
     */
    protected SvnEclipseHandler svnHandler;

    /**
     * Static, so it is shared by every factory instance; removeProjectListener unregisters every
     * entry whose project equals the given one, so duplicates for one project are all removed
     * together.
     */
    private static Collection<SvnResourceChangeListener> previousListeners = new ArrayList<SvnResourceChangeListener>();

    protected SvnCommitAbstractStrategy svnCommitStrategy;

    protected SvnCommitHelper svnCommitHelper;

    /**
     * Last status snapshot of the working copy. It stays null until the first status call, and
     * while it is null isModified answers false for everything.
     */
    protected Status[] statusArray;

    /**
     * Set by the revert/commit dialog of revertIfHasAnyChange when it is cancelled.
     */
    private boolean revertOrCommitCancelled;

    /**
     * One-shot request to refresh statusArray: the next isModified call that reaches its status
     * check re-reads the status and clears the flag.
     */
    private static boolean forceUpdateStatus;

    public static final String TALEND_LIBRARY_PATH = "talend.library.path"; //$NON-NLS-1$

    protected static ISVNProviderServiceInCoreRuntime svnProviderService = null;
    static {
        // The service is looked up once per class load, and only when the SVN provider plugin is
        // present; otherwise the field stays null.
        if (PluginChecker.isSVNProviderPluginLoaded()) {
            svnProviderService = GlobalServiceRegister.getDefault().getService(
                    ISVNProviderServiceInCoreRuntime.class);
        }
    }

    /**
     * Returned without a leading slash; passing it through checkAndGetCurrentBranch(String) yields
     * "/trunk".
     */
    public String getDefaultBranch(Project project) {
        return "trunk"; //$NON-NLS-1$
    }

    @Override
    protected String checkAndGetCurrentBranch(Project project) {
        // The branch chosen for the project is normalised with the same rules applied to free-form
        // branch names below.
        String branchSelection = super.checkAndGetCurrentBranch(project);
        return checkAndGetCurrentBranch(branchSelection);
    }

    /**
     * Normalises a branch name to an SVN path below the project root: "dev" becomes "/dev" and
     * then "/branches/dev", "tags/v1" becomes "/tags/v1", and "/trunk" stays as it is. The check
     * is a substring match anywhere in the string, so "/mytrunk" also escapes the "/branches"
     * prefix. A null argument throws NullPointerException from startsWith.
     */
    protected String checkAndGetCurrentBranch(String branchSelection) {
        if (!branchSelection.startsWith("/")) { //$NON-NLS-1$
            branchSelection = "/" + branchSelection; //$NON-NLS-1$
        }
        // force tag/branch prefix
        if (!branchSelection.contains("tags") && !branchSelection.contains("branches") //$NON-NLS-1$ //$NON-NLS-2$
                && !branchSelection.contains("trunk")) { //$NON-NLS-1$
            branchSelection = "/branches" + branchSelection; //$NON-NLS-1$
        }

        return branchSelection;
    }

    @Override
    public void beforeLogon(IProgressMonitor monitor, Project project) throws PersistenceException {
        // Opens the project, replaces its change listener and maps the SVN team provider before
        // the shared Talend project handling runs.
        IProject eclipseProject = getEclipseProject(project);
        configureProject(eclipseProject);

        handleTalendProject(eclipseProject, project);

    }

    /**
     * Prepares the local working copy for a project at logon. It chooses the handler mode,
     * validates or relocates an existing checkout, checks out a missing one, updates an outdated
     * one, and finally builds the trunk/branches/tags layout for projects that do not use the
     * branch system yet.
     */
    public void initProjectRepository(Project project, String branchForMainProject) throws PersistenceException {
        boolean debug = CommonsPlugin.isDebugMode();
        updateTechnicalProjectName(project);
        PreferenceManipulator preferenceManipulator = LoginHelper.getInstance().getPrefManipulator();
        // Normalised branch, for example "/trunk" or "/branches/dev"; every SVN URL built below is
        // the project location followed by this value.
        String branchSelection = checkAndGetCurrentBranch(project);

        ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
        boolean offlineMode = getRepositoryContext().isOffline();
        boolean onTag = branchSelection.startsWith("/tags/"); //$NON-NLS-1$

        // The previous global handler's client is disposed before a new handler is created, so it
        // is not kept open across logons.
        svnHandler = SvnEclipseHandlerFactory.getGlobalHandler();
        if (svnHandler != null) {
            svnHandler.getSvnHandler().dispose();
        }
        // Offline there is no server to ask, so the branch is taken from the last branch saved in
        // the preferences for this repository location and project.
        if (offlineMode) {
            getRepositoryContext().setEditableAsReadOnly(true);
            svnHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project.getEmfProject(), SvnHandler.OFFLINE_MODE);
            String branch;
            branch = preferenceManipulator.getLastSVNBranch(projectUrl.getLocation(), project.getTechnicalLabel());
            ProjectManager.getInstance().setMainProjectBranch(project, branch);
        } else if (onTag) {
            // on tag
            getRepositoryContext().setEditableAsReadOnly(true);
            svnHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project.getEmfProject(), SvnHandler.READONLY_MODE);
            // In command-line mode a tag whose directory listing is empty is switched to normal
            // mode so the first content can be written to it.
            if (CommonsPlugin.isHeadless()) {
                // tags is empty, will allow to write
                if (svnHandler.list(projectUrl.getLocation() + branchSelection).length == 0) {
                    if (debug) {
                        System.out.println("tag is empty in commandline mode, will allow access to write on tag"); //$NON-NLS-1$
                    }
                    svnHandler.setMode(SvnHandler.NORMAL_MODE);
                }
            }
        } else {
            // Read-only is forced either by the user's rights on the project or by the advanced
            // login preference; the editable flag on the context mirrors the chosen mode.
            int mode = SvnHandler.NORMAL_MODE;
            if (isUserReadOnlyOnCurrentProject()) {
                mode = SvnHandler.READONLY_MODE;
            } else if (getRepositoryContext().isForceReadOnly()) {// advanced login preferences
                mode = SvnHandler.READONLY_MODE;
            }

            if (mode == SvnHandler.READONLY_MODE) {
                getRepositoryContext().setEditableAsReadOnly(true);
            } else {
                getRepositoryContext().setEditableAsReadOnly(false);
            }
            svnHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project.getEmfProject(), mode);

        }
        SvnEclipseHandlerFactory.setGlobalHandler(svnHandler);

        if (!offlineMode) {
            // Only an online logon records the branch, which the offline branch above reads back
            // on a later logon.
            preferenceManipulator.setLastSVNBranch(projectUrl.getLocation(), project.getTechnicalLabel(), branchSelection);

            // we recreate always the manager in case reseting the handler by SvnEclipseHandlerFactory
            setXmiResourceManager(new SvnXmiResourceManager(svnHandler));
        }

        IProject eclipseProject = getEclipseProject(project);
        // In headless runs an unreadable working copy is deleted, so the exists() check below is
        // false and the project is checked out again.
        if (eclipseProject.exists() && CommonsPlugin.isHeadless()) {
            // reset count first
            svnHandler.resetNbCommitSinceLastUpdate(eclipseProject);
            // if the svn info can't be read, delete the project and checkout it again
            try {
                svnHandler.info(eclipseProject.getLocation().toPortableString());
            } catch (PersistenceException e) {
                if (debug) {
                    System.out.println("error when logon project " + project.getTechnicalLabel() //$NON-NLS-1$
                            + ", will delete and recreate. Error:" + e.getMessage()); //$NON-NLS-1$
                }
                try {
                    // delete project and its files from the workspace
                    removeProjectListener(eclipseProject);
                    eclipseProject.close(new NullProgressMonitor());
                    eclipseProject.delete(true, true, new NullProgressMonitor());
                } catch (CoreException e1) {
                    throw new PersistenceException(e1);
                }
            }
        }
        // An existing project is kept only if its working-copy URL points at the selected project;
        // otherwise it is switched or deleted.
        if (eclipseProject.exists()) {
            svnHandler.resetNbCommitSinceLastUpdate(eclipseProject);
            Info info = null;
            try {
                info = svnHandler.info(eclipseProject.getLocation().toPortableString());
            } catch (Exception e) {
                // info stays null, handled below
            }
            if (info != null) {
                String localUrl = info.getUrl();
                String decodeUrl = null;
                try {
                    // The URL reported by SVN may be percent-encoded, so both the raw and the
                    // decoded form are compared with the project URL.
                    decodeUrl = URLDecoder.decode(localUrl, "UTF-8"); //$NON-NLS-1$
                } catch (UnsupportedEncodingException e) {
                    throw new PersistenceException(e);
                }
                // If the svn info for this project doesn't correspond to the chosen project, delete and recreate it
                if (SvnUrlUtil.isLocalUrlSameAsProjectUrl(localUrl, projectUrl)
                        || SvnUrlUtil.isLocalUrlSameAsProjectUrl(decodeUrl, projectUrl)) {
                    // Without trunk/branches/tags in the URL no switch is attempted;
                    // initBranchFolders near the end creates that layout.
                    if (!SvnUrlUtil.hasBranchesSystemInitialized(localUrl)) {
                        // skip relocate if not have branch system
                        if (debug) {
                            System.out.println("* Branch System is not initialized yet on the checkout project"); //$NON-NLS-1$
                            System.out.println("* Local url = " + localUrl); //$NON-NLS-1$
                        }
                    } else if (SvnUrlUtil.isOnTrunk(localUrl) || SvnUrlUtil.isOnBranch(localUrl) || SvnUrlUtil.isOnTag(localUrl)) {
                        // Example: the working copy is on "/branches/dev" but "/trunk" was
                        // selected, so the copy is switched to location + "/trunk" and the
                        // listener is removed first so the switch does not trigger it.
                        if (!(branchSelection.equals(SvnUrlUtil.getCurrentBranch(localUrl, projectUrl)))) {
                            if (debug) {
                                System.out
                                        .println("* Project " + project.getTechnicalLabel() //$NON-NLS-1$
                                                + " existing but connect to another branch, so will switch to the new URL"); //$NON-NLS-1$
                                System.out.println("* Old branch = " + SvnUrlUtil.getCurrentBranch(localUrl, projectUrl) //$NON-NLS-1$
                                        + " / New branch = " + branchSelection); //$NON-NLS-1$
                            }
                            removeProjectListener(eclipseProject);
                            svnHandler.doSwitch(projectUrl.getLocation() + branchSelection, eclipseProject, true);
                            // The stored current-branch URL becomes location plus branch, which
                            // matches the URL just switched to.
                            projectUrl.setLocation(projectUrl.getLocation() + branchSelection);
                            ProjectManager.getInstance().setCurrentBranchURL(project, ProjectUrlHelper.toUrl(projectUrl));
                            try {
                                eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                            } catch (CoreException e1) {
                                throw new PersistenceException(e1);
                            }
                        } else {
                            if (debug) {
                                System.out.println("* Project url validated"); //$NON-NLS-1$
                                System.out.println("* Local url = " + localUrl + " / Remote url = " + projectUrl.getLocation() //$NON-NLS-1$ //$NON-NLS-2$
                                        + " / Selected Branch = " + branchSelection); //$NON-NLS-1$
                            }
                            // The branch already matches, so the working copy's own URL is stored
                            // as the current-branch URL.
                            projectUrl.setLocation(localUrl);
                            ProjectManager.getInstance().setCurrentBranchURL(project, ProjectUrlHelper.toUrl(projectUrl));
                        }
                    }
                } else {
                    if (debug) {
                        System.out
                                .println("* Project " + project.getTechnicalLabel() //$NON-NLS-1$
                                        + " existing with the same label but different svn url, so will delete and recheckout"); //$NON-NLS-1$
                        System.out.println("* Old url = " + localUrl + " / New url = " + projectUrl.getLocation()); //$NON-NLS-1$//$NON-NLS-2$
                    }
                    // The deleted project is checked out again further down, because the !exists()
                    // branch is taken.
                    try {
                        // project url is different, so delete it with its files
                        removeProjectListener(eclipseProject);
                        eclipseProject.close(new NullProgressMonitor());
                        eclipseProject.delete(true, true, new NullProgressMonitor());
                    } catch (CoreException e1) {
                        throw new PersistenceException(e1);
                    }
                }
            } else if (!offlineMode) {
                // A folder with this name exists online but has no SVN info, so nothing is deleted
                // automatically and logon stops.
                throw new PersistenceException("Project :" //$NON-NLS-1$
                        + project.getLabel()
                        + " ["
                        + eclipseProject.getName()
                        + "] exists on the workspace but is not linked to SVN" //$NON-NLS-1$//$NON-NLS-2$
                        + "\nPlease delete it manually (save data from this project if needed first!)"); //$NON-NLS-1$
            }
        }
        // Strategies are computed whether the project is about to be checked out or updated.
        computeStrategies(eclipseProject, project);

        // A failed checkout removes the partly created project, so the next logon starts from a
        // clean state.
        if (!eclipseProject.exists()) {
            // not existed, init it
            NullProgressMonitor nullProgressMonitor = new NullProgressMonitor();
            try {
                if (debug) {
                    System.out.println("* Project " + project.getLabel() + " not existing, will check it out"); //$NON-NLS-1$//$NON-NLS-2$
                }
                // May itself return at once when offline.
                checkoutProject(project, eclipseProject, branchSelection);
            } catch (Exception e) {
                try {
                    removeProjectListener(eclipseProject);
                    eclipseProject.close(new NullProgressMonitor());
                    eclipseProject.delete(true, true, nullProgressMonitor);
                } catch (CoreException e1) {
                    // do nothing
                }
                throw new PersistenceException(e);
            }
        } else {
            // update it
            if (debug) {
                System.out.println("* SVN project " + project.getTechnicalLabel() + " initialized, will check if need any update"); //$NON-NLS-1$//$NON-NLS-2$
            }
            if (!eclipseProject.isOpen()) {
                try {
                    eclipseProject.open(new NullProgressMonitor());
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }

            // Offline logons skip both the revision check and the local-change handling.
            if (!offlineMode) {
                // check if need update
                Info localInfo = svnHandler.info(eclipseProject);
                Info remoteInfo = svnHandler.info(localInfo.getUrl());
                // only the main project is checked for local changes
                if (project.isMainProject()) {
                    // Runs before the update so pending local changes are reverted or committed
                    // before remote changes are merged in.
                    revertIfHasAnyChange(eclipseProject);
                }
                // Any difference in last-changed revision triggers an update, not only a lower
                // local revision.
                if ((localInfo.getLastChangedRevision() != remoteInfo.getLastChangedRevision())) {
                    if (debug) {
                        System.out.println("* updating project " + project.getTechnicalLabel() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    svnHandler.update(eclipseProject);
                    if (debug) {
                        System.out.println("* refresh workspace..."); //$NON-NLS-1$
                    }
                    try {
                        eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                    } catch (CoreException e) {
                        ExceptionHandler.process(e);
                    }
                }

            }
        }
        // Projects whose URL has no trunk, branches or tags segment get the legacy layout created
        // and are checked out again.
        if (!isUseBranchSystem(project)) {
            // checking for init
            if (CommonsPlugin.isDebugMode()) {
                System.out.println("* (deprecated) Not using branch system, will create all branches, and checkout"); //$NON-NLS-1$
            }
            initBranchFolders(project, eclipseProject, branchSelection);
        }

        if (CommonsPlugin.isDebugMode()) {
            System.out.println("* SVN initialization for project " + project.getLabel() + " finished."); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    /**
     * Finds pending local changes in the main project at logon. In the UI it offers a dialog to
     * revert or commit them, and headless it reverts everything. Read-only logons skip it.
     */
    private void revertIfHasAnyChange(IProject eclipseProject) throws PersistenceException {
        if (getRepositoryContext().isEditableAsReadOnly()) {
            return;
        }
        if (CommonsPlugin.isDebugMode()) {
            System.out.println("* Will check if there is any file modified locally"); //$NON-NLS-1$
            Timer.getTimer("revertIfHasAnyChange").clear(); //$NON-NLS-1$
            Timer.getTimer("revertIfHasAnyChange").start(); //$NON-NLS-1$
        }
        // The loop stops at the first managed entry whose text status is normal, modified, added
        // or deleted; only when no such entry exists does the method return early.
        boolean hasModifiedFiles = false;
        statusArray = svnHandler.status(eclipseProject, false);
        for (Status status : statusArray) {
            if (!status.isManaged()) {
                continue;
            }
            switch (status.getTextStatus()) {
            case StatusKind.normal:
                hasModifiedFiles = true;
                break;
            case StatusKind.modified:
                hasModifiedFiles = true;
                break;
            case StatusKind.added:
                hasModifiedFiles = true;
                break;
            case StatusKind.deleted:
                hasModifiedFiles = true;
                break;
            }
            if (hasModifiedFiles) {
                break;
            }
        }
        if (!hasModifiedFiles) {
            if (CommonsPlugin.isDebugMode()) {
                System.out.println("* no file modified"); //$NON-NLS-1$
                Timer.getTimer("revertIfHasAnyChange").stop(); //$NON-NLS-1$
                Timer.getTimer("revertIfHasAnyChange").print(); //$NON-NLS-1$
            }
            return;
        } else if (CommonsPlugin.isDebugMode()) {
            Timer.getTimer("revertIfHasAnyChange").stop(); //$NON-NLS-1$
        }

        // The dialog runs in an anonymous Runnable on the display thread, so cancellation is
        // reported back through this field.
        revertOrCommitCancelled = false;
        if (!CommonsPlugin.isHeadless()) {
            // status for all file modified and not locked
            final Set<Status> managedStatus = new HashSet<Status>();
            // status for file locked, in case of wrong property detection
            final Set<Status> lockedByOthers = new HashSet<Status>();

            // Collects managed entries that are modified, added or deleted; unversioned entries
            // are skipped.
            for (Status status : svnHandler.status(eclipseProject, false)) {
                if (!status.isManaged()) {
                    continue;
                }
                switch (status.getTextStatus()) {
                case StatusKind.modified:
                    managedStatus.add(status);
                    break;
                case StatusKind.added:
                    managedStatus.add(status);
                    break;
                case StatusKind.deleted:
                    managedStatus.add(status);
                    break;
                }
            }

            // See if each item is locked
            statusArray = svnHandler.status(eclipseProject, true);
            filterLockedItems(managedStatus, lockedByOthers);

            // refresh the englobed resources
            Set<String> managedAndUnlockedPaths = new HashSet<String>();
            for (Status status : managedStatus) {
                managedAndUnlockedPaths.add(status.getPath());
            }
            managedStatus.clear();
            for (Status status : statusArray) {
                if (!status.isManaged()) {
                    continue;
                }
                // Always put locked ones, the others only if their path was kept by filterLockedItems
                if (lockedByOthers.contains(status)) {
                    managedStatus.add(status);
                } else if (managedAndUnlockedPaths.contains(status.getPath())) {
                    switch (status.getTextStatus()) {
                    case StatusKind.normal:
                        // potentially modified by
                        // filterLockedItems, thus
                        // managed even in that case
                        managedStatus.add(status);
                        break;
                    case StatusKind.modified:
                        managedStatus.add(status);
                        break;
                    case StatusKind.added:
                        managedStatus.add(status);
                        break;
                    case StatusKind.deleted:
                        managedStatus.add(status);
                        break;
                    }
                }
            }

            // The dialog is shown only if at least one .properties file is among the changes;
            // otherwise the method returns without reverting, committing or refreshing.
            boolean haveProperty = false;
            for (Status status : managedStatus) {
                String path = status.getPath();
                if (path.endsWith(".properties")) { //$NON-NLS-1$
                    haveProperty = true;
                    break;
                }
            }

            if (!haveProperty) {
                return;
            }

            // syncExec blocks until the dialog closes, so revertOrCommitCancelled is settled
            // before it is read below.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    try {
                        DetectConflictsDialog changesDialog = new DetectConflictsDialog(Display.getDefault().getActiveShell(),
                                eclipseProject, managedStatus, lockedByOthers);

                        if (changesDialog.open() == Window.OK) {
                            if (CommonsPlugin.isDebugMode()) {
                                System.out.println("***** Reverts & Commit from change detection dialog"); //$NON-NLS-1$
                            }
                            // Example: changes {a.properties, a.item, b.properties, b.item} with
                            // b.properties unchecked. getPropertyStatusSet removes b.properties
                            // from managedStatus and returns {b.properties, b.item}, so the commit
                            // set is {a.properties, a.item}. With nothing checked, every change is
                            // reverted.
                            Set<Status> selected = changesDialog.getSelectedStatus();
                            Set<Status> toRevert = new HashSet<Status>();
                            Set<Status> toCommit = new HashSet<Status>();
                            if (!selected.isEmpty()) {
                                toRevert
                                        .addAll(getPropertyStatusSet(managedStatus, changesDialog.getUnSelectedStatus()));
                                toCommit.addAll(managedStatus);
                                toCommit.removeAll(toRevert);
                            } else {
                                toRevert.addAll(managedStatus);
                            }
                            for (Status status : toRevert) {
                                String path = status.getPath();
                                svnHandler.revert(path);
                                if (CommonsPlugin.isDebugMode()) {
                                    System.out.println("Reverted: " + path); //$NON-NLS-1$
                                }
                                // After a revert, a file that was only added locally is no longer
                                // versioned, so it is deleted from disk as well.
                                if (!svnHandler.isInSvn(path)) {
                                    // delete files that are not in svn anymore
                                    if (CommonsPlugin.isDebugMode()) {
                                        System.out.println("* Delete (since not anymore on svn): " + path); //$NON-NLS-1$
                                    }
                                    svnHandler.delete(path);
                                }
                            }
                            // The commit runs inside the inherited transaction: its logs are
                            // attached to the file groups with revision 0 and then cleared, and
                            // the strategy decides which of the computed files are actually
                            // committed.
                            transaction.begin("Commit changes on unlocked items");
                            String log = SvnMessageHelper.INSTANCE.getHeadMsg();
                            transaction.addLog(log);
                            // lockStrategy is given a null starting point before files are grouped
                            // for the commit.
                            lockStrategy.setStartingPoint(null);
                            // Compute and commit
                            FileGroupHolder fileGroupHolder = svnCommitHelper.computeFileGroups(toCommit
                                    .toArray(new Status[toCommit.size()]));
                            FileGroupCommitHolder fileGroupCommitHolder = svnCommitStrategy
                                    .createFileGroupHolder(fileGroupHolder);
                            svnCommitHelper.addLogtoFileGroup(fileGroupHolder, transaction.getLogs(), 0L);
                            transaction.clearLogs();
                            Collection<String> filesToCommit = svnCommitStrategy.getFilesToCommit(fileGroupCommitHolder);
                            Collection<String> filesCommited = svnCommitStrategy.commit(fileGroupHolder, fileGroupCommitHolder,
                                    filesToCommit);
                            transaction.end();
                            for (String file : filesCommited) {
                                if (CommonsPlugin.isDebugMode()) {
                                    System.out.println("Commited: " + file); //$NON-NLS-1$
                                }
                            }
                            if (CommonsPlugin.isDebugMode()) {
                                System.out.println("***** End of reverts & commit"); //$NON-NLS-1$
                            }
                            // Refresh status
                            IProject project = getEclipseProject(getRepositoryContext().getProject());
                            statusArray = svnHandler.status(project, false);
                        } else {
                            revertOrCommitCancelled = true;
                        }
                    } catch (PersistenceException e) {
                        // Errors inside the dialog are reported but not rethrown, so logon carries
                        // on.
                        ExceptionHandler.process(e);
                    }
                }
            });
            if (revertOrCommitCancelled) {
                // Closing the dialog without OK aborts the whole logon.
                throw new OperationCancelException(
                        "Revert/Commit operation of modified item cancelled, logon cancelled"); //$NON-NLS-1$
            }
            // Refreshes the workspace after the dialog has reverted or committed files.
            refreshEclipseProject(eclipseProject);

        } else {
            if (CommonsPlugin.isDebugMode()) {
                System.out.println("* workspace had some files modified and not commited, so will revert all..."); //$NON-NLS-1$
            }
            // Without a UI there is no one to ask, so every local change in the project is
            // reverted.
            svnHandler.revertAll(eclipseProject.getLocation().toOSString());
        }

    }

    /**
     * Splits the candidate changes using the inherited lock information. Items locked by the
     * current user in the studio are removed, together with every resource affected by their
     * property. Entries from statusArray whose path belongs to an item locked by anyone else are
     * added to lockedByOthers. With no lock information both sets are left as they are.
     */
    protected void filterLockedItems(Set<Status> managedStatus, Set<Status> lockedByOthers) throws PersistenceException {

        try {
            updateLockStatus();
        } catch (PersistenceException e1) {
            ExceptionHandler.process(e1);
        }

        if (lockStatusFromWebapp == null) {
            return;
        }

        Iterator<Status> iter = managedStatus.iterator();

        Set<String> removedPaths = new HashSet<String>();
        ResourceSetImpl resourceSet = new ResourceSetImpl();

        while (iter.hasNext()) {
            Status status = iter.next();
            // A deleted file can no longer be loaded, so its lock is not checked.
            if (status.getTextStatus() == StatusKind.deleted) {
                continue;
            }
            String path = status.getPath();
            if (path == null || !path.endsWith(".properties")) { //$NON-NLS-1$
                continue;
            }
            // Each properties file is loaded into a private ResourceSet, so the repository's own
            // resource set is not touched.
            URI uri = URI.createFileURI(path);
            Resource resource = null;
            try {
                resource = resourceSet.getResource(uri, true);
            } catch (Exception e) {
                // If any properties file cannot be loaded the method returns at once, before the
                // removal pass at the end.
                return;
            }
            Property property = (Property) EcoreUtil.getObjectByType(resource.getContents(),
                    PropertiesPackage.eINSTANCE.getProperty());
            for (int i = 0; i < lockStatusFromWebapp.size(); i++) {
                ILockBean object = lockStatusFromWebapp.get(i);
                String idLocked = object.getItemId();
                String userLock = object.getLockerLoginId();
                String appli = object.getApplicationName();
                // Locks are matched to the item by the id read from its properties file.
                if (idLocked == null || !idLocked.equals(property.getId())) {
                    continue;
                }

                // Only a lock held by the same login in the "studio" application counts as the
                // user's own; a lock from any other application is treated as held by someone
                // else.
                if ("studio".equals(appli) && getRepositoryContext().getUser().getLogin().equals(userLock)) {
                    // locked by myself
                    iter.remove();
                    XmiResourceManager xrm = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                            .getResourceManager();
                    for (Resource curResource : xrm.getAffectedResources(property)) {
                        if (curResource != null) {
                            removedPaths.add(new Path(curResource.getURI().toFileString()).toPortableString());
                        }
                    }
                } else {
                    // locked by other
                    Set<String> lockedPaths = new HashSet<String>();
                    XmiResourceManager xrm = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                            .getResourceManager();
                    for (Resource curResource : xrm.getAffectedResources(property)) {
                        if (curResource != null) {
                            lockedPaths.add(new Path(curResource.getURI().toFileString()).toPortableString());
                        }
                    }

                    // Paths are compared in portable form on both sides, so separators from
                    // different platforms still match.
                    for (Status statusFromServer : statusArray) {
                        if (lockedPaths.contains(new Path(statusFromServer.getPath()).toPortableString())) {
                            lockedByOthers.add(statusFromServer);
                        }
                    }

                }
            }
        }
        // remove the resources locked by myself
        iter = managedStatus.iterator();
        while (iter.hasNext()) {
            Status status = iter.next();
            String path = status.getPath();
            if (removedPaths.contains(new Path(path).toPortableString())) {
                iter.remove();
            }
        }
    }

    /**
     * Returns the .properties entries of allStatus, limited to includePropertyStatus when that is
     * not null, plus every entry whose path minus its last extension equals such a property path
     * minus ".properties". Example: picking "p/a.properties" also picks "p/a.item". The picked
     * properties entries are removed from allStatus, so the caller's set is changed.
     */
    private Set<Status> getPropertyStatusSet(Set<Status> allStatus, Set<Status> includePropertyStatus) {
        Set<Status> statusSet = new HashSet<Status>();
        Map<String, Status> propertyStatusMap = new HashMap<String, Status>();

        if (allStatus == null || allStatus.size() == 0) {
            return statusSet;
        }

        Iterator<Status> iter = allStatus.iterator();

        while (iter.hasNext()) {
            Status status = iter.next();
            String path = status.getPath();
            if (path != null && path.endsWith(".properties")) { //$NON-NLS-1$
                boolean canAdd = true;
                if ((includePropertyStatus != null && !includePropertyStatus.contains(status))) {
                    canAdd = false;
                }
                if (canAdd) {
                    statusSet.add(status);
                    propertyStatusMap.put(path.substring(0, path.lastIndexOf(".properties")), status); //$NON-NLS-1$
                    iter.remove();
                }
            }
        }

        for (Status status : allStatus) {
            String path = status.getPath();
            // Paths without a dot cannot be siblings of a properties file and are skipped.
            if (path.contains(".")) { //$NON-NLS-1$
                path = path.substring(0, path.lastIndexOf(".")); //$NON-NLS-1$
                if (propertyStatusMap.get(path) != null) {
                    statusSet.add(status);
                }
            }
        }

        return statusSet;
    }

    /**
     * A URL counts as using the branch system when its location ends with "trunk" or contains
     * "branches" or "tags" anywhere. A missing current-branch URL gives false, and so does one
     * that cannot be parsed, because the location then stays empty.
     */
    private boolean isUseBranchSystem(Project project) {
        String projectUrl = ProjectManager.getInstance().getCurrentBranchURL(project);
        if (projectUrl == null) {
            return false;
        }
        String urlPath = ""; //$NON-NLS-1$
        try {
            ProjectUrl pUrl = ProjectUrlHelper.fromUrl(projectUrl);
            urlPath = pUrl.getLocation();
        } catch (PersistenceException e) {
            // do nothing
        }
        if (!urlPath.endsWith("trunk") && !urlPath.contains("branches") //$NON-NLS-1$ //$NON-NLS-2$
                && !urlPath.contains("tags")) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Replaces any existing workspace project with a new one that has the Talend nature, checks
     * out the selected branch into it, creates the "temp" folder and stores location plus branch
     * as the current-branch URL. Offline it does nothing.
     */
    private void checkoutProject(Project project, IProject eclipseProject, String initializationBranch)
            throws PersistenceException {
        if (getRepositoryContext().isOffline()) {
            return;
        }
        String urlPath = ""; //$NON-NLS-1$
        ProjectUrl url = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
        urlPath = url.getLocation();

        try {
            NullProgressMonitor npm = new NullProgressMonitor();
            // The listener is removed before the project is deleted, so the deletion is not
            // reported to it.
            if (eclipseProject.exists()) {
                removeProjectListener(eclipseProject);
                eclipseProject.close(npm);
                eclipseProject.delete(true, true, npm);
            }

            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProjectDescription desc = workspace.newProjectDescription(project.getTechnicalLabel());
            desc.setNatureIds(new String[] { "org.talend.core.talendnature" }); //$NON-NLS-1$
            eclipseProject.create(desc, npm);
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
        // which path is initialized
        svnHandler.info(urlPath + initializationBranch);

        try {
            // -1 checks out the head revision
            svnHandler.checkOut(urlPath + initializationBranch, -1L, eclipseProject);
            eclipseProject.open(new NullProgressMonitor());
            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            IFolder tempFolder = eclipseProject.getFolder("temp"); //$NON-NLS-1$
            if (!tempFolder.exists()) {
                tempFolder.create(true, true, new NullProgressMonitor());
            }
            // update project working url
            url = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
            url.setLocation(url.getLocation() + initializationBranch);
            ProjectManager.getInstance().setCurrentBranchURL(project, url.toUrl());
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Builds the trunk/branches/tags layout in a repository that lacks it. Example: if the root
     * lists only "trunk", the list of paths to create shrinks to branches and tags, which are
     * created in one mkdir call. Every other root entry is then moved into trunk, or deleted if
     * trunk already has an entry of that name, and the project is checked out again.
     */
    @Deprecated
    private void initBranchFolders(Project project, IProject eclipseProject, String initializationBranch)
            throws PersistenceException {
        // need to check
        if (getRepositoryContext().isOffline()) {
            return;
        }
        String urlPath = ""; //$NON-NLS-1$
        ProjectUrl url = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
        urlPath = url.getLocation();

        String trunkPath = urlPath + "/" + "trunk"; //$NON-NLS-1$ //$NON-NLS-2$
        String branchesPath = urlPath + "/" + "branches"; //$NON-NLS-1$ //$NON-NLS-2$
        String tagsPath = urlPath + "/" + "tags"; //$NON-NLS-1$ //$NON-NLS-2$

        String[] svnUrl = new String[] { trunkPath, branchesPath, tagsPath };
        // Each directory found at the root removes its own path from the list, and the loop stops
        // once all three have been found.
        for (DirEntry dirEntry : svnHandler.list(urlPath)) {
            if (dirEntry.getPath().endsWith("trunk")) { //$NON-NLS-1$
                svnUrl = (String[]) ArrayUtils.remove(svnUrl, ArrayUtils.indexOf(svnUrl, trunkPath));
            }
            if (dirEntry.getPath().endsWith("branches")) { //$NON-NLS-1$
                svnUrl = (String[]) ArrayUtils.remove(svnUrl, ArrayUtils.indexOf(svnUrl, branchesPath));
            }
            if (dirEntry.getPath().endsWith("tags")) { //$NON-NLS-1$
                svnUrl = (String[]) ArrayUtils.remove(svnUrl, ArrayUtils.indexOf(svnUrl, tagsPath));
            }
            if (svnUrl.length == 0) {
                break;
            }
        }

        if (svnUrl.length != 0) { // may some already existed, you can't use rootURL mkdir by once.
            svnHandler.mkdir(svnUrl, ""); //$NON-NLS-1$
        }

        // move all in root to trunk path if not exist yet
        for (DirEntry dirEntry : svnHandler.list(urlPath)) {
            String path = dirEntry.getPath();
            if (!path.contains("trunk") && !path.contains("branches") //$NON-NLS-1$ //$NON-NLS-2$
                    && !path.contains("tags")) { //$NON-NLS-1$
                if (!svnHandler.isSVNUrlExists(trunkPath + "/" + dirEntry.getPath())) { //$NON-NLS-1$
                    svnHandler.move(urlPath + "/" + dirEntry.getPath(), trunkPath); //$NON-NLS-1$
                } else {  // already in trunk, remove it from root
                    svnHandler.delete(urlPath + "/" + dirEntry.getPath());//$NON-NLS-1$
                }
            }
        }

        checkoutProject(project, eclipseProject, initializationBranch);
    }

    /**
     * Subclasses revert the given entries; this class does not call it itself.
     */
    protected abstract void revert(Status[] modifiedStatus) throws PersistenceException;

    /**
     * Removing through the iterator keeps the loop valid while the static list shrinks.
     */
    private void removeProjectListener(IProject project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        for (Iterator<SvnResourceChangeListener> it = previousListeners.iterator(); it.hasNext();) {
            SvnResourceChangeListener listener = it.next();
            if (listener.getProject().equals(project)) {
                workspace.removeResourceChangeListener(listener);
                it.remove();
            }
        }
    }

    /**
     * The new listener is bound to the current svnHandler, so a listener added before the handler
     * is replaced keeps the old one.
     */
    private void addProjectListener(IProject project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        SvnResourceChangeListener listener = new SvnResourceChangeListener(svnHandler);
        listener.setProject(project);
        workspace.addResourceChangeListener(listener);
        previousListeners.add(listener);
    }

    /**
     * Opens the project if needed, re-registers its listener and maps it to the SVN team provider;
     * a failure to open is only reported, but a mapping failure aborts.
     */
    private void configureProject(IProject project) throws PersistenceException {
        if (!project.isOpen()) {
            try {
                project.open(new NullProgressMonitor());
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }

        removeProjectListener(project);
        addProjectListener(project);

        try {
            RepositoryProvider
                    .map(project, "org.talend.repository.svnprovider.SvnRepositoryProvider"); //$NON-NLS-1$
        } catch (TeamException e) {
            throw new PersistenceException(e);
        }
        // the provider's move/delete hook works through the handler of the logon
        RepositoryProvider provider = RepositoryProvider.getProvider(project, SvnRepositoryProvider.ID);
        if (provider instanceof SvnRepositoryProvider) {
            ((SvnRepositoryProvider) provider).setSvnHandler(svnHandler);
        }
    }

    /**
     * A proxy project is resolved against the shared resource set first, so the helper works on
     * the loaded project; the helper is also given the current status snapshot.
     */
    @Override
    protected SvnFolderHelper getFolderHelper(org.talend.core.model.properties.Project emfProject) {
        if (emfProject != null && emfProject.eIsProxy()) {
            XmiResourceManager xmiRes = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();
            if (xmiRes != null) {
                ResourceSet resourceSet = xmiRes.resourceSet;
                emfProject = (org.talend.core.model.properties.Project) EcoreUtil.resolve(emfProject, resourceSet);
            }
        }
        return SvnFolderHelper.createInstance(emfProject, null, statusArray);
    }

    @Override
    protected <K, T> void addFolderMembers(Project project, ERepositoryObjectType type, Container<K, T> toReturn,
            Object objectFolder, boolean onlyLastVersion, boolean... options) throws PersistenceException {
        // Workspace folders are wrapped so that listing their members sees the current status
        // snapshot.
        if (objectFolder instanceof IFolder) {
            objectFolder = new SvnFakeFolder((IFolder) objectFolder, statusArray);
            super.addFolderMembers(project, type, toReturn, objectFolder, onlyLastVersion, options);
        } else {
            super.addFolderMembers(project, type, toReturn, objectFolder, onlyLastVersion, options);
        }
    }

    /**
     * Online it brings the project up to date when a project is logged on, and otherwise reverts
     * the working copy. Offline it only reads the local status. On any failure the project is
     * loaded into the context again before the error is passed on.
     */
    protected void doInitialize() throws PersistenceException {
        Project project = getRepositoryContext().getProject();
        IProject eclipseProject = getEclipseProject(project);
        if (getRepositoryContext().isOffline()) {
            statusArray = svnHandler.status(eclipseProject, false);
            return;
        }
        try {
            String talendProjectSvnPath = SvnEclipseHandler.getSvnLocalPath(project.getEmfProject().eResource());
            if (talendProjectSvnPath == null) {
                // this may happen if it is in the middle of doing a project import for example
                return;
            }
            if (isLoggedOnProject()) {
                updateProject(project, true);
            } else {
                // log off or anything else
                svnHandler.revert(eclipseProject.getLocation().toOSString());
                statusArray = svnHandler.status(eclipseProject, true);
            }
        } catch (PersistenceException e) {
            loadProjectAndSetContext(eclipseProject);
            throw e;
        } catch (Exception e) {
            loadProjectAndSetContext(eclipseProject);
            throw new PersistenceException(e);
        }

    }

    /**
     * Resolves the workspace project and delegates.
     */
    protected void updateSvnProject(Project project) throws PersistenceException {
        IProject eclipseProject = getEclipseProject(project);
        updateSvnProject(eclipseProject, project);
    }

    /**
     * Runs an SVN update as one workspace operation. The status of the project-level files is
     * recorded before the update, and the project is reloaded afterwards if the repository had a
     * newer revision of any of them. The listener is removed for the duration, and the project is
     * reloaded if anything fails.
     */
    protected void updateSvnProject(final IProject eclipseProject, final Project project) throws PersistenceException {
        svnHandler.resetNbCommitSinceLastUpdate(eclipseProject);
        try {
            removeProjectListener(eclipseProject);
            // Clears the cached folders, so they are built again from the updated files.
            ProjectManager.getInstance().getFolders(project.getEmfProject()).clear();
            // operation
            IWorkspaceRunnable op = new IWorkspaceRunnable() {

                public void run(IProgressMonitor monitor) {
                    try {
                        IFile file = ResourcesPlugin
                                .getWorkspace()
                                .getRoot()
                                .getFile(
                                        eclipseProject.getFullPath().append(
                                                xmiResourceManager.getProjectFilename()));
                        // Statuses are only collected when the project file is versioned;
                        // otherwise the update still runs, but no reload check follows.
                        boolean projectInSvn = svnHandler.isInSvn(file);
                        Status status = null;
                        Status projSettingsCustomUriMapStatus = null;
                        Set<Status> projectRelatedFileStatusSet = new HashSet<Status>();
                        if (projectInSvn) {
                            IFolder settingFolder = ResourcesPlugin.getWorkspace().getRoot()
                                    .getFolder(eclipseProject.getFullPath().append(".settings")); //$NON-NLS-1$
                            if (settingFolder != null && settingFolder.exists()) {
                                IFile projectSettingFile = settingFolder
                                        .getFile("project.settings"); //$NON-NLS-1$
                                // Each status is taken before the update so that its repository
                                // revision can be compared with the local last-changed revision
                                // afterwards.
                                status = svnHandler.status(eclipseProject, projectSettingFile.getLocation().toOSString(),
                                        true);
                                projectRelatedFileStatusSet.add(status);
                                IFile relationShipsFile = settingFolder
                                        .getFile("relationship.index"); //$NON-NLS-1$
                                status = svnHandler.status(eclipseProject, relationShipsFile.getLocation().toOSString(),
                                        true);
                                projectRelatedFileStatusSet.add(status);
                                IFile migrationTaskFile = settingFolder
                                        .getFile("migration_task.index"); //$NON-NLS-1$
                                status = svnHandler.status(eclipseProject, migrationTaskFile.getLocation().toOSString(),
                                        true);
                                projectRelatedFileStatusSet.add(status);
                                IFile projSettingsCustomUriMapFile = settingFolder
                                        .getFile("custom_uri_mapping.json"); //$NON-NLS-1$
                                projSettingsCustomUriMapStatus = svnHandler.status(eclipseProject,
                                        projSettingsCustomUriMapFile.getLocation().toOSString(), true);
                            }
                            status = svnHandler.status(eclipseProject, file.getLocation().toOSString(), true);
                            projectRelatedFileStatusSet.add(status);

                            IFile recycleBinFile = ResourcesPlugin.getWorkspace().getRoot()
                                    .getFile(eclipseProject.getFullPath().append("recycle_bin.index")); //$NON-NLS-1$
                            // The recycle bin file is created first if it is missing, so a status
                            // can be read for it.
                            initRecycleBinResource(eclipseProject, project, recycleBinFile);
                            status = svnHandler.status(eclipseProject, recycleBinFile.getLocation().toOSString(), true);
                            projectRelatedFileStatusSet.add(status);
                        }
                        svnHandler.update(eclipseProject);
                        if (projectInSvn) {
                            // force reload of the custom uri mapping if it changed on the server
                            try {
                                if (projSettingsCustomUriMapStatus != null) {
                                    Set<Status> statusSet = new HashSet<>();
                                    statusSet.add(projSettingsCustomUriMapStatus);
                                    // A newer custom URI mapping on the server only marks the
                                    // libraries service for a forced reload; errors here are
                                    // reported and the update goes on.
                                    if (isNeedReloadProject(statusSet)) {
                                        ILibrariesService.get().setForceReloadCustomUri();
                                    }
                                }
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }

                            // Any project-level file changed remotely reloads the project into the
                            // context and then the dynamic distributions.
                            if (isNeedReloadProject(projectRelatedFileStatusSet)) {
                                loadProjectAndSetContext(eclipseProject, project.isMainProject());
                                BigDataBasicUtil.reloadAllDynamicDistributions(monitor);
                            }
                        }
                        refreshEclipseProject(eclipseProject);
                        statusArray = svnHandler.status(eclipseProject, false);

                    } catch (PersistenceException e) {
                        // run declares no checked exception here, so the error is wrapped; the
                        // outer catch turns it back into a PersistenceException.
                        throw new RuntimeException(e);
                    }
                }
            };
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            try {
                // The workspace root rule locks the whole workspace, and AVOID_UPDATE holds back
                // change notifications until the operation ends.
                ISchedulingRule schedulingRule = workspace.getRoot();
                // run operation
                workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
            } catch (CoreException e) {
                throw new PersistenceException(e);
            }
            // Reached only when the operation succeeds; on failure the listener is not added again
            // here.
            addProjectListener(eclipseProject);
        } catch (PersistenceException e) {
            loadProjectAndSetContext(eclipseProject, project.isMainProject());
            throw e;
        } catch (Exception e) {
            loadProjectAndSetContext(eclipseProject, project.isMainProject());
            throw new PersistenceException(e);
        }
    }

    /**
     * Creates an empty file, then saves the project's recycle bin into it with its last-update
     * date cleared. Does nothing when the file already exists; any error becomes a
     * PersistenceException.
     */
    private void initRecycleBinResource(IProject eclipseProject, Project project, IFile recycleBinFile)
            throws PersistenceException {
        if (recycleBinFile != null && !recycleBinFile.exists()) {
            try {
                File tempFile = new File(recycleBinFile.getLocationURI());
                tempFile.createNewFile();
                RecycleBin recycleBin = RecycleBinManager.getInstance().getRecycleBin(project);
                Resource resource = RecycleBinManager.getInstance().createRecycleBinResource(
                        eclipseProject.getFullPath().append("recycle_bin.index")); //$NON-NLS-1$
                resource.getContents().clear();
                recycleBin.setLastUpdate(null);
                resource.getContents().add(recycleBin);
                EmfHelper.saveResource(resource);
            } catch (Exception e) {
                throw new PersistenceException(e);
            }
        }
    }

    /**
     * True when any entry has a repository revision but no local one, or a repository revision
     * above the local last-changed one; example: repository 120 and local 115 gives true. Null
     * entries, such as files that had no status, are ignored.
     */
    private boolean isNeedReloadProject(Set<Status> projectRelatedFileStatusSet) {
        Iterator<Status> iterator = projectRelatedFileStatusSet.iterator();
        while (iterator.hasNext()) {
            Status status = (Status) iterator.next();
            if (status == null) {
                continue;
            }
            if (status.getReposLastCmtRevision() != null && status.getLastChangedRevision() == null) {
                return true;
            }
            if (status.getReposLastCmtRevision() != null) {
                if (status.getReposLastCmtRevision().getNumber() > status.getLastChangedRevision().getNumber()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When any project was updated, joblet components are reloaded, provided the joblet plugin and
     * its service are present.
     */
    protected void updateProject(Project mainProject, boolean updateRefs) throws PersistenceException {
        boolean updated = doUpdateProject(mainProject, updateRefs);
        if (updated) {
            // reload joblet components after an update
            if (PluginChecker.isJobLetPluginLoaded()) {
                IJobletProviderService jobletService = GlobalServiceRegister.getDefault()
                        .getService(IJobletProviderService.class);
                if (jobletService != null) {
                    jobletService.loadComponentsFromProviders();
                }
            }
        }
    }

    /**
     * Updates referenced projects first, recursively, each as a non-main project, and then this
     * one. The recursive call is placed before the || so it always runs. Returns true if any
     * project in the tree was updated.
     */
    protected boolean doUpdateProject(Project project, boolean updateRefs) throws PersistenceException {
        boolean updated = false;
        if (updateRefs) {
            for (Object element : project.getProjectReferenceList()) {
                ProjectReference projectRef = (ProjectReference) element;
                Project referenceProject = new Project(projectRef.getReferencedProject());
                referenceProject.setMainProject(false);
                updated = doUpdateProject(referenceProject, updateRefs) || updated;
            }
        }
        IProject eclipseProject = getEclipseProject(project);

        // check if need update by revision
        Info localInfo = svnHandler.info(eclipseProject);
        Info remoteInfo = svnHandler.info(localInfo.getUrl());

        // use the last local commit revision if known
        long lastLocalCommit = localInfo.getLastChangedRevision();
        // The handler's last commit revision replaces the working-copy revision when it is
        // positive. Example: working copy at 100, last local commit 105, remote 105, so no update
        // is needed.
        if (svnHandler.getLastCommitRevision(eclipseProject) > 0) {
            lastLocalCommit = svnHandler.getLastCommitRevision(eclipseProject);
        }

        if (lastLocalCommit < remoteInfo.getLastChangedRevision()) {
            if (CommonsPlugin.isDebugMode()) {
                System.out.println("SVN Update: Project:" + project.getLabel() + " / local revision=" + lastLocalCommit //$NON-NLS-1$ //$NON-NLS-2$
                        + " remote revision=" + remoteInfo.getLastChangedRevision()); //$NON-NLS-1$
            }
            updateSvnProject(eclipseProject, project);
            updated = true;
        } else {
            if (CommonsPlugin.isDebugMode()) {
                System.out.println("NO SVN Update: Project:" + project.getLabel() + " / local revision=" + lastLocalCommit //$NON-NLS-1$ //$NON-NLS-2$
                        + " remote revision=" + remoteInfo.getLastChangedRevision()); //$NON-NLS-1$
            }
        }

        return updated;
    }

    /**
     * Refreshes the whole project tree and turns workspace errors into PersistenceException.
     */
    private void refreshEclipseProject(IProject eclipseProject) throws PersistenceException {
        try {
            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    protected String getViewDescriptionPrefix() {
        return SVN;
    }

    /**
     * Does nothing; moves go through svnMoveResource, which moves several files together.
     */
    protected void moveResource(Resource resource, IPath path) throws PersistenceException {
    }

    /**
     * Moves the files behind the given resources into the folder at path with one SVN move, then
     * points each resource at its new location taken from propertyRelativePathMap, which must have
     * an entry for every resource. Finally it refreshes the old parents and the target folder.
     */
    protected void svnMoveResource(List<Resource> resources, IPath path, Map<Resource, IPath> propertyRelativePathMap)
            throws PersistenceException {

        IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);

        IResource[] resourceArray = new IResource[resources.size()];
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            // Workspace files are resolved before the move, while the resources still point at
            // their old locations.
            IResource pResource = URIHelper.getFile(resource.getURI());
            resourceArray[i] = pResource;
        }
        svnHandler.moveMulti(resourceArray, folder);

        try {
            for (int i = 0; i < resources.size(); i++) {
                Resource resource = resources.get(i);
                IResource pResource = URIHelper.getFile(resource.getURI());
                resource.setURI(URIHelper.convert(propertyRelativePathMap.get(resource)));

                pResource.getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            }
            folder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    protected void deleteResource(Resource resource, boolean isDeleteOnRemote) throws PersistenceException {
        IResource pResource = URIHelper.getFile(resource.getURI());
        // Versioned files are deleted through SVN first when the deletion must reach the server;
        // the superclass then does its own deletion.
        if (isDeleteOnRemote && svnHandler.isInSvn(pResource)) {
            svnHandler.delete(pResource.getLocation().toPortableString());
        }
        super.deleteResource(resource, isDeleteOnRemote);
    }

    @Override
    protected void deleteResource(IResource resource) throws PersistenceException {
        super.deleteResource(resource);
    }

    @Override
    protected void createFolder(IFolder folder) throws PersistenceException {
        super.createFolder(folder);
        // New folders are put under version control unless they are already versioned or the add
        // filter rejects them.
        if (!svnHandler.isInSvn(folder) && SvnAddFilter.INSTANCE.accept(folder)) {
            svnHandler.add(folder);
        }
    }

    /**
     * Tells whether a property's file, or a folder item's folder, or a workspace resource has a
     * pending change in the status snapshot. Properties without a resource, unknown objects, a
     * missing snapshot and read errors all give false.
     */
    public boolean isModified(Object propertyObj) {
        try {
            IResource pResource = null;
            if (propertyObj instanceof Property) {
                Property property = (Property) propertyObj;
                if (property.getItem() instanceof FolderItem) {
                    FolderItem folderItem = (FolderItem) property.getItem();
                    SvnFolderHelper folderHelper = getFolderHelper(ProjectManager.getInstance().getCurrentProject()
                            .getEmfProject());
                    pResource = ResourceUtils.getProject(ProjectManager.getInstance().getCurrentProject()).getFolder(
                            folderHelper.getFullFolderPath(folderItem));
                } else {
                    org.eclipse.emf.ecore.resource.Resource resource = property.eResource();
                    if (resource == null) {
                        return false;
                    }
                    pResource = URIHelper.getFile(resource.getURI());
                }
            } else if (propertyObj instanceof IResource) {
                pResource = (IResource) propertyObj;
            }

            if (pResource == null || statusArray == null) {
                return false;
            }
            // Honours the one-shot refresh request before the snapshot is searched.
            if (SvnBaseRepositoryFactory.isForceUpdateStatus()) {
                IProject project = getEclipseProject(getRepositoryContext().getProject());
                statusArray = svnHandler.status(project, false);
                SvnBaseRepositoryFactory.setForceUpdateStatus(false);
            }
            String resoucePath = pResource.getLocation().toPortableString();
            for (Status status : statusArray) {
                // Any status other than normal or none counts as modified, and only an exact match
                // of the portable path counts.
                if (status.getTextStatus() != StatusKind.normal && status.getTextStatus() != StatusKind.none) {
                    String statusPath = status.getPath();
                    if (statusPath.equals(resoucePath)) {
                        return true;
                    }
                }
            }

            return false;
        } catch (PersistenceException e) {
            return false;
        }
    }

    public static boolean isForceUpdateStatus() {
        return forceUpdateStatus;
    }

    public static void setForceUpdateStatus(boolean forceUpdateStatus) {
        SvnBaseRepositoryFactory.forceUpdateStatus = forceUpdateStatus;
    }

    @Override
    public void logOffProject() {
        try {
            // The listener is removed only while a project is still set on the context; a failure
            // there is reported and logoff continues.
            if (getRepositoryContext().getProject() != null) {
                IProject project = ResourceUtils.getProject(getRepositoryContext().getProject());
                removeProjectListener(project);
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        if (svnHandler != null && svnHandler.getSvnClient() != null) {
            SvnHandlerFactory.cleanSvnClient(svnHandler.getSvnClient());
        }
        // Clears the global handler, so the next logon creates a new one.
        SvnEclipseHandlerFactory.setGlobalHandler(null);
        super.logOffProject();
    }

    public boolean isOnTag(Project project) {
        // Branch labels are accepted with or without a leading slash, as in "/tags/v1" or
        // "tags/v1".
        String branch = ProjectManager.getCurrentBranchLabel(project);
        if (branch.startsWith("/tags/") || branch.startsWith("tags/")) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void updateLockStatus(boolean runInBackground) throws PersistenceException {
        // Offline there is no server to ask, so lock status is left unchanged.
        if (getRepositoryContext().isOffline()) {
            return;
        }
        super.updateLockStatus(runInBackground);
    }

    /**
     * Reads the reference-projects settings file straight from the repository through a separate
     * read-only handler. With branch "dev" the URL is location +
     * "/branches/dev/.settings/reference_projects.settings"; with a null branch the settings
     * folder directly under the location is used. Returns null offline or when the file does not
     * exist.
     */
    public byte[] getReferenceSettingContent(Project project, String branch) throws PersistenceException {
        ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());

        if (!getRepositoryContext().isOffline()) { // only read
            SvnEclipseHandler svnHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project.getEmfProject(),
                    SvnHandler.READONLY_MODE);
            // The branch is normalised, so a bare name is read from under "/branches".
            String branchSelection = branch != null ? checkAndGetCurrentBranch(branch) : null;
            String url = null;
            if (branch != null) {
                url = projectUrl.getLocation() + branchSelection + "/" //$NON-NLS-1$
                        + ".settings" + "/" + "reference_projects.settings"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                url = projectUrl.getLocation() + "/" + ".settings" + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "reference_projects.settings"; //$NON-NLS-1$
            }

            try {
                if (!svnHandler.isSVNUrlExists(url)) {
                    return null;
                }
                byte[] bytes = svnHandler.getSvnHandler().fileContents(url);
                return bytes;
            } catch (ClientException ex) {
                throw new PersistenceException(ex);
            }
        }

        return null;
    }

    /**
     * For a project that already has a configuration file, adds its reference-projects settings
     * file to SVN and commits it with a fixed message through a handler in normal mode.
     */
    protected void migrateRefProjectSettingForTag(Project mainProject, List<ProjectReference> projectReferenceList)
            throws PersistenceException, ClientException {
        Project project = new Project(mainProject.getEmfProject());
        if (project.isHasConfigurationFile()) { // has been migrated
            SvnEclipseHandler svnHandler = SvnEclipseHandlerFactory.getSvnEclipseHandler(project.getEmfProject(),
                    SvnHandler.NORMAL_MODE);

            IProject iProject = ResourceUtils.getProject(project.getTechnicalLabel());
            IFolder folder = iProject.getFolder(".settings"); //$NON-NLS-1$
            IFile file = folder.getFile("reference_projects.settings"); //$NON-NLS-1$

            File propertiesFile = new File(file.getLocationURI());
            // The delegate is called directly, so the file is added and committed outside the
            // transaction and commit strategy used elsewhere.
            svnHandler.delegate.add(propertiesFile.getAbsolutePath());
            svnHandler.delegate.commit(new String[] { propertiesFile.getAbsolutePath() },
                    "Migrate reference project setting for tag branch",//$NON-NLS-1$
                    null);
        }

    }

    /**
     * Reads the reference-project list of a project on a tag from the repository copy of the
     * settings file and saves it into the project. It is skipped when the project already has a
     * configuration file and the logon is online, and when the user is read-only or not on a tag.
     */
    protected void readRefPorjectSettingFormTag(Project project) throws PersistenceException {
        if (project.isHasConfigurationFile() && !getRepositoryContext().isOffline()) {// already migrated
            return;
        }
        boolean isOnTag = isOnTag(project);
        boolean isReadOnly = isUserReadOnlyOnCurrentProject();
        if (isOnTag && !isReadOnly) {
            String branchForMainProject = ProjectManager.getInstance().getMainProjectBranch(project);
            byte[] refSettingContent = getReferenceSettingContent(project, branchForMainProject);// only support read
            // A missing or empty settings file leaves the references unchanged.
            if (refSettingContent != null && refSettingContent.length > 0) {
                ReferenceProjectProvider privoder = new ReferenceProjectProvider(project.getEmfProject(), refSettingContent);
                try {
                    privoder.initSettings();
                } catch (BusinessException ex) {
                    log.error("Migrate the project reference setting for tag branch failed:" + ex.getMessage());
                    throw new PersistenceException(ex);
                }
                List<ProjectReference> projectReferenceList = privoder.getProjectReference();
                try {
                    project.saveProjectReferenceList(projectReferenceList);
                    // The provider cache is cleared, so the saved list is read back the next time
                    // it is needed.
                    project.setReferenceProjectProvider(null);// clear cache
                } catch (IOException ex) {
                    log.error("Migrate the project reference setting for tag branch failed:" + ex.getMessage());
                    throw new PersistenceException(ex);
                }
            }
        }

    }

}

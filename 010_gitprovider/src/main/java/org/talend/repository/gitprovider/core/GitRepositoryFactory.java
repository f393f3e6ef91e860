/*
 * Git-backed repository factory that runs repository work units as Git transactions and commits
 * and pushes their results. It also keeps item locks in memory when in local mode and switches
 * between offline and online modes. A unit enters executeRepositoryWorkUnit, which waits while
 * another Git operation is in progress. When the unit is the outermost one, it then unloads
 * resources and updates the projects through handleGITUpdate. The base logic runs inside a
 * transaction, and commitChangesInBackground then commits the selected files and calls push, which
 * schedules a pull-and-push job. These steps share the inherited commit strategy, commit helper,
 * transaction, lock strategy, in-progress flag and remote-access count, and they set and clear
 * them in pairs. computeStrategies installs the commit strategy that every later commit path
 * calls, and afterLogon and logOffProject add and remove the workspace listeners.
 */
package org.talend.repository.gitprovider.core;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.swt.dialogs.ProgressDialog;
import org.talend.commons.utils.Timer;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.User;
import org.talend.core.model.routines.RoutinesUtil;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGitContentService;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeResetException;
import org.talend.repository.gitmerge.services.IGitCommitService;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.GitActivator;
import org.talend.repository.gitprovider.GitMessageHelper;
import org.talend.repository.gitprovider.commits.GitCommitHelper;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.settings.GitProjectSettingsManager;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.remoteprovider.IConnectionStatusChangable;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.client.LockBean;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.utils.json.JSONException;

/**
 * Implements IConnectionStatusChangable through offline and relogonAfterOffline, which switch the
 * Git handler mode and the read-only and offline flags of the repository context.
 */
public class GitRepositoryFactory extends GitBaseRepositoryFactory implements IConnectionStatusChangable {

    /**
     * Workspace listener created in afterLogon that reloads the project context when the current
     * project's talend.project file changes; logOffProject removes it again.
     */
    private IResourceChangeListener talendProjectChangeListener;

    /**
     * Created lazily and kept as one instance by gitProjectSettingsChangedListener(), so every
     * registration hands the settings manager the same object.
     */
    private IPropertyChangeListener gitProjectSettingsChangedListener;

    // The mode recorded before being kicked offline.
    private Integer modeBeforeKicked = null;

    /**
     * System property naming the wait limit, in milliseconds, used in manual-commit mode while
     * waiting for the code sync job; the default used below is 600000, which is ten minutes.
     */
    private static final String CODES_JOB_TIMEOUT = "codes.job.timeout";

    private static final Logger LOGGER = Logger.getLogger(GitRepositoryFactory.class);

    /**
     * The shared Git message helper supplies the texts for unlock entries and transaction logs.
     */
    public GitRepositoryFactory() {
        this.messageHelper = GitMessageHelper.INSTANCE;
    }

    /**
     * Picks the commit strategy from the project's commit mode. 0 gives the automatic strategy, 1
     * and 2 give the unlocked-items strategy (case 1 falls through to case 2), and other values
     * leave the field as it is. In the UI, when the Eclipse project exists, the EGit cache is
     * unregistered. In local mode with manual commit on, the cache is registered again and the
     * manual strategy replaces the mode-based one. A failure to re-register is rethrown as
     * RuntimeException, while unregister failures are only reported. If the field is still null,
     * for example headless or without settings, the automatic strategy is used.
     */
    @Override
    public void computeStrategies(IProject eclipseProject, Project project) throws PersistenceException {
        // Base strategies are computed first; the settings listener registered next is always the
        // single lazily built instance.
        super.computeStrategies(eclipseProject, project);

        // change listener
        GitProjectSettingsManager.instance().registPropertyChangeListener(gitProjectSettingsChangedListener());

        // compute the commit strategy
        GitHandler gh = GitHandlerFactory.getHandler(project.getEmfProject(), -1,
                GITUtil.getCurrentBranch(eclipseProject.getName().toUpperCase()), false);

        // init commit handler relative with commit strategy
        gitCommitHandler = new GitCommitHelper(eclipseProject, gh);
        // The project URL may carry no settings; then the whole switch is skipped and the default
        // strategy below applies.
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project.getEmfProject());
        if (!CommonsPlugin.isHeadless() && projectUrl.getSettings() != null) {
            switch (projectUrl.getSettings().getCommitMode()) {
            case 0:
                gitCommitStrategy = new GitCommitAutomaticStrategy(this, eclipseProject);
                break;
            case 1:
                // Initialize the GitCommitUnlockedItemsStrategy for commit/push files by Git
            case 2:
                gitCommitStrategy = new GitCommitUnlockedItemsStrategy(this, eclipseProject);
                break;
            default:
                break;
            }

            // Regist & Unregist Manual commit mode
            // use this test for avoid re-entrance when recreate project
            if (eclipseProject.exists()) {
                // Any earlier EGit cache registration is dropped first, so it stays registered
                // only when the manual-mode check below succeeds.
                try {
                    gh.unregistEgitCache();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                // Manual commit only replaces the strategy in local mode; in normal or other modes
                // the strategy chosen from the commit mode stays.
                if (RemoteHandler.LOCAL_MODE == gh.getMode() && GitProjectSettingsManager.instance().useManualCommitMode()) {
                    gitCommitStrategy = new GitCommitManualStrategy(GitRepositoryFactory.this, eclipseProject);
                    try {
                        gh.registEgitCache();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        if (gitCommitStrategy == null) {
            // default one
            gitCommitStrategy = new GitCommitAutomaticStrategy(this, eclipseProject);
        }

        // Whatever strategy was chosen shares the commit helper built above, which holds the
        // Eclipse project and the handler.
        gitCommitStrategy.setCommitHelper(gitCommitHandler);

        // Only the main project syncs the staging view, so referenced projects passing through
        // here do not open or close it.
        if (project.isMainProject()) {
            checkCommitView(false);
        }
    }

    /**
     * Opens the staging view when the strategy uses manual commit and hides it otherwise, using
     * asyncExec so the caller never blocks on the UI thread. An information dialog says what
     * changed, unless hidePopup is set or the view was already in the wanted state. It does
     * nothing when headless, without an active window, or before logon, and any error is only
     * reported.
     */
    public void checkCommitView(final boolean hidePopup) {
        if (CommonsPlugin.isHeadless()) {
            return;
        }

        Display.getDefault().asyncExec(() -> {
            try {
                // Checked again inside the runnable because the workbench may have closed or the
                // user logged off between scheduling and running.
                if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning()
                        && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null && isLoggedOnProject()) {
                    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    String details = null;
                    boolean popup = false;
                    // The same view id is looked up in both branches; manual mode opens it only
                    // when absent, other modes close it only when present.
                    if (gitCommitStrategy.useManualCommit()) {
                        IViewPart commitViewPart = activePage
                                .findView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
                        if (commitViewPart == null) {
                            // opened commit view if need
                            activePage.showView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
                            details = Messages.getString("GitProjectSettingPage.useManualCommitMode.info.message.open");
                            popup = true;
                        }
                    } else {
                        IViewPart findView = activePage.findView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
                        if (findView != null) {
                            activePage.hideView(findView);
                            details = Messages.getString("GitProjectSettingPage.useManualCommitMode.info.message.close");
                            popup = true;
                        }
                    }
                    // popup is true only when the view was actually opened or closed, so details
                    // always holds a message when the dialog opens.
                    if (!hidePopup && popup) {
                        MessageDialog.openInformation(DisplayUtils.getDefaultShell(),
                                Messages.getString("GitProjectSettingPage.useManualCommitMode.info.title"), details);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        });
    }

    /**
     * Marks the context offline and makes items read-only, then switches the handler to offline
     * mode. The earlier mode is saved only on the first call, so a repeated kick keeps the mode
     * from before the first one and skips the refresh. relogonAfterOffline restores that saved
     * mode. Always returns true.
     */
    public boolean offline() throws PersistenceException {
        RepositoryContext repContext = getRepositoryContext();
        repContext.setEditableAsReadOnly(true);
        repContext.setOffline(true);
        GitHandler gitHandler = gitCommitHandler.getGitHandler();
        if (modeBeforeKicked == null) {
            modeBeforeKicked = gitHandler.getMode();
            gitHandler.setMode(GitHandler.OFFLINE_MODE);
            // The content refresh needs the UI, so headless runs skip it.
            if (!CommonsPlugin.isHeadless()) {
                refresh();
            }
        }
        return true;
    }

    /**
     * Undoes offline(), returning false when no kick was recorded. Otherwise it clears the offline
     * flag and makes items editable again only if the saved mode was normal or local. It restores
     * that mode and clears the saved value, so a later kick records the mode afresh.
     */
    public boolean relogonAfterOffline() throws PersistenceException {
        // If modeBeforKicked is null, this connection status change is not needed to deal with.
        if (modeBeforeKicked == null) {
            return false;
        }
        RepositoryContext repContext = getRepositoryContext();
        repContext.setOffline(false);
        GitHandler gitHandler = gitCommitHandler.getGitHandler();
        // Restore the mode from before being kicked.
        if (modeBeforeKicked == GitHandler.NORMAL_MODE || modeBeforeKicked == GitHandler.LOCAL_MODE) {
            getRepositoryContext().setEditableAsReadOnly(false);
        } else {
            getRepositoryContext().setEditableAsReadOnly(true);
        }
        gitHandler.setMode(modeBeforeKicked);
        modeBeforeKicked = null;
        return true;
    }

    /**
     * Locks only in local mode with editing allowed; every other mode or a read-only context
     * returns false. A lock bean with the user's login, item id, label and current date is added
     * to the in-memory list when the item is free and lockable, or already locked by this user.
     * The result is read back from getStatus, so true means the status now reports LOCK_BY_USER.
     */
    public boolean lock(Item item) throws PersistenceException {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        if (gitHandler.getMode() == RemoteHandler.LOCAL_MODE) {
            if (getRepositoryContext().isEditableAsReadOnly()) {
                return false;
            }
            ERepositoryStatus status = getStatus(item);
            // && binds tighter than ||, so this reads: (status DEFAULT and lockable) or already
            // locked by this user.
            if (status == ERepositoryStatus.DEFAULT && canLock(item) || status == ERepositoryStatus.LOCK_BY_USER) {
                LockBean newLock = new LockBean();
                try {
                    newLock.setApplicationName("studio"); //$NON-NLS-1$
                    newLock.setLockerLoginId(getRepositoryContext().getUser().getLogin());
                    newLock.setItemId(item.getProperty().getId());
                    newLock.setItemLabel(item.getProperty().getLabel());
                    newLock.setLockDate(new Date());
                    // The list may still be null before the first lock; it is created on demand
                    // here.
                    if (lockStatusFromWebapp == null) {
                        lockStatusFromWebapp = new ArrayList<ILockBean>();
                    }
                    // putLock skips the add when the item already has a bean, so relocking an item
                    // adds no duplicate entry.
                    putLock(lockStatusFromWebapp, newLock);
                } catch (JSONException e) {
                    throw new PersistenceException(e);
                }
            }

            if (getStatus(item) == ERepositoryStatus.LOCK_BY_USER) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Adds newLock only when no bean in the list has the same item id. count reaches length only
     * if the loop ends without a match. For example, with ids [a, b] and new id b, the loop breaks
     * at index 1 with count 1, so nothing is added. An empty list gives count 0 equal to length 0,
     * so the bean is added. Every stored item id must be non-null, since equals is called on it.
     */
    private void putLock(List<ILockBean> lockStatusFromWebapp, ILockBean newLock) throws JSONException {
        int count = 0;
        int length = lockStatusFromWebapp.size();
        for (int i = 0; i < length; i++) {
            ILockBean jo = lockStatusFromWebapp.get(i);
            if (jo.getItemId().equals(newLock.getItemId())) {
                break;
            }
            count++;
        }
        if (count == length) {
            lockStatusFromWebapp.add(newLock);
        }
    }

    /**
     * Unlocks only in local mode with editing allowed, when canUnlock holds and the item is locked
     * by this user; then it returns true, otherwise false. The bean is removed from the list
     * first. If the project's commit mode is set and not 0, an empty work unit carrying the unlock
     * message runs through executeRepositoryWorkUnit so the unlock reaches the commit view. Any
     * persistence error from that unit is rethrown.
     */
    public boolean unlock(Item item) throws PersistenceException {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        if (gitHandler.getMode() == RemoteHandler.LOCAL_MODE) {
            if (getRepositoryContext().isEditableAsReadOnly()) {
                return false;
            }
            if (canUnlock(item) && getStatus(item) == ERepositoryStatus.LOCK_BY_USER) {
                removeLockFromList(item.getProperty().getId());
                ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(getRepositoryContext().getProject().getEmfProject().getUrl());

                if (projectUrl.getSettings() != null && projectUrl.getSettings().getCommitMode().intValue() != 0) {
                    String log = messageHelper.getUnlockMsg(item);

                    RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>(log) {

                        protected void run() throws PersistenceException {
                            //Do nothing. Just use the work unit for unlock porpose in commit view
                        }
                    };

                    // The empty unit skips both resource unloading and the update before running,
                    // since executeRepositoryWorkUnit checks exactly these flags.
                    repositoryWorkUnit.setAvoidUnloadResources(true);
                    repositoryWorkUnit.setAvoidUpdate(true);
                    repositoryWorkUnit.setFilesModifiedOutsideOfRWU(true);
                    executeRepositoryWorkUnit(repositoryWorkUnit);
                    repositoryWorkUnit.throwPersistenceExceptionIfAny();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Runs a work unit inside a Git transaction. A background-capable unit that arrives while
     * another Git operation is in progress, with no merge running, must wait. On the UI thread,
     * while a wait is already open, it is refused with a dialog and a RuntimeException; otherwise
     * it may show a progress dialog and then waits in waitForRun. The outermost unit may unload
     * resources and update. Every unit then increments the access count, begins the transaction
     * and runs the base logic. In finally, the transaction ends and commitChangesInBackground
     * runs.
     */
    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit) {
        final boolean debugGitAccess = CommonsPlugin.isDebugMode();
        boolean forceExecute = false;
        try {
            // During a merge, forceExecute skips the whole wait block below; a failing lookup of
            // the merge service leaves it false.
            forceExecute = getGitMergeUIService().isMerging();
        } catch (Exception e2) {
            ExceptionHandler.process(e2);
        }

        // Background means UI up, logon complete and the unit not forced into a transaction, so
        // forced units and headless runs never wait here.
        boolean isBackground = !CommonsPlugin.isHeadless() && CommonsPlugin.isWorkbenchCreated()
                && ProxyRepositoryFactory.getInstance().isFullLogonFinished() && !workUnit.isForceTransaction();

        if (isBackground && hasOperationInProgress() && !forceExecute) {
            // take care of the thread
            boolean isInUIThread = !CommonsPlugin.isHeadless() && Display.getCurrent() != null;
            // The forbid flag is set while this UI thread is already pumping events inside a wait,
            // by waitForRun or the dialog below; a nested wait from that event loop is refused.
            if (isInUIThread && isForbidUIThreadRWUCall()) {
                String runningWork = "";
                RepositoryWorkUnit rwu = getWorkUnitInProgress();
                if (rwu != null) {
                    runningWork = rwu.getName();
                } else {
                    runningWork = Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.cannotRun.unknown");
                }
                String info = Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.cannotRun", workUnit.getName(),
                        runningWork);
                if (!CommonsPlugin.isHeadless()) {
                    try {
                        service.openMessageDialog(1,
                                Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.cannotRun.dialog.title"),
                                info);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
                // Thrown after the dialog as well, so the refused unit never runs and the caller
                // sees the reason.
                throw new RuntimeException(info);
            }

            if (debugGitAccess) {
                System.out.println("## other GIT operation detected, wait for full end of this one");
            }

            if (debugGitAccess) {
                System.out.println(
                        "## begin (hasOperationInProgress=" + hasOperationInProgress() + " / hasNoSvnAccess=" + hasNoRemoteAccess()
                                + ")");
            }

            final Display display = DisplayUtils.getDisplay();
            // The dialog pumps UI events until the other operation ends; the forbid flag is held
            // meanwhile, so units started from that event loop hit the refusal above.
            if (gitCommitStrategy.isNeedCommitWizard()) {
                ProgressDialog progressMonitorDialog = new ProgressDialog(DisplayUtils.getDefaultShell(), 0) {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        while (hasOperationInProgress()) {
                            if (!display.readAndDispatch()) {
                                display.sleep();
                            }
                        }
                        if (debugGitAccess) {
                            System.out.println("## end");
                        }
                    }
                };
                try {
                    if (isInUIThread) {
                        // set the flag
                        setForbidUIThreadRWUCall(true);
                    }
                    progressMonitorDialog.executeProcess(true);
                } catch (InvocationTargetException e) {
                    ExceptionHandler.process(e);
                } catch (InterruptedException e) {
                    ExceptionHandler.process(e);
                } finally {
                    if (isInUIThread) {
                        // remove the flag
                        setForbidUIThreadRWUCall(false);
                    }
                }
            }

            // Runs after the dialog too; if the other operation already ended, the job's loop
            // exits at once and this returns quickly.
            waitForRun(workUnit, display);

            if (debugGitAccess) {
                System.out.println("## other GIT operation finished (hasOperationInProgress=" + hasOperationInProgress()
                        + " / hasNoRemoteAccess=" + hasNoRemoteAccess() + ")");
            }

        }

        boolean main = false;

        // A unit without a project runs against the context's current project, which the update
        // and commit steps then use.
        if (workUnit.getProject() == null) {
            workUnit.setProject(getRepositoryContext().getProject());
        }

        // No remote access yet marks the outermost unit. Nested units skip the update and keep
        // main false, so only the outermost or a forced unit reaches the commit stage.
        if (hasNoRemoteAccess()) {
            // The access count and in-progress flag are reset before this outermost unit starts,
            // so stale values from a failed run do not block it.
            setRemoteAccess(0);
            setOperationInProgress(false);

            if (debugGitAccess && ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                System.out.println("=== Start Transaction");
            }
            main = true;
            try {
                // The update is skipped when the unit asks for it, before full logon, when neither
                // headless nor workbench is up, or when offline.
                if (!workUnit.isAvoidUpdate() && ProxyRepositoryFactory.getInstance().isFullLogonFinished()
                        && (CommonsPlugin.isHeadless() || CommonsPlugin.isWorkbenchCreated())
                        && !getRepositoryContext().isOffline()) {
                    if (!workUnit.isAvoidUnloadResources()) {
                        if (debugGitAccess) {
                            Timer.getTimer("unloadUnlockedResources").start(); //$NON-NLS-1$
                        }

                        unloadUnlockedResources();

                        if (debugGitAccess) {
                            Timer.getTimer("unloadUnlockedResources").stop(); //$NON-NLS-1$
                            PrintWriter pw = new PrintWriter(System.out);
                            Timer.getTimer("unloadUnlockedResources").print(pw); //$NON-NLS-1$
                            pw.flush();
                        }
                    }

                    // Main and referenced projects are updated before the unit runs, under the
                    // conditions checked in handleGITUpdate.
                    handleGITUpdate(workUnit.getProject(), workUnit);
                }
            } catch (Exception e) {
                // Unload or update failures are reported but do not stop the unit from running.
                ExceptionHandler.process(e);
            }

            // Push and pull success if execute the refresh above, so put the git head message to transaction log.
            String log = GitMessageHelper.INSTANCE.getHeadMsg();
            // The head message is logged even when the update failed or was skipped, since the
            // exception above is swallowed.
            transaction.addLog(log);
            // Kept so commitChangesInBackground can name the starting point's class in the default
            // comment.
            lockStrategy.setStartingPoint(workUnit.getStartingPoint());
        }

        if (debugGitAccess) {
            System.out.println("gitAccess= / unit=" + workUnit.getName());
        }
        // Paired with removeRemoteAccess in commitChangesInBackground's finally; the count is how
        // nested units are told apart from the outermost one.
        addRemoteAccess();
        transaction.begin(workUnit.getName());

        // Strategy actions are installed before the base logic runs the unit.
        gitCommitStrategy.installActions();

        long startingTime = System.currentTimeMillis();
        try {
            super.executeRepositoryWorkUnit(workUnit);
        } finally {

            // The transaction ends and the commit stage runs even if the unit threw. Commit errors
            // are reported, not rethrown, so the unit's own exception is the one that propagates.
            transaction.end();
            try {
                commitChangesInBackground(workUnit, main, debugGitAccess, startingTime);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

    }

    /**
     * Blocks until hasOperationInProgress turns false, polling every 200 ms in a non-user job. On
     * the UI thread the job is shown in a progress dialog and the event loop keeps running, with
     * the forbid flag set so nested waits are refused; other threads sleep 10 ms between checks. A
     * cancel in the dialog ends the job with an InterruptedException, which is stored and rethrown
     * here wrapped in RuntimeException.
     */
    private void waitForRun(final RepositoryWorkUnit workUnit, Display display) {

        boolean mainThread = display.getThread() == Thread.currentThread();

        // A one-element array lets the job hand its exception back to the waiting thread.
        final Exception[] waitForRunException = new Exception[1];
        String jobDescription = null;
        String workUnitName = workUnit.getName();
        if (workUnitName == null) {
            workUnitName = "";
        }
        // A separator is added after the unit name: "> " if it already holds a colon, ": "
        // otherwise. For example, "Save" becomes "Save: " and "Job:Save" becomes "Job:Save> ". A
        // null name becomes ": ".
        if (workUnitName.contains(":")) {
            workUnitName += "> ";
        } else {
            workUnitName += ": ";
        }
        final String prefix = workUnitName;
        jobDescription = prefix + Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.waitForRunJob.busy");
        Job waitForRunJob = new Job(jobDescription) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    while (hasOperationInProgress()) {
                        if (monitor.isCanceled()) {
                            throw new InterruptedException("\n\n" + prefix
                                    + Messages.getString("GitRepositoryFactory.executeRepositoryWorkUnit.waitForRunJob.userCancel")); //$NON-NLS-1$
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    waitForRunException[0] = e;
                }
                // OK is returned even on cancel or error; the stored exception is what reports the
                // failure to the caller.
                return Status.OK_STATUS;
            }
        };

        // With a null rule the job takes no scheduling rule, so it never conflicts with jobs
        // holding Git rules while it waits for them.
        waitForRunJob.setRule(null);
        waitForRunJob.setPriority(Job.INTERACTIVE);
        waitForRunJob.setUser(false);
        waitForRunJob.schedule();

        Shell shell = null;
        if (mainThread) {
            // tell the method executeRepositoryWorkUnit that we are running the JobproguessProgressDialog
            setForbidUIThreadRWUCall(true);
            shell = DisplayUtils.getDefaultShell(false);
            PlatformUI.getWorkbench().getProgressService().showInDialog(shell, waitForRunJob);
        }

        // getResult stays null until the job has finished, whether by success, error or cancel.
        while (waitForRunJob.getResult() == null) {
            try {
                if (mainThread) {
                    // if we are in the main thread, ...
                    boolean moreWorkTodo = display.readAndDispatch();
                    if (moreWorkTodo) {
                        continue;
                    } else {
                        // ... we have to manually go into a sleep ...
                        display.sleep();
                    }
                } else {
                    // otherwise, we can do a normal sleep
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
            }
        }
        // success|fail|cancel : try to get real result
        if (mainThread) {
            // now the thread is free again
            setForbidUIThreadRWUCall(false);
        }
        if (waitForRunException[0] != null) {
            throw new RuntimeException(waitForRunException[0]);
        }
    }

    /**
     * Updates main and referenced projects only when the handler exists, is in normal mode, has no
     * unmerged paths and no merge runs. The project listener is removed before the update and
     * added back after it. The update runs as one workspace operation under the project's Git
     * scheduling rule with AVOID_UPDATE, so resource events are batched. Its finally always
     * reloads the project context, refreshes the history view and, when forced, refreshes
     * resources.
     */
    private void handleGITUpdate(final Project project, final RepositoryWorkUnit workUnit) throws Exception {
        // Update to the revision or the head.
        final GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        boolean isMerging = isMerging();
        boolean canUpdate = gitHandler != null && gitHandler.getMode() == RemoteHandler.NORMAL_MODE && !gitHandler.hasUnmergedPath
                && !isMerging;

        if (!canUpdate) {
            return;
        }
        IProject eclipseProject = getEclipseProject(project);
        removeProjectListener(eclipseProject);

        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) {
                try {
                    updateMainAndRefProjects(workUnit);
                } catch (Exception e) {
                    // Try to catch and deal with the exception.
                    ExceptionHandler.process(e);
                } finally {
                    try {
                        // Reloaded in finally, so the context matches the files on disk even after
                        // a failed update.
                        loadProjectAndSetContext(project, ResourceUtils.getProject(project), true);
                        IGITUIContentService service = gitHandler.getGitUIContentService();
                        if (service != null) {
                            service.refreshHistoryView();
                        }
                        // for update resource
                        if (GitHandler.isForceRefreshResources()) {
                            IProject eclipseProject = getEclipseProject(project);
                            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                        }
                    } catch (Exception e1) {
                        ExceptionHandler.process(e1);
                    }
                }
            }
        };

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(project);
        workspace.run(op, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());

        addProjectListener(getEclipseProject(project));
    }

    private void refreshEclipseProject(final IProject eclipseProject) throws PersistenceException {
        try {
            eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Refreshes the current project's resources on a new thread, so the push job calling it does
     * not wait. The refresh runs under the default Git scheduling rule, and errors are only
     * reported.
     */
    @SuppressWarnings("deprecation")
    private void refreshCurProject() throws Exception {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

                        @Override
                        public void run(IProgressMonitor monitor) {
                            try {
                                Project curProj = ProjectManager.getInstance().getCurrentProject();
                                if (curProj != null) {
                                    IProject eProj = getEclipseProject(curProj);
                                    if (eProj != null) {
                                        eProj.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                                    }
                                }
                            } catch (CoreException e) {
                                ExceptionHandler.process(e);
                            }
                        }

                    }, GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(), IWorkspace.AVOID_UPDATE,
                            new NullProgressMonitor());
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }

        }).start();
    }

    /**
     * Pulls, then pushes the current branch, in a single handler call. When the combined result
     * carries a merge result, the pull result is rebuilt around it, so listeners get the merge
     * that was actually done. The pulled event fires whenever a pull result exists; the push
     * results are returned and may be null.
     */
    private Iterable<PushResult> doPushOperation(Project project, IProgressMonitor monitor) throws Exception, IOException {
        GitHandler gh = GitHandlerFactory.getHandler(project);
        String branch = gh.getCurrentBranchName();
        PullPushResult pullPushResult = gh.pullAndPush(project, branch, monitor);
        PullResult pullResult = null;
        Iterable<PushResult> pushResults = null;
        if (pullPushResult != null) {
            pullResult = pullPushResult.getPullResult();
            pushResults = pullPushResult.getPushResults();
            // replace the pull result
            MultipleMergeResult mergeResults = pullPushResult.getMultipleMergeResult();
            if (mergeResults != null) {
                MergeResult mergeResult = mergeResults.getMergeResult();
                if (mergeResult != null) {
                    pullResult = new PullResult(pullResult.getFetchResult(), pullResult.getFetchedFrom(), mergeResult);
                }
            }
        }
        if (pullResult != null) {
            firePulledEvent(gh, pullResult);
        }

        return pushResults;
    }

    /**
     * Final stage of a work unit, run only for the outermost unit or a forced-transaction unit. It
     * first sets the default comment. Read-only mode then does nothing, and manual mode only
     * schedules an index refresh. Otherwise it computes the files to commit, may show the commit
     * wizard, and commits and pushes, or only pushes pending commits when nothing is modified.
     * Unmerged conflicts are then resolved on a new thread. The finally always removes the remote
     * access taken in executeRepositoryWorkUnit.
     */
    @SuppressWarnings("deprecation")
    private void commitChangesInBackground(final RepositoryWorkUnit workUnit, boolean main, final boolean debugSvnAccess,
            final long startingTime) throws Exception {
        // Forced-transaction units count as main thread, which also makes push wait for its job to
        // finish.
        final boolean mainThread = workUnit.isForceTransaction();
        final boolean debugGitAccess = CommonsPlugin.isDebugMode();

        final boolean logonFinished = ProxyRepositoryFactory.getInstance().isFullLogonFinished()
                && (CommonsPlugin.isHeadless() || CommonsPlugin.isWorkbenchCreated());
        try {
            if (main || mainThread) {
                Project project = workUnit.getProject();

                final GitHandler gh = GitHandlerFactory.getHandler(project);
                // The default comment is "[auto comment]" or "[auto comment] from: " plus the
                // starting point's class name; non-empty transaction logs replace either.
                if (lockStrategy.getStartingPoint() == null) {
                    gitCommitStrategy.setDefaultComment("[auto comment]");
                } else {
                    gitCommitStrategy.setDefaultComment(
                            "[auto comment] from: " + lockStrategy.getStartingPoint().getClass().getName());
                }
                if (transaction.getLogs() != null && !"".equals(transaction.getLogs())) {
                    gitCommitStrategy.setDefaultComment(transaction.getLogs());
                }
                // Reset here so the next unit starts with no starting point and an empty log.
                lockStrategy.setStartingPoint(null);
                transaction.clearLogs();
                if (gh == null || gh.getMode() == RemoteHandler.READONLY_MODE) {
                    // not allowed to remove files
                } else if (gitCommitStrategy.useManualCommit()) {
                    // without commit
                    if (getRemoteAccess() <= 1 && logonFinished) {
                        // getRemoteAccess still includes this unit's own increment, so a value of
                        // at most 1 means no enclosing unit is open and only one refresh is
                        // scheduled.
                        Job indexDiffJob = new Job("Waiting to refresh git status") {

                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                try {
                                    // 1. wait for codes job end
                                    Job codesJob = RoutinesUtil.getSyncCodesjob();
                                    if (codesJob != null) {
                                        long startTime = System.currentTimeMillis();
                                        // Waits up to the property's value, 600000 ms by default;
                                        // a value that is not a number throws
                                        // NumberFormatException, which the catch below reports.
                                        long timeout = Long.valueOf(System.getProperty(CODES_JOB_TIMEOUT, "600000"));
                                        while (true) {
                                            // Stops on cancel or once the codes job has a result,
                                            // which means it finished; otherwise it checks every
                                            // 100 ms until the timeout.
                                            if (monitor.isCanceled() || codesJob.getResult() != null) {
                                                break;
                                            }
                                            Thread.sleep(100);
                                            if (System.currentTimeMillis() - startTime >= timeout) {
                                                throw new Exception("time out for waiting to refresh git status");
                                            }
                                        }
                                    }
                                    // 2. do refresh
                                    gh.scheduleIndexDiffJob();
                                } catch (Exception e) {
                                    ExceptionHandler.process(e);
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        indexDiffJob.schedule();
                    }
                } else {
                    final Set<String> specifiedCommitFiles = workUnit.getSpecifiedCommitFiles();
                    // An empty specified set means commit nothing, while null means no restriction
                    // on the computed files.
                    boolean noCommitFile = specifiedCommitFiles != null && specifiedCommitFiles.isEmpty();
                    if (noCommitFile) {
                        // propress to end.
                    } else if (gh.haveModifiedFiles(project)) {
                        IProject eclipseProject = getEclipseProject(project);

                        gitCommitHandler.setEclipseProject(eclipseProject);

                        // The helper groups the project's files, and the strategy turns the groups
                        // into the candidate set for this unit.
                        FileGroupHolder fileGroupHolder = gitCommitHandler.computeFileGroups(gitCommitStrategy);
                        FileGroupCommitHolder fileGroupCommitHolder = gitCommitStrategy.createFileGroupHolder(fileGroupHolder,
                                workUnit);
                        Collection<String> calculatedFilesToCommit = gitCommitStrategy.getFilesToCommit(fileGroupCommitHolder);
                        Collection<String> finalFilesToCommit = new HashSet<String>(calculatedFilesToCommit);
                        // With a specified set, the result is the intersection. For example,
                        // specified {a, b} and computed {b, c} give {b}.
                        if (specifiedCommitFiles != null) {
                            // resource save to commit together (in workunit: Project do main)
                            Set<String> specifiedCommitFilesCopy = new HashSet<String>(specifiedCommitFiles);
                            specifiedCommitFilesCopy.retainAll(finalFilesToCommit);// check that they really has to be commit
                            // then do finalFilesToCommit with intersection
                            finalFilesToCommit.clear();
                            finalFilesToCommit.addAll(specifiedCommitFilesCopy);
                        }

                        if (!finalFilesToCommit.isEmpty()) {
                            if (gitCommitStrategy.isNeedCommitWizard()) {
                                if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                                    // skip the commit wizard when only talend.project is to be committed
                                    if (!(finalFilesToCommit.size() == 1
                                            && finalFilesToCommit.iterator().next().endsWith("talend.project"))) {
                                        // A lone path ending in talend.project skips the wizard
                                        // but is still committed below.
                                        final Exception[] ex = new Exception[1];
                                        // The wizard runs on the UI thread via syncExec; its
                                        // exception is captured and rethrown here, so a failing
                                        // wizard skips the commit and lands in the outer catch.
                                        Display.getDefault().syncExec(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    gitCommitStrategy.launchCommitWizard(gh, finalFilesToCommit);
                                                } catch (Exception e) {
                                                    ex[0] = e;
                                                }
                                            }
                                        });
                                        // hack to handle the exception
                                        if (ex[0] != null) {
                                            throw ex[0];
                                        }
                                    }
                                    try {
                                        // The in-progress flag makes later units wait until the
                                        // push or packageCommitPush clears it; on a failure here
                                        // it is cleared at once.
                                        setOperationInProgress(true, workUnit);
                                        packageCommitPush(workUnit, debugGitAccess, mainThread, logonFinished, project, gh,
                                                finalFilesToCommit, null);
                                    } catch (Exception e) {
                                        setOperationInProgress(false);
                                        ExceptionHandler.process(e);
                                    }
                                } else {
                                    // Before full logon nothing is committed; the comment goes
                                    // back into the transaction log and is picked up by a later
                                    // unit.
                                    transaction.addLog(gitCommitStrategy.getDefaultComment());
                                }
                            } else {
                                setOperationInProgress(true, workUnit);
                                packageCommitPush(workUnit, debugGitAccess, mainThread, logonFinished, project, gh,
                                        finalFilesToCommit, null);
                            }
                        } else {
                            // no need to commit
                        }
                    } else {
                        // With no modified files, earlier local commits are still pushed when
                        // logon is done, nothing is unmerged and the mode is normal.
                        if (logonFinished && !gh.hasUnmergedPath && gh.getMode() == RemoteHandler.NORMAL_MODE
                                && gh.havePendingCommits()) {
                            push(workUnit, mainThread, debugGitAccess, Collections.EMPTY_LIST, null);
                        }
                    }
                }
                // resolve the unmerged paths
                if (!CommonsPlugin.isHeadless() && logonFinished
                        && GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
                    // Resolution runs on its own thread, so this method returns without waiting
                    // for it.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            resolveAllUnmergedConflicts();
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // Any failure clears the in-progress flag, so waiting units do not loop forever in
            // waitForRun.
            setOperationInProgress(false);
            ExceptionHandler.process(e);
        } finally {
            removeRemoteAccess();
        }
    }

    /**
     * The refresh happens only when a content service is available.
     */
    private void refresh() {
        IGitContentService gitContentService = getGitContentService();
        if (gitContentService != null) {
            gitContentService.refresh();
        }
    }

    /**
     * For each handler, starts conflict resolution when its last pull failed with conflicts,
     * unmerged paths remain and no merge is already running. A merge reset or cancel moves on to
     * the next handler; other errors are reported and the loop goes on.
     */
    private void resolveAllUnmergedConflicts() {
        if (!GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            return;
        }
        // check if the "pull" is successful
        for (GitHandler gitHandler : GitHandlerFactory.getHandlers()) {
            PullResult result = gitHandler.getResult();
            try {
                if (result != null && !result.isSuccessful() && !result.getMergeResult().getConflicts().isEmpty()
                        && gitHandler.hasUnmergedPath && !gitHandler.isMerging()) {
                    gitHandler.resolveConflicts(result);
                }
            } catch (Exception e) {
                if (e instanceof MergeResetException || e instanceof MergeCancelException) {
                    continue;
                }
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Commits the files and, when a new commit was made, pushes. Both run inside one workspace
     * operation under the project's Git scheduling rule. In local or offline mode the context is
     * reloaded right after the commit; in normal mode it is reloaded after the push. When no push
     * follows, the in-progress flag is cleared here. Errors inside are reported rather than
     * thrown.
     */
    private void packageCommitPush(final RepositoryWorkUnit workUnit, final boolean debugGitAccess, final boolean mainThread,
            final boolean logonFinished, final Project project, final GitHandler gh, final Collection<String> filesToCommit,
            final Callable<Void> onPushFinished) throws Exception, PersistenceException {

        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) {
                try {
                    boolean needPush = commit(debugGitAccess, gh, filesToCommit);

                    if (gh.getMode() == RemoteHandler.LOCAL_MODE || gh.getMode() == RemoteHandler.OFFLINE_MODE) {
                        // Local and offline commits never push, so the context is reloaded here
                        // instead of after a push.
                        loadProjectAndSetContext(project, getEclipseProject(project), project.isMainProject());
                    }

                    // refesh the git history view
                    service.refreshHistoryView();
                    // A push needs full logon, a new commit and normal mode; otherwise the commit
                    // stays local until a later push.
                    if (logonFinished && needPush && gh.getMode() == RemoteHandler.NORMAL_MODE) {
                        push(workUnit, mainThread, debugGitAccess, filesToCommit, onPushFinished);
                        // refresh emf settings after push
                        loadProjectAndSetContext(project, getEclipseProject(project), project.isMainProject());
                        workUnit.setProject(project);
                    } else {
                        setOperationInProgress(false);
                    }

                    if (logonFinished) {
                        service.refreshRepositoryViewContentDescription();
                    }

                    if (!CommonsPlugin.isHeadless() && ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                        ProjectRepositoryNode.getInstance().cleanup();
                    }

                    if (GitHandler.isForceRefreshResources()) {
                        IProject eclipseProject = GitRepositoryFactory.this.getEclipseProject(project);
                        eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                    }

                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        };

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(project);
        workspace.run(op, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
    }

    /**
     * Returns at once during a merge. Otherwise it schedules a non-user job that pulls and pushes
     * and refreshes the project on a separate thread. For each push result with a ref update that
     * is neither OK nor UP_TO_DATE, it opens the push-failed dialog, and it then notifies item
     * statuses. The job's finally always clears the in-progress flag and calls onPushFinished. The
     * caller waits for the job only for forced-transaction units or headless runs.
     */
    private void push(final RepositoryWorkUnit workUnit, boolean mainThread, final boolean debugGitAccess,
            final Collection<String> filesToCommit, final Callable<Void> onPushFinished) throws InterruptedException {
        if (isMerging()) {
            return;
        }

        Job job = new Job("Commit files") {

            @SuppressWarnings("deprecation")
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IStatus result = Status.OK_STATUS;
                try {
                    if (debugGitAccess) {
                        Timer.getTimer("push").start(); //$NON-NLS-1$
                    }
                    Iterable<PushResult> pushResults = doPushOperation(workUnit.getProject(), monitor);
                    refreshCurProject();

                    if (debugGitAccess) {
                        Timer.getTimer("push").stop(); //$NON-NLS-1$
                        PrintWriter pw = new PrintWriter(System.out);
                        Timer.getTimer("push").print(pw); //$NON-NLS-1$
                        pw.flush();
                    }

                    if (pushResults != null) {
                        Iterator<PushResult> pushResultIter = pushResults.iterator();
                        if (pushResultIter != null) {
                            StringBuffer updateStatusBuffer = new StringBuffer();
                            StringBuffer errorMessageBuffer = new StringBuffer();
                            boolean needPopup = false;
                            while (pushResultIter.hasNext()) {
                                PushResult pushResult = pushResultIter.next();
                                if (pushResult == null) {
                                    continue;
                                }
                                for (Iterator iterator = pushResult.getRemoteUpdates().iterator(); iterator.hasNext();) {
                                    RemoteRefUpdate rru = (RemoteRefUpdate) iterator.next();
                                    if (rru == null) {
                                        continue;
                                    }
                                    RemoteRefUpdate.Status status = rru.getStatus();
                                    if (status != null && status != RemoteRefUpdate.Status.OK
                                            && status != RemoteRefUpdate.Status.UP_TO_DATE) {
                                        needPopup = true;
                                    }
                                }
                                // needPopup is reset for each push result, so each failing result
                                // gets its own dialog.
                                if (needPopup) {
                                    needPopup = false;
                                    IGitUIProviderService iGitUIProviderService = IGitUIProviderService.get();
                                    if (iGitUIProviderService != null) {
                                        iGitUIProviderService.openPushFailedDialog(pushResult);
                                    }
                                }
                            }
                        }
                    }

                    notifyStatusToRepository(filesToCommit);
                } catch (final Throwable e) {
                    // Any throwable becomes the job's ERROR status rather than escaping the job.
                    result = new Status(IStatus.ERROR, GitActivator.getDefault().getBundle().getSymbolicName(), 1,
                            e.getMessage(), e);
                } finally {
                    setOperationInProgress(false);
                    if (onPushFinished != null) {
                        try {
                            onPushFinished.call();
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
                return result;
            }
        };

        job.setUser(false);
        job.setPriority(Job.INTERACTIVE);
        job.schedule();

        // wait for end if not started with background action
        if (mainThread || CommonsPlugin.isHeadless()) {
            job.join();
        }
    }

    /**
     * @return true when a new commit was created
     */
    private boolean commit(boolean debugGitAccess, GitHandler gh, Collection<String> filesToCommit) throws Exception {
        // A null comment keeps the default comment that commitChangesInBackground already set on
        // the strategy.
        return commit(debugGitAccess, gh, filesToCommit, null);
    }

    /**
     * @return true when a new commit was created
     */
    public boolean commit(boolean debugGitAccess, GitHandler gh, Collection<String> filesToCommit, String defaultComment)
            throws Exception {
        if (debugGitAccess) {
            Timer.getTimer("commit").start(); //$NON-NLS-1$
        }

        Repository repository = gh.getRepository();
        try (RevWalk revWalk = new RevWalk(repository)) {
            revWalk.parseCommit(repository.resolve(Constants.HEAD));
        }
        // A non-empty comment replaces the strategy's default; a null or empty one keeps the
        // current default.
        if (StringUtils.isNotEmpty(defaultComment)) {
            gitCommitStrategy.setDefaultComment(defaultComment);
        }
        // commitLogPattern comes from the base factory; a null new head means nothing was
        // committed, so the caller skips the push.
        RevCommit newHead = gitCommitStrategy.commit(gh, commitLogPattern, filesToCommit, null);

        if (debugGitAccess) {
            Timer.getTimer("commit").stop(); //$NON-NLS-1$
            PrintWriter pw = new PrintWriter(System.out);
            Timer.getTimer("commit").print(pw); //$NON-NLS-1$
            pw.flush();
        }

        if (newHead != null) {
            return true;
        }

        return false;
    }

    private void fireCommitEvent(Project project, Repository repository, RevCommit oldHead, RevCommit head) throws Exception {
        if (head == null || oldHead == null || head == oldHead) {
            return;
        }
        ObjectReader reader = repository.newObjectReader();
        CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
        CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
        oldTreeIter.reset(reader, oldHead.getTree());
        newTreeIter.reset(reader, head.getTree());

        List<DiffEntry> diffs = new Git(repository).diff().setPathFilter(PathFilter.create(project.getTechnicalLabel() + "/")) //$NON-NLS-1$
                .setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
        for (DiffEntry entry : diffs) {
            DiffEntry.ChangeType changeType = entry.getChangeType();
            switch (changeType) {
            case ADD:
                loadProjectAndSetContext(project, getEclipseProject(project), project.isMainProject());
                return;
            case MODIFY:
                loadProjectAndSetContext(project, getEclipseProject(project), project.isMainProject());
                break;
            case DELETE:
                loadProjectAndSetContext(project, getEclipseProject(project), project.isMainProject());
                return;
            default:
                break;
            }
        }
    }

    private User getUser() {
        RepositoryContext repositoryContext = (RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                .getProperty("repositoryContext");
        return repositoryContext.getUser();
    }

    /**
     * Removes the workspace and project listeners and drops all in-memory locks before the base
     * log-off. It then closes the Eclipse projects of the main project and its references and
     * clears every Git handler. The context project is read again after the base call, so closing
     * happens only if it is still set.
     */
    @Override
    public void logOffProject() {
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            if (talendProjectChangeListener != null) {
                workspace.removeResourceChangeListener(talendProjectChangeListener);
            }
            if (getRepositoryContext().getProject() != null) {
                IProject project = ResourceUtils.getProject(getRepositoryContext().getProject());
                removeProjectListener(project);
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        // Locks live only in this list, so they are all dropped at log-off.
        lockStatusFromWebapp = new ArrayList<ILockBean>();

        super.logOffProject();

        if (getRepositoryContext().getProject() != null) {
            Project p = getRepositoryContext().getProject();
            closeEclipseProject(p);
        }
        GitHandlerFactory.clean();
    }

    /**
     * Closes each open project reachable from p; a failure is reported per project, so the rest
     * still close.
     */
    void closeEclipseProject(Project p) {
        List<Project> allProjects = new ArrayList<>();
        getAllProjects(p, allProjects);
        for (Project prj : allProjects) {
            IProject ep = GITUtil.getEclipseProject(prj);
            if (ep != null && ep.exists()) {
                try {
                    ep.close(null);
                    LOGGER.info("close eclipse project: " + ep);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Depth-first collection of p and its referenced projects. A project already in the list,
     * compared by equals, is not visited again. Missing or closed projects are skipped together
     * with their references. For example, main referencing A and B, with A referencing B, yields
     * [main, A, B].
     */
    void getAllProjects(Project p, List<Project> allProjects) {
        if (p == null || allProjects.contains(p)) {
            return;
        }
        IProject ep = GITUtil.getEclipseProject(p);
        if (ep == null || !ep.exists() || !ep.isOpen()) {
            return;
        }
        allProjects.add(p);
        try {
            List<ProjectReference> refs = p.getProjectReferenceList();
            for (ProjectReference pr : refs) {
                getAllProjects(new Project(pr.getReferencedProject()), allProjects);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Appends the handler's mode name and, when unpushed commits exist, a count marker. For
     * example, 3 commits give "   <mode>     -->  * [ 3 ]", while 0 adds nothing after the mode.
     */
    @Override
    public String getNavigatorViewDescription() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        String desc = super.getNavigatorViewDescription();
        int number = getCommitNumber(gitHandler, project);
        String commitNumber = number > 0 ? "     -->  * [ " + number + " ]" : ""; //$NON-NLS-1$
        desc += ("   " + gitHandler.getModeName() + commitNumber); //$NON-NLS-1$
        return desc;
    }

    /**
     * Strips a leading "branches/" and adds "origin/" only in normal mode. For example,
     * "branches/dev" shows as "origin/dev" in normal mode and "dev" otherwise.
     */
    public String handleBranchDisplay(String branch) {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project, false);
        String branchSegment = (branch.startsWith("branches/")) ? branch.substring("branches/".length()) : branch;
        if (gitHandler.getMode() == RemoteHandler.NORMAL_MODE) {
            branch = "origin/" + branchSegment;
        } else {
            branch = branchSegment;
        }
        return branch;
    }

    /**
     * Counts commits on the local branch head that are not reachable from a start point, returning
     * 0 on any error. Counting happens only outside normal mode, and in local mode only when the
     * tracking branch is unset or its ref exists. The start point is the tracking ref when it
     * exists, or the branch creation point in offline mode without a tracking branch. Otherwise
     * the count stays 0.
     */
    private int getCommitNumber(GitHandler gitHandler, Project project) {
        Git git = gitHandler.getGit();
        int count = 0;
        try {
            String branchName = gitHandler.getCurrentBranch(project);
            if (branchName.startsWith("branches/")) {
                // Studio uses "branches/" as namespace of jgit refs,
                // this namespace is not valid in standard Git.
                branchName = branchName.substring("branches/".length());
            }
            BranchConfig branchConfig = new BranchConfig(gitHandler.getRepository().getConfig(), branchName);
            String remoteBranch = branchConfig.getRemoteTrackingBranch();
            // For example, local mode with a tracking branch whose ref is missing is skipped, and
            // offline mode always enters this block.
            if ((remoteBranch == null || gitHandler.getMode() != RemoteHandler.LOCAL_MODE
                    || git.getRepository().findRef(remoteBranch) != null) && (gitHandler.getMode() != RemoteHandler.NORMAL_MODE)) {
                // count the local commits which are not pushed yet
                String currentBranch = Constants.R_HEADS + branchName;
                AnyObjectId until = null;
                AnyObjectId since = null;
                Iterator<RevCommit> iterator = null;
                until = git.getRepository().resolve(currentBranch);
                if ((remoteBranch != null) && (git.getRepository().findRef(remoteBranch) != null)) {
                    since = git.getRepository().resolve(remoteBranch);
                } else if ((remoteBranch == null) && (gitHandler.getMode()==RemoteHandler.OFFLINE_MODE)) {
                    // offline branch without remote: count from the branch creation point
                    since = gitHandler.getNewCreateBranchObjectId(project, branchName);
                }
                if (since == null) {
                    return count;
                }
                // addRange(since, until) walks commits reachable from until but not from since.
                // For example, two local commits on top of the tracking ref give 2.
                iterator = git.log().addRange(since, until).call().iterator();
                while (iterator.hasNext()) {
                    iterator.next();
                    count++;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return count;
    }

    @SuppressWarnings("unused")
    @Deprecated
    private void saveLastLogonMode() throws PersistenceException {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project, false);
        String branch = ProjectManager.getInstance().getMainProjectBranch(project);
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        prefManipulator.setLastLogonMode(ProjectUrlHelper.fromProject(project.getEmfProject()).getLocation(),
                project.getTechnicalLabel(), branch, gitHandler.getMode());
    }

    /**
     * After the base logon, installs the listener that reloads the project context when the
     * current project's talend.project changes. It then runs an empty forced work unit, so the
     * full commit stage runs once, and clears the commit manager cache when that service exists.
     * Finally it syncs the staging view with the commit mode.
     */
    @Override
    public void afterLogon(IProgressMonitor monitor) {
        super.afterLogon(monitor);
        talendProjectChangeListener = new IResourceChangeListener() {

            @Override
            public void resourceChanged(IResourceChangeEvent event) {

                try {
                    // Pre-close and pre-delete events carry no delta, so there is nothing to
                    // visit.
                    IResourceDelta delta = event.getDelta();
                    if (delta == null) {
                        return;
                    }
                    delta.accept(new IResourceDeltaVisitor() {

                        @Override
                        public boolean visit(IResourceDelta delta) throws CoreException {
                            // Only CHANGED deltas are descended; returning false for added or
                            // removed nodes skips their children.
                            if (delta.getKind() == IResourceDelta.CHANGED) {
                                IResource resource = delta.getResource();
                                if (resource != null && "talend.project".equals(resource.getName())) { //$NON-NLS-1$
                                    try {
                                        Project project = ProjectManager.getInstance().getCurrentProject();
                                        if (project == null) {
                                            return false;
                                        }
                                        IProject currentProject = getEclipseProject(project);
                                        if (currentProject == null) {
                                            return false;
                                        }
                                        if (currentProject.equals(resource.getProject())) {
                                            IProject curResource = getEclipseProject(project);
                                            // Loading the project needs write access to the
                                            // workspace tree, which is locked during change
                                            // notification; then the reload is skipped.
                                            if (!curResource.getWorkspace().isTreeLocked()) {
                                                loadProjectAndSetContext(project, curResource, true);
                                            }
                                            return true;
                                        }
                                    } catch (PersistenceException e) {
                                        ExceptionHandler.process(e);
                                    }
                                    return false;
                                }
                                // Other changed resources return true so the walk reaches the
                                // talend.project file inside the project folder.
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }, true);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        };
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        workspace.addResourceChangeListener(talendProjectChangeListener);

        // update status of items
        if (CommonsPlugin.isHeadless() || CommonsPlugin.isWorkbenchCreated()) {
            RepositoryWorkUnit rwu = new RepositoryWorkUnit("") {

                @Override
                protected void run() throws PersistenceException {

                }
            };
            rwu.setAvoidUnloadResources(true);
            rwu.setUnloadResourcesAfterRun(true);
            rwu.setFilesModifiedOutsideOfRWU(true);
            // A forced transaction skips the wait in executeRepositoryWorkUnit and makes any push
            // in the commit stage wait for its job.
            rwu.setForceTransaction(true);
            rwu.setAvoidUpdate(true);
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(rwu);

        }

        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitCommitService.class)) {
            ((IGitCommitService) GlobalServiceRegister.getDefault().getService(IGitCommitService.class))
                    .clearCommitManagerCache();
        }
        checkCommitView(false);
    }

    /**
     * Lazy creation with a double check: an existing listener is returned without locking, and the
     * synchronized block creates it only once.
     */
    private IPropertyChangeListener gitProjectSettingsChangedListener() {
        if (gitProjectSettingsChangedListener != null) {
            return gitProjectSettingsChangedListener;
        }
        synchronized (this) {
            if (gitProjectSettingsChangedListener == null) {
                gitProjectSettingsChangedListener = new IPropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        onGitProjectSettingsChanged(event);
                    }
                };
            }
        }
        return gitProjectSettingsChangedListener;
    }

    /**
     * The event's property and values are ignored; any settings change triggers a commit mode
     * recheck.
     */
    private void onGitProjectSettingsChanged(final PropertyChangeEvent event) {
        checkCommitMode();
    }
}

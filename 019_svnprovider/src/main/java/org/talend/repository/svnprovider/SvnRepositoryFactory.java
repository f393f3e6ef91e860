/*
 * Wraps every repository work unit with Subversion work: it updates the working copy before the
 * unit runs and commits after it, using a commit strategy picked from the project's commit-mode
 * setting, and it can switch to offline mode and back. executeRepositoryWorkUnit is the hub. It
 * first waits for any running background commit. The outermost unit, found by an empty
 * remote-access counter, refreshes locks and runs an update. The unit then runs inside a
 * transaction, and its changes are committed either on the calling thread or in a scheduled Job.
 * State shared across these steps includes the inherited remote-access counter, the
 * operation-in-progress flag, the transaction logs and statusArray, which is refreshed after
 * commits. afterLogon starts a polling thread that queues projects whose remote revision is newer,
 * and handleSvnUpdate drains that queue when the next outermost unit starts.
 */
package org.talend.repository.svnprovider;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.commons.ui.swt.dialogs.ProgressDialog;
import org.talend.commons.utils.Timer;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.IJobletProviderService;
import org.talend.designer.core.DesignerPlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.URIHelper;
import org.talend.repository.remoteprovider.IConnectionStatusChangable;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.CommitStatus;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.commits.SvnCommitStatus;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.ScheduleKind;
import org.tigris.subversion.javahl.Status;
import org.tigris.subversion.javahl.StatusKind;

/**
 * Subversion-backed repository factory. offline and relogonAfterOffline switch the connection
 * state and keep the earlier handler mode in modeBeforeKicked between the two calls.
 */
public class SvnRepositoryFactory extends SvnBaseRepositoryFactory implements IConnectionStatusChangable {

    private static Logger log = Logger.getLogger(SvnRepositoryFactory.class);

    /**
     * Set to true only during the temporary first step of a case-only rename in renameFolder.
     * While it is true, executeRepositoryWorkUnit treats every unit as non-background, so that
     * step's commit runs synchronously before the second step begins.
     */
    private boolean forceAccess;

    public static final String TALEND_LIBRARY_PATH = "talend.library.path";//$NON-NLS-1$

    /**
     * Name of a system property. When it holds "true" (Boolean.valueOf ignores case), every work
     * unit commits on the calling thread instead of in a background Job.
     */
    public static final String COMMIT_MAIN_THREAD = "commit_main_thread";

    /**
     * Handler mode saved by offline(). A null value means no offline switch is pending, so
     * relogonAfterOffline returns false and changes nothing.
     */
    private Integer modeBeforeKicked = null;

    public SvnRepositoryFactory() {
        // The inherited message helper builds the log texts, such as the head message and the
        // rename message used below.
        messageHelper = SvnMessageHelper.INSTANCE;
    }

    @Override
    protected void computeStrategies(IProject eclipseProject, Project project) throws PersistenceException {
        // The base class prepares svnHandler and the other inherited helpers first. The commit
        // helper below is built from that handler.
        super.computeStrategies(eclipseProject, project);
        svnCommitHelper = new SvnCommitHelper(svnHandler, eclipseProject);
        // The automatic strategy is the default. It stays in place when running headless, when the
        // project URL has no settings, or when the commit mode is not 0, 1 or 2.
        svnCommitStrategy = new SvnCommitAutomaticStrategy(this, eclipseProject);
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project.getEmfProject());
        if (!CommonsPlugin.isHeadless() && (projectUrl.getSettings() != null)) {
            switch (projectUrl.getSettings().getCommitMode()) {
            case 0: // automatic
                svnCommitStrategy = new SvnCommitAutomaticStrategy(this, eclipseProject);
                break;
            case 1: // semi-automatic
                svnCommitStrategy = new SvnCommitSemiStrategy(this, eclipseProject);
                break;
            case 2: // manual
                svnCommitStrategy = new SvnCommitManualStrategy(this, eclipseProject);
                break;
            default:
                // unknown!!
            }
        }
        // This runs after the switch, so whichever strategy ends up chosen, including a
        // replacement, receives the commit helper.
        svnCommitStrategy.setCommitHelper(svnCommitHelper);
    }

    @Override
    protected void revert(Status[] statusArray) throws PersistenceException {
        // Splits the statuses into file groups and reverts the main group before the other groups.
        // Each group decides on its own whether it is reverted.
        FileGroupHolder fileGroupHolder = svnCommitHelper.computeFileGroups(statusArray);
        if (fileGroupHolder.mainGroup != null) {
            revert(fileGroupHolder.mainGroup);
        }
        for (CommitFileGroup svnFileGroup : fileGroupHolder.groups) {
            revert(svnFileGroup);
        }
    }

    /**
     * A group is reverted all at once or not at all. When logged on, it is marked conflicted if
     * any SVN status in it has a repository last-commit revision that differs from its last
     * changed revision, while its text status is not normal and SvnHandler does not report it as
     * locally modified. When not logged on, every group is treated as conflicted and reverted.
     */
    private void revert(CommitFileGroup fileGroup) throws PersistenceException {
        List<CommitStatus> arrayList = new ArrayList<CommitStatus>();
        if (fileGroup.mainCommitStatus != null) {
            arrayList.add(fileGroup.mainCommitStatus);
        }
        arrayList.addAll(fileGroup.associatedCommitStatus);
        boolean conflicted = false;
        if (isLoggedOnProject()) {
            for (CommitStatus statusWrapper : arrayList) {
                if (statusWrapper instanceof SvnCommitStatus) {
                    SvnCommitStatus commitStatus = (SvnCommitStatus) statusWrapper;
                    Status svnStatus = commitStatus.svnStatus;
                    if (!(svnStatus.getReposLastCmtRevisionNumber() == svnStatus.getLastChangedRevisionNumber()
                            || svnStatus.getTextStatus() == StatusKind.normal || SvnHandler.isLocallyModified(svnStatus))) {
                        conflicted = true;
                    }
                }
            }
        } else {
            conflicted = true;
        }
        if (conflicted) {
            for (CommitStatus statusWrapper : arrayList) {
                if (statusWrapper instanceof SvnCommitStatus) {
                    SvnCommitStatus commitStatus = (SvnCommitStatus) statusWrapper;
                    Status svnStatus = commitStatus.svnStatus;
                    IPath path = new Path(statusWrapper.getPath());
                    File file = new File(path.toOSString());
                    // Only versioned entries are reverted. Unversioned files in the group are left
                    // untouched.
                    if (svnStatus.isManaged()) {
                        try {
                            // A failed revert is logged, and the loop goes on with the rest of the
                            // group instead of stopping.
                            svnHandler.revert(statusWrapper.getPath());
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                        // An SVN revert of an added entry only removes its scheduling and leaves
                        // the file on disk, so added files and folders are deleted here to really
                        // undo them.
                        if (svnStatus.isAdded() && file.exists()) {
                            if (file.isDirectory()) {
                                FilesUtils.removeFolder(file, true);
                            } else {
                                FilesUtils.removeFile(file);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scheduling rule for background commit Jobs. It conflicts with itself and with every
     * IResource, so commit Jobs run one at a time and never alongside a job that holds any
     * workspace resource rule. contains also accepts every resource, so a commit Job can take
     * resource rules nested inside this one. A null rule neither conflicts nor is contained.
     */
    private ISchedulingRule svnRule = new ISchedulingRule() {

        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == null) {
                return false;
            }
            if (rule == this) { // we conflict with ourselves
                return true;
            }
            if (rule instanceof IResource) { // we conflict with all resources
                return true;
            }

            return false;
        }

        public boolean contains(ISchedulingRule rule) {
            if (rule == null) {
                return false;
            }
            if (rule == this) { // we contain ourselves
                return true;
            }
            if (rule instanceof IResource) { // we contain all resources
                return true;
            }

            return false;
        }
    };

    /**
     * Registered for POST_CHANGE only while an outermost background unit runs. Its flag tells
     * commitChangesInBackground whether the workspace changed and a commit is needed at all.
     */
    private ResourceModifiedListener checkModifiedFilesListener = new ResourceModifiedListener();

    /**
     * Stays null until afterLogon starts the polling thread. handleSvnUpdate uses null to choose a
     * full update of the main project over draining the queue.
     */
    private Thread svnThread;

    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit) {

        final boolean debugSvnAccess = CommonsPlugin.isDebugMode();
        boolean main = false;
        // Committing in the background needs a UI workbench, a finished logon and a unit that is
        // not forced. Otherwise the commit runs on the calling thread.
        boolean isBackground = !CommonsPlugin.isHeadless() && CommonsPlugin.isWorkbenchCreated()
                && ProxyRepositoryFactory.getInstance().isFullLogonFinished() && !workUnit.isForceTransaction();

        // Boolean.valueOf(null) is false, so when the property is not set the value computed above
        // stays.
        if (Boolean.valueOf(System.getProperty(COMMIT_MAIN_THREAD))) {
            isBackground = false;
        }

        // A background unit must not start while an earlier background commit is still marked in
        // progress. The flag is set in commitChangesInBackground and cleared by cleanUpAfterCommit
        // or its error paths, so this blocks until that Job ends.
        if (isBackground && hasOperationInProgress()) {
            if (debugSvnAccess) {
                System.out.println("## other SVN operation detected, wait for full end of this one");
            }
            if (debugSvnAccess) {
                System.out.println("## begin (hasOperationInProgress=" + hasOperationInProgress() + " / hasNoRemoteAccess="
                        + hasNoRemoteAccess() + ")");
            }

            // if commit confirm windows is needed, no need to be blocked by the previous commit.
            if (!svnCommitStrategy.isNeedCommitWizard()) {
                // The dialog polls every 10 ms and pumps display events. This lets asyncExec calls
                // queued by the running commit Job go through, so the Job can finish and clear the
                // flag.
                ProgressDialog progressMonitorDialog = new ProgressDialog(DisplayUtils.getDefaultShell(), 0) {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        while (hasOperationInProgress()) {
                            try {
                                Thread.sleep(10);
                                DisplayUtils.getDisplay().readAndDispatch();// flush asyncExecs
                            } catch (InterruptedException e) {
                                // nothing to do
                            }

                        }
                        if (debugSvnAccess) {
                            System.out.println("## end");
                        }
                    }
                };
                try {
                    progressMonitorDialog.executeProcess(true);
                } catch (InvocationTargetException e) {
                    ExceptionHandler.process(e);
                } catch (InterruptedException e) {
                    ExceptionHandler.process(e);
                }
            }

            // The second loop covers the case where the dialog was skipped for a commit wizard.
            // SWT only allows readAndDispatch on the display thread, so events are pumped only
            // when running there.
            boolean mainThread = DisplayUtils.getDisplay().getThread() == Thread.currentThread();

            while (hasOperationInProgress()) {
                try {
                    Thread.sleep(10);
                    if (mainThread) {
                        DisplayUtils.getDisplay().readAndDispatch();// flush asyncExecs
                    }
                } catch (InterruptedException e) {
                    // nothing to do
                }

            }
            if (debugSvnAccess) {
                System.out.println("## other SVN operation finished (hasOperationInProgress=" + hasOperationInProgress()
                        + " / hasNoRemoteAccess=" + hasNoRemoteAccess() + ")");
            }

        }
        // forceAccess is applied after the wait, so a forced unit still waits for an earlier
        // commit but then commits synchronously.
        isBackground = isBackground && !forceAccess;
        // A zero counter means this is the outermost unit. Only it sets main, updates the working
        // copy and later commits. Nested units skip straight to incrementing the counter.
        if (hasNoRemoteAccess()) {
            // The counter and the in-progress flag are reset explicitly, so that state left over
            // from an earlier failed unit cannot block this one.
            setRemoteAccess(0);
            setOperationInProgress(false);
            if (debugSvnAccess) {
                System.out.println("=== Start Transaction");
            }
            main = true;
            IPreferenceStore store = DesignerPlugin.getDefault().getPreferenceStore();
            boolean autoRefreshLocks = store.getBoolean("PerformancePreferencePage.auto_refresh_locks");
            // Locks are refreshed only when the preference is on and the unit does not opt out. A
            // failure is logged and the unit still runs.
            if (!workUnit.isAvoidUpdateLocks() && autoRefreshLocks) {
                try {
                    updateLockStatus();
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                }
            }
            try {
                // The update needs a finished logon, a workbench or headless run, and an online
                // context. The unit can also opt out with isAvoidSvnUpdate.
                if (!workUnit.isAvoidSvnUpdate() && ProxyRepositoryFactory.getInstance().isFullLogonFinished()
                        && (CommonsPlugin.isHeadless() || CommonsPlugin.isWorkbenchCreated())
                        && !getRepositoryContext().isOffline()) {
                    if (!workUnit.isAvoidUnloadResources()) {
                        if (debugSvnAccess) {
                            Timer.getTimer("unloadUnlockedResources").start();//$NON-NLS-1$
                        }
                        unloadUnlockedResources();
                        if (debugSvnAccess) {
                            Timer.getTimer("unloadUnlockedResources").stop();//$NON-NLS-1$
                            PrintWriter pw = new PrintWriter(System.out);
                            Timer.getTimer("unloadUnlockedResources").print(pw);//$NON-NLS-1$
                            pw.flush();
                        }
                    }
                    // Pulls queued or main-project changes into the working copy before the unit
                    // runs, so the unit works on current files.
                    handleSvnUpdate();
                }
            } catch (PersistenceException e2) {
                ExceptionHandler.process(e2);
                // if error in local svn update, do nothing, no idea what to do
            } finally {
                // In a finally block, so the listener is attached even when the update fails. The
                // flag is reset first so that only changes made from here on count.
                // commitChangesInBackground removes the listener again on the main unit.
                if (isBackground) {
                    checkModifiedFilesListener.resetModifiedFilesFlag();
                    ResourcesPlugin.getWorkspace().addResourceChangeListener(checkModifiedFilesListener, IResourceChangeEvent.POST_CHANGE);
                }
            }
            // The head message opens the transaction log, and the starting point is kept for the
            // auto comment built at commit time.
            String log = SvnMessageHelper.INSTANCE.getHeadMsg();
            transaction.addLog(log);
            lockStrategy.setStartingPoint(workUnit.getStartingPoint());
        }
        if (debugSvnAccess) {
            System.out.println("svnAccess=" + getRemoteAccess() + " / unit=" + workUnit.getName());
        }
        // Every unit, outer or nested, adds one access here. Each path through the two commit
        // methods removes exactly one, except error paths that already removed it before
        // returning.
        addRemoteAccess();
        transaction.begin(workUnit.getName());
        svnCommitStrategy.installActions();
        long startingTime = System.currentTimeMillis();
        try {
            // The finally block ends the transaction and starts the commit even when the unit
            // throws, so the access count and pending changes are still handled.
            super.executeRepositoryWorkUnit(workUnit);
        } finally {
            transaction.end();
            // Nested units also reach these methods. The main-thread path commits only once the
            // transaction is no longer running, and the background path commits only for main.
            if (!isBackground) {
                commitChangesInMainThread(workUnit, main, debugSvnAccess, startingTime);
            } else {
                commitChangesInBackground(workUnit, main, debugSvnAccess, startingTime);
            }
        }
    }

    /**
     * Two cases. If the polling thread exists and auto-check is on, the queued projects are
     * drained one by one. If there is no thread or auto-check is off, the libraries are flagged
     * and the whole main project is updated. When the thread exists, auto-check is on and the
     * queue is empty, nothing is updated.
     */
    private void handleSvnUpdate() throws PersistenceException {
        // update the workspace with svn update
        boolean debugSvnAccess = CommonsPlugin.isDebugMode();
        if (svnThread == null || !needAutoUpdateProject() || !svnUpdateQueue.isEmpty()) {
            if (debugSvnAccess) {
                Timer.getTimer("SVN update").start();//$NON-NLS-1$
            }
            
            if (svnThread != null && needAutoUpdateProject()) {
                while (!svnUpdateQueue.isEmpty()) {
                    Project project = svnUpdateQueue.peek();
                    // peek comes before updating and poll after it. The project therefore stays in
                    // the queue during its update, so the polling thread's contains check does not
                    // queue it again. If the update throws, it stays queued and the exception
                    // propagates.
                    updateSvnProject(project);
                    svnUpdateQueue.poll();
                    // After each project update, components from providers are reloaded when the
                    // joblet plugin and its service are available.
                    if (PluginChecker.isJobLetPluginLoaded()) {
                        IJobletProviderService jobletService = GlobalServiceRegister.getDefault()
                                .getService(IJobletProviderService.class);
                        if (jobletService != null) {
                            jobletService.loadComponentsFromProviders();
                        }
                    }

                }
            } else {
                // flag the libraries for update, then update the main project
                needUpdateLibs.set(true);
                Project mainProject = getRepositoryContext().getProject();
                updateProject(mainProject, true);
            }
            if (debugSvnAccess) {
                Timer.getTimer("SVN update").stop();//$NON-NLS-1$
                PrintWriter pw = new PrintWriter(System.out);
                Timer.getTimer("SVN update").print(pw);//$NON-NLS-1$
                pw.flush();
            }
        }
    }

    /**
     * Synchronous commit on the calling thread. Nested units whose transaction is still running
     * skip straight to removing their access. Errors are stored on the unit and shown in a message
     * box. After a persistence failure the factory is reinitialized, and the error path returns
     * early because the access was already removed inside.
     */
    private void commitChangesInMainThread(final RepositoryWorkUnit workUnit, final boolean main, final boolean debugSvnAccess,
            final long startingTime) {
        try {
            try {
                if (!transaction.isRunning() || workUnit.isForceTransaction()) {
                    // The default comment names the class of the recorded starting point, or stays
                    // plain when none was recorded. The point is cleared so the next transaction
                    // starts fresh.
                    if (lockStrategy.getStartingPoint() == null) {
                        svnCommitStrategy.setDefaultComment("[auto comment]");
                    } else {
                        svnCommitStrategy.setDefaultComment("[auto comment] from: " + lockStrategy.getStartingPoint().getClass().getName());
                    }
                    lockStrategy.setStartingPoint(null);

                    // at logon, wait for the logon finish before commit the modifications
                    if (workUnit.isForceTransaction() || CommonsPlugin.isHeadless() || CommonsPlugin.isWorkbenchCreated()) {
                        // Groups come from the strategy, and the transaction logs newer than
                        // startingTime are attached to them. The strategy then picks the final
                        // file list, and an empty list means no commit.
                        final FileGroupHolder fileGroupHolder = svnCommitHelper.computeFileGroups(svnCommitStrategy);
                        final FileGroupCommitHolder fileGroupCommitHolder = svnCommitStrategy.createFileGroupHolder(
                                fileGroupHolder, workUnit);
                        svnCommitHelper.addLogtoFileGroup(fileGroupHolder, transaction.getLogs(), startingTime);
                        final Collection<String> filesToCommit = svnCommitStrategy.getFilesToCommit(fileGroupCommitHolder);

                        if (!filesToCommit.isEmpty()) {

                            if (debugSvnAccess) {
                                Timer.getTimer("SVN commit").start();//$NON-NLS-1$
                            }
                            // The wizard opens synchronously on the UI thread. The commit below
                            // still runs on this thread once the wizard returns.
                            if (CommonsPlugin.isWorkbenchCreated() && svnCommitStrategy.isNeedCommitWizard()) {
                                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        svnCommitStrategy.launchSvnCommitWizard(fileGroupHolder, fileGroupCommitHolder);
                                    }
                                });
                                // after wizard is opened, still should continue to commit
                                svnCommitStrategy.commit(fileGroupHolder, fileGroupCommitHolder, filesToCommit);
                            } else {
                                svnCommitStrategy.commit(fileGroupHolder, fileGroupCommitHolder, filesToCommit);
                            }
                            IProject project = getEclipseProject(getRepositoryContext().getProject());
                            // Refreshes the shared statusArray so later status checks see the
                            // post-commit state. The background Job writes the same field.
                            statusArray = svnHandler.status(project, false);

                            if (debugSvnAccess) {
                                Timer.getTimer("SVN commit").stop();//$NON-NLS-1$
                                PrintWriter pw = new PrintWriter(System.out);
                                Timer.getTimer("SVN commit").print(pw);//$NON-NLS-1$
                                pw.flush();
                            }
                        } else {
                            if (debugSvnAccess) {
                                System.out.println("=== (Sync) Nothing to commit");
                            }
                        }
                    }
                    // Logs are cleared whether or not anything was committed, so the next
                    // outermost transaction starts with an empty log.
                    transaction.clearLogs();

                    if (workUnit.isUnloadResourcesAfterRun()) {
                        if (debugSvnAccess) {
                            Timer.getTimer("unloadUnlockedResources").start();//$NON-NLS-1$
                        }
                        unloadUnlockedResources();
                        if (debugSvnAccess) {
                            Timer.getTimer("unloadUnlockedResources").stop();//$NON-NLS-1$
                            PrintWriter pw = new PrintWriter(System.out);
                            Timer.getTimer("unloadUnlockedResources").print(pw);//$NON-NLS-1$
                            pw.flush();
                        }
                    }
                    // Listeners are notified only after an outermost or forced unit has gone
                    // through commit handling.
                    runRepositoryWorkUnitListeners();
                }
            } catch (SvnAuthorizationException e) {
                removeRemoteAccess();
                throw e;
            } catch (PersistenceException e) {
                removeRemoteAccess();
                // Reinitializes the factory after a persistence failure, before rethrowing to the
                // outer handler.
                initialize();
                throw e;
            }
        } catch (PersistenceException e) {
            if (debugSvnAccess) {
                System.out.println("*** (Sync) Finished with error: svnAccess=" + getRemoteAccess() + " / unit="
                        + workUnit.getName());
            }
            workUnit.setPersistenceException(e);
            MessageBoxExceptionHandler.process(e);
            // Returning here skips the removeRemoteAccess below, which the inner catch already
            // called once.
            return;
        }
        removeRemoteAccess();
        if (debugSvnAccess) {
            System.out.println("=== (Sync) Finished: svnAccess=" + getRemoteAccess() + " / unit=" + workUnit.getName());
        }

    }

    /**
     * Runs the actual commit in a non-user, INTERACTIVE-priority Job under svnRule. The Job
     * commits, refreshes statusArray, optionally notifies the repository view of the committed
     * files, and finishes with cleanUpAfterCommit. On failure it removes the access, clears the
     * in-progress flag, stores the exception on the unit and returns an ERROR status. A
     * persistence failure also reinitializes the proxy factory.
     */
    private void commitDetail(final boolean debugSvnAccess, final FileGroupHolder fileGroupHolder,
            final FileGroupCommitHolder fileGroupCommitHolder, final Collection<String> filesToCommit, final RepositoryWorkUnit workUnit) {
        Job job = new Job(Messages.getString("SvnRepositoryFactory_commitModifiedFiles")) { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    if (debugSvnAccess) {
                        Timer.getTimer("SVN commit").start();//$NON-NLS-1$
                    }
                    Collection<String> filesCommited = svnCommitStrategy.commit(fileGroupHolder, fileGroupCommitHolder,
                            filesToCommit);
                    IProject project = getEclipseProject(getRepositoryContext().getProject());

                    statusArray = svnHandler.status(project, false);
                    if (workUnit.isRefreshRepository()) {
                        SVNUtil svnUtil = new SVNUtil();
                        svnUtil.notifySvnStatusToRepository(filesCommited);
                    }

                    if (debugSvnAccess) {
                        Timer.getTimer("SVN commit").stop();//$NON-NLS-1$
                        PrintWriter pw = new PrintWriter(System.out);
                        Timer.getTimer("SVN commit").print(pw);//$NON-NLS-1$
                        pw.flush();
                    }

                    cleanUpAfterCommit(debugSvnAccess, workUnit);
                } catch (SvnAuthorizationException e) {
                    removeRemoteAccess();
                    setOperationInProgress(false);
                    if (debugSvnAccess) {
                        System.out.println("*** (Async) Finished with error: svnAccess=" + getRemoteAccess() + " / unit="
                                + workUnit.getName());
                    }
                    PersistenceException e1 = new PersistenceException(e);
                    workUnit.setPersistenceException(e1);

                    return new org.eclipse.core.runtime.Status(IStatus.ERROR, SvnActivator.getDefault().getBundle()
                            .getSymbolicName(), 1, e.getMessage(), e);
                } catch (PersistenceException e) {
                    removeRemoteAccess();
                    setOperationInProgress(false);
                    if (debugSvnAccess) {
                        System.out.println("*** (Async) Finished with error: svnAccess=" + getRemoteAccess() + " / unit="
                                + workUnit.getName());
                    }
                    try {
                        ProxyRepositoryFactory.getInstance().initialize();
                    } catch (PersistenceException e1) {
                        // nothing to do at this level
                    }
                    workUnit.setPersistenceException(e);

                    return new org.eclipse.core.runtime.Status(IStatus.ERROR, SvnActivator.getDefault().getBundle()
                            .getSymbolicName(), 1, e.getMessage(), e);
                }
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        };
        job.setRule(svnRule);
        job.setUser(false);
        job.setPriority(Job.INTERACTIVE);
        job.schedule();
    }

    /**
     * Final step of the background path. Clearing the in-progress flag here releases any unit
     * waiting at the top of executeRepositoryWorkUnit, and listeners are notified only after that.
     */
    private void cleanUpAfterCommit(final boolean debugSvnAccess, final RepositoryWorkUnit workUnit) {
        transaction.clearLogs();

        if (workUnit.isUnloadResourcesAfterRun()) {
            if (debugSvnAccess) {
                Timer.getTimer("unloadUnlockedResources").start();//$NON-NLS-1$
            }
            unloadUnlockedResources();
            if (debugSvnAccess) {
                Timer.getTimer("unloadUnlockedResources").stop();//$NON-NLS-1$
                PrintWriter pw = new PrintWriter(System.out);
                Timer.getTimer("unloadUnlockedResources").print(pw);//$NON-NLS-1$
                pw.flush();
            }
        }
        removeRemoteAccess();
        setOperationInProgress(false);
        if (debugSvnAccess) {
            System.out.println("=== (Async) Finished: svnAccess=" + getRemoteAccess() + " / unit=" + workUnit.getName());
        }
        runRepositoryWorkUnitListeners();
    }

    /**
     * Only the main (outermost) call commits. Nested calls just remove their access. The listener
     * is removed first, so the commit's own file changes are not recorded. If neither the unit nor
     * the listener reports changes, only cleanup runs. Otherwise the method waits until this unit
     * holds the only access, then computes the groups and either schedules commitDetail or cleans
     * up directly.
     */
    private void commitChangesInBackground(final RepositoryWorkUnit workUnit, final boolean main, final boolean debugSvnAccess,
            final long startingTime) {
        if (main) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(checkModifiedFilesListener);
            try {
                if (workUnit.isFilesModifiedOutsideOfRWU() || checkModifiedFilesListener.hasModifiedFiles()) {
                    while (true) {
                        // Polls every 10 ms until the other accesses are released. For example,
                        // with a count of 3 it keeps waiting until the two nested units have each
                        // removed theirs.
                        if (!hasOtherSvnAccess()) {
                            if (debugSvnAccess) {
                                System.out.println("** no more svnAccess, prepare to commit");
                            }
                            if (lockStrategy.getStartingPoint() == null) {
                                svnCommitStrategy.setDefaultComment("[auto comment]");
                            } else {
                                svnCommitStrategy.setDefaultComment("[auto comment] from: "
                                        + lockStrategy.getStartingPoint().getClass().getName());

                            }
                            // Set before the Job is scheduled. The next background unit therefore
                            // waits until the Job's cleanUpAfterCommit, or an error path, clears
                            // it.
                            setOperationInProgress(true, workUnit);

                            lockStrategy.setStartingPoint(null);
                            final FileGroupHolder fileGroupHolder = svnCommitHelper.computeFileGroups(svnCommitStrategy);
                            final Collection<String> filesModified = svnCommitStrategy.getFilesModified(fileGroupHolder);
                            final FileGroupCommitHolder fileGroupCommitHolder = svnCommitStrategy
                                    .createFileGroupHolder(fileGroupHolder);
                            svnCommitHelper.addLogtoFileGroup(fileGroupHolder, transaction.getLogs(), startingTime);

                            final Collection<String> filesToCommit = svnCommitStrategy.getFilesToCommit(fileGroupCommitHolder);

                            if (!filesToCommit.isEmpty()) {
                                // With a wizard, syncExec blocks this thread until the wizard
                                // returns and the Job has been scheduled from the UI thread.
                                if (svnCommitStrategy.isNeedCommitWizard()) {
                                    // after clicking OK, should do the real commit.
                                    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            svnCommitStrategy.launchSvnCommitWizard(fileGroupHolder, fileGroupCommitHolder);
                                            commitDetail(debugSvnAccess, fileGroupHolder, fileGroupCommitHolder, filesToCommit,
                                                    workUnit);
                                        }
                                    });
                                } else {
                                    commitDetail(debugSvnAccess, fileGroupHolder, fileGroupCommitHolder, filesToCommit, workUnit);
                                }
                            } else {
                                // Files counted as modified but not selected for commit still get
                                // their statuses refreshed and, if requested, pushed to the
                                // repository view.
                                if (!filesModified.isEmpty()) {
                                    IProject project = getEclipseProject(getRepositoryContext().getProject());
                                    statusArray = svnHandler.status(project, false);
                                    if (workUnit.isRefreshRepository()) {
                                        SVNUtil svnUtil = new SVNUtil();
                                        svnUtil.notifySvnStatusToRepository(filesModified);
                                    }
                                }
                                // No Job was scheduled here, so cleanup runs synchronously to
                                // release the access and the in-progress flag.
                                cleanUpAfterCommit(debugSvnAccess, workUnit);
                                if (debugSvnAccess) {
                                    System.out.println("=== (Async) Nothing to commit");
                                }
                            }
                            // Leaves the wait loop after exactly one commit attempt.
                            break;
                        }
                        if (debugSvnAccess) {
                            System.out.println("** still, " + getRemoteAccess()
                                    + " svn access, waiting to have only one (the main one)");
                        }
                        Thread.sleep(10);
                    }
                } else {
                    cleanUpAfterCommit(debugSvnAccess, workUnit);
                }

            } catch (InterruptedException e) {
                // An interrupted wait is stored on the unit as a PersistenceException, and the
                // access and in-progress flag are released so later units are not blocked.
                removeRemoteAccess();
                setOperationInProgress(false);
                if (debugSvnAccess) {
                    System.out.println("*** (Async) Finished with error: svnAccess=" + getRemoteAccess() + " / unit="
                            + workUnit.getName());
                }
                PersistenceException e1 = new PersistenceException(e);
                workUnit.setPersistenceException(e1);

            } catch (PersistenceException e) {
                removeRemoteAccess();
                setOperationInProgress(false);
                if (debugSvnAccess) {
                    System.out.println("*** (Async) Finished with error: svnAccess=" + getRemoteAccess() + " / unit="
                            + workUnit.getName());
                }
                try {
                    ProxyRepositoryFactory.getInstance().initialize();
                } catch (PersistenceException e1) {
                    // nothing to do at this level
                }
                workUnit.setPersistenceException(e);

            }
        } else {
            // Nested unit: it only gives back the access added in executeRepositoryWorkUnit.
            removeRemoteAccess();
            if (debugSvnAccess) {
                System.out.println("(Async) svnAccess=" + getRemoteAccess() + " / unit=" + workUnit.getName());
            }
        }
    }

    public SvnCommitHelper getSvnCommitHelper() {
        return svnCommitHelper;
    }

    /**
     * Marks the context offline and read-only, saves the current handler mode for
     * relogonAfterOffline and switches the handler to OFFLINE_MODE. It always returns true.
     */
    public boolean offline() throws PersistenceException {
        RepositoryContext repContext = getRepositoryContext();
        repContext.setEditableAsReadOnly(true);
        repContext.setOffline(true);
        modeBeforeKicked = svnHandler.getSvnHandler().getMode();
        svnHandler.setMode(SvnHandler.OFFLINE_MODE);
        return true;
    }

    /**
     * Restores the mode saved by offline(). Items become editable again only if that mode was
     * NORMAL_MODE. The saved mode is then cleared, so a second call returns false.
     */
    public boolean relogonAfterOffline() throws PersistenceException {
        if (modeBeforeKicked == null) {
            return false;
        }
        RepositoryContext repContext = getRepositoryContext();
        repContext.setOffline(false);
        if (modeBeforeKicked == SvnHandler.NORMAL_MODE) {
            getRepositoryContext().setEditableAsReadOnly(false);
        } else {
            getRepositoryContext().setEditableAsReadOnly(true);
        }
        svnHandler.setMode(modeBeforeKicked);
        modeBeforeKicked = null;
        return true;
    }

    /**
     * Projects with newer remote revisions. The polling thread adds them and handleSvnUpdate
     * removes them, so a concurrent queue is used across the two threads.
     */
    private ConcurrentLinkedQueue<Project> svnUpdateQueue = new ConcurrentLinkedQueue<Project>();

    /**
     * Set to true before each full main-project update in handleSvnUpdate.
     */
    private AtomicBoolean needUpdateLibs = new AtomicBoolean();

    /**
     * Does nothing when offline or headless. The list of projects (main plus all referenced ones)
     * is fixed at logon time and then polled by a daemon-style loop.
     */
    public void afterLogon(IProgressMonitor monitor) {
        if (getRepositoryContext().isOffline() || CommonsPlugin.isHeadless()) {
            return;
        }
        final Project mainProject = getRepositoryContext().getProject();
        final List<Project> projects = new ArrayList<Project>();
        projects.add(mainProject);
        projects.addAll(ProjectManager.getInstance().getAllReferencedProjects());
        svnThread = new Thread("Svn Update Detection") {

            @Override
            public void run() {
                long lastInfoTime = 0;

                final AtomicBoolean firstTime = new AtomicBoolean();
                
                // isAlive is always true for the thread running this code, so the loop ends only
                // when isLoggedOnProject returns false.
                while (isAlive() && isLoggedOnProject()) {
                    if (needAutoUpdateProject()) {
                        long currentTime = new Date().getTime();
                        long interval = currentTime - lastInfoTime;
                        // With the interval preference at 30, a check runs once more than 30000 ms
                        // have passed. Because lastInfoTime starts at 0, the first pass checks at
                        // once.
                        if (interval > getUpdateCheckInterval()) {
                            lastInfoTime = currentTime;
                            for (Project project : projects) {
                                // Already queued projects are skipped, and so are projects whose
                                // Eclipse project does not exist. Failures are logged per project
                                // and the others are still checked.
                                if (svnUpdateQueue.contains(project)) {
                                    continue;
                                }
                                IProject eclipseProject = getEclipseProject(project);
                                if (!eclipseProject.exists()) {
                                    continue;
                                }
                                try {
                                    Info localInfo = svnHandler.info(eclipseProject);

                                    if (localInfo != null) {
                                        Info remoteInfo = svnHandler.info(localInfo.getUrl());

                                        long lastLocalCommit = localInfo.getLastChangedRevision();
                                        // A positive revision recorded for the last local commit
                                        // overrides the info revision. For example, info 40, last
                                        // commit 45 and remote 45 is not queued, while remote 46
                                        // is queued.
                                        if (svnHandler.getLastCommitRevision(eclipseProject) > 0) {
                                            lastLocalCommit = svnHandler.getLastCommitRevision(eclipseProject);
                                        }
                                        if (lastLocalCommit < remoteInfo.getLastChangedRevision()) {
                                            svnUpdateQueue.add(project);
                                        }
                                    }
                                } catch (PersistenceException e) {
                                    CommonExceptionHandler.process(e);
                                }
                            }
                        }

                    }
                    try {
                        // The loop wakes once per second, so checks start at most about one second
                        // after the interval has passed.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // nothing to do
                    }
                }
            }
        };

        svnThread.start();
    }

    private boolean needAutoUpdateProject() {
        IPreferenceStore store = DesignerPlugin.getDefault().getPreferenceStore();
        return store.getBoolean("PerformancePreferencePage.svn_update_info_auto_check");
    }

    /**
     * The preference is in seconds and is turned into milliseconds. A value of 0 falls back to
     * 1000 ms.
     */
    private int getUpdateCheckInterval() {
        IPreferenceStore store = DesignerPlugin.getDefault().getPreferenceStore();
        int interval = 1000 * store.getInt("PerformancePreferencePage.svn_update_info_auto_check_time_interval");
        if (interval == 0) {
            interval = 1000;
        }
        return interval;
    }

    @Override
    protected void logOnProjectDelegate(IProgressMonitor monitor, Project project) throws PersistenceException, LoginException {
        super.logOnProjectDelegate(monitor, project);
    }

    @Override
    protected void createDelegate(Project project, Item item, IPath path, boolean... isImportItem) throws PersistenceException {
        super.createDelegate(project, item, path, isImportItem);
        // After the base creates the item, any of its files still scheduled for deletion in SVN
        // are added again.
        addIfImportOverride(project, item, path);
    }

    @Override
    public void renameFolder(final ERepositoryObjectType type, final IPath path, final String label) throws PersistenceException {
        IPath lastPath = path;
        if (path.lastSegment().equalsIgnoreCase(label)) {
            // If only change case, do following steps:
            String tmpLabel = label.concat(getNextId());
            forceAccess = true;
            try {
                // Forced and without a repository refresh. forceAccess is reset in finally so a
                // failure cannot leave later units stuck on synchronous commits.
                renameTheFolder(type, path, tmpLabel, true, false);
            } finally {
                forceAccess = false;
            }
            lastPath = path.removeLastSegments(1).append(tmpLabel);
        }

        renameTheFolder(type, lastPath, label, false, true);

    }

    /**
     * Wraps the base rename in a work unit so it goes through update and commit handling. Any
     * exception stored on the unit is then rethrown to the caller.
     */
    private void renameTheFolder(final ERepositoryObjectType type, final IPath path, final String label,
            final boolean forceTransaction, boolean refreshRepository) throws PersistenceException {
        String log = SvnMessageHelper.INSTANCE.getRenameFolderMsg(type, path, label);
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(log) {

            public void run() throws PersistenceException {
                renameFolderDelegate(type, path, label);
            }
        };
        repositoryWorkUnit.setForceTransaction(forceTransaction);
        repositoryWorkUnit.setRefreshRepository(refreshRepository);
        executeRepositoryWorkUnit(repositoryWorkUnit);
        repositoryWorkUnit.throwPersistenceExceptionIfAny();

    }

    private void renameFolderDelegate(ERepositoryObjectType type, IPath path, String label) throws PersistenceException {
        // Calls the base method directly. Calling renameFolder would re-enter the override above
        // and wrap the rename in another work unit.
        super.renameFolder(type, path, label);
    }

    @Override
    public void updateItemsPath(ERepositoryObjectType type, IPath targetPath) throws PersistenceException {
        // Paths rejected by SvnAddFilter are skipped completely, and the base update is not run
        // for them.
        if (!SvnAddFilter.INSTANCE.accept(targetPath)) {
            return;
        }
        super.updateItemsPath(type, targetPath);
    }

    /**
     * For each resource affected by the item's property, a file that SVN has scheduled for
     * deletion and that SvnAddFilter accepts is added again. The newly created item then replaces
     * it instead of staying scheduled for deletion.
     */
    private void addIfImportOverride(Project project, Item item, IPath path) throws PersistenceException {
        for (Resource resource : xmiResourceManager.getAffectedResources(item.getProperty())) {
            IFile file = URIHelper.getFile(resource.getURI());
            if (svnHandler.isInSvn(file)) {
                Info info = svnHandler.info(file);
                if (info != null && svnHandler.info(file).getSchedule() == ScheduleKind.delete
                        && SvnAddFilter.INSTANCE.accept(file)) {
                    svnHandler.add(file);
                }
            }
        }
    }

}

/*
 * Drives a Git merge from the workbench UI and reports how it ended. resolveConflicts first checks
 * that the handler, the workbench window and the previous merge allow a new run. It then takes the
 * single-permit mergeLock through onConflictResolveStart and runs MergeManager.startNewMerge in a
 * background job, under a workspace-wide Git scheduling rule, while a progress dialog shows it.
 * startNewMerge is handed this object, which also implements the callbacks:
 * onConflictFilesGenerated confirms with the user and switches to the merge perspective, and
 * onConflictResolved stores the result, frees the permit, restores the caller's perspective and
 * notifies listeners. resolveConflicts then waits until the permit is free again and returns
 * gitMergeResult, or a result built from the failure; isMerging, callerPerspectiveId and
 * gitMergeResult are shared across the UI thread and worker threads.
 */
package org.talend.repository.gitmerge.ui.services;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Priority;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.AbstractMergeResult.OperationResult;
import org.talend.repository.gitmerge.services.IConflictResolvedAction;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.services.IMergeStatusListener;
import org.talend.repository.gitmerge.ui.actions.ResetAction;
import org.talend.repository.gitmerge.ui.commit.IndexDiffDataCommitInfo;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitmerge.ui.schedulingrule.GitMergeSchedulingRule;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.ObjectBox;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.remoteprovider.RemoteHandler;

public class GitMergeUIService implements IGitMergeUIService
, IConflictResolvedAction {

    /**
     * Single fair permit that marks a merge in progress: onConflictResolveStart takes it, and
     * onConflictResolved or the cleanup in resolveConflicts gives it back, so availablePermits()
     * == 0 means a merge is running.
     */
    private Semaphore mergeLock = new Semaphore(1, true);

    /**
     * Outcome returned by resolveConflicts; it is cleared when a merge starts and filled by
     * onConflictResolved on success or by the catch block of resolveConflicts on failure.
     */
    private AbstractMergeResult gitMergeResult;
 
    /**
     * Perspective that was active when confirmation was asked, recorded in confirmToMerge so that
     * afterMerged can switch back to it.
     */
    private String callerPerspectiveId;

    // A flag used to indicate if Talend is merging
    private volatile boolean isMerging  = false;

    /**
     * Keeps listeners in registration order; adding the same listener twice keeps one entry.
     */
    private  Set<IMergeStatusListener> mergeStatusListeners
                    = new LinkedHashSet<>();

    /**
     * Non-blocking acquire: when another merge holds the permit this fails with an exception
     * instead of waiting, and listeners are told about the start only after the permit is taken
     * and the old result cleared.
     */
    public void onConflictResolveStart() throws Exception{
        boolean canLock = mergeLock.tryAcquire();
        if (!canLock) {
            throw new Exception(Messages
                    .getString("GitMergeUIService.exceptions.cannotStartMerge"));
        }
        gitMergeResult = null;
        onMergeStarting();
    }

    @Override
    public void onConflictResolved(AbstractMergeResult result) throws Exception{
        // The permit must still be held from onConflictResolveStart; a free permit means no merge
        // was started, so nothing is stored.
        if(mergeLock.availablePermits() != 0) {
               //this should never happen if code is well coded
            throw new Exception(Messages
                    .getString("GitMergeUIService.exceptions.badMergeStatus"));
        }
        // The result is stored before the release, because the release lets the wait loop in
        // resolveConflicts go on and return gitMergeResult.
        gitMergeResult = result;
        mergeLock.release();
        afterMerged();
        onMergeFinished();
    }

    /**
     * Releases only when the permit is taken; an unconditional Semaphore.release would raise the
     * count to two and let two merges start at once.
     */
    private void releaseMergeLockIfNeeded() {
       if(mergeLock.availablePermits() ==0) {
           mergeLock.release(); 
       }
    }
    @Override
    public void onConflictFilesGenerated() throws Exception {
        // Carries an exception thrown on the UI thread back to the calling thread, where it is
        // rethrown once syncExec returns.
        ObjectBox<Exception> excpt = new ObjectBox<>();
        excpt.value = null;
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                    // check user -- step 3: show message dialog box for
                    // confirmation
                    if (!confirmToMerge()) {// cancelled
                        // When this MergeCancelException reaches the job's catch in
                        // resolveConflicts, the run counts as user-cancelled and ends with a
                        // reset.
                        throw new MergeCancelException(Messages
                                .getString("mergeService.resolveConflict.exception.userCancelled"));
                    }else {
                     // check user -- step 4: swith to Merge Perspective
                        switchToMergePerspective();
                    }
                } catch (Exception e) {
                    excpt.value = e;
                }
            }
        });
        if (excpt.value != null) {
            throw excpt.value;
        }
        
    }
    
    public void applyBothVersionFiles(RemoteHandler gitHandler,
            MergeInfo mergeInfo,
            IProgressMonitor monitor) throws Exception {
        // The flag is raised only for this call and lowered in finally even on failure; mergeLock
        // is not taken here, and a handler other than GitHandler fails the cast.
        isMerging= true;
        try {
            MergeManager.applyBothVersionFiles((GitHandler)gitHandler,  mergeInfo,  monitor);
        }finally {
            isMerging = false;
        }
    }

    /**
     * resolve conflicts;
     */
    public AbstractMergeResult resolveConflicts(
            RemoteHandler gitHandler, MergeInfo mergeInfo) {
        MergeManager mergeManager = MergeManager.getInstance();
        ObjectBox<Boolean> isUserCanceled = new ObjectBox<>();
        isUserCanceled.value= false;
        ObjectBox<Boolean> canObtainWorkbenchWindow = new ObjectBox<>();
        canObtainWorkbenchWindow.value=true;
        boolean isPreviousMergeFinished  = true;
        // Read once on entry: if the permit is already taken, the finally block neither lowers
        // isMerging nor releases the permit, leaving both to the merge in progress.
        boolean  isMergeFinished  = mergeLock.availablePermits() != 0;
        // Set only after onConflictResolveStart succeeds, so a failure before that point never
        // releases a permit this call did not take.
        boolean ownsMergeLock = false;

        try {
            isMerging = true;//set this flag to true.
            // only do resolve conflict in GitHandler
            if (!(gitHandler instanceof GitHandler)) {
                // This failure leaves canObtainWorkbenchWindow true, so the catch block treats it
                // like a merge failure and runs the reset.
                throw new MergeException(Messages
                        .getString(
                                "mergeService.resolveConflict.exception.badArgument.gitHandler")); //$NON-NLS-1$
            }
            // check UI can be launched
            if (!PlatformUI.isWorkbenchRunning()) {
                // A headless run or a repository logon still in progress leaves no window to host
                // the merge dialogs.
                canObtainWorkbenchWindow.value=false;
            } else if (!ProxyRepositoryFactory.getInstance()
                    .isFullLogonFinished()) {
                canObtainWorkbenchWindow.value = false;
            } else {
                // The window check runs on the UI thread; a missing window or a missing or hidden
                // shell counts as unavailable.
                Display.getDefault().syncExec(new Runnable() {

                    public void run() {
                        canObtainWorkbenchWindow.value = false;
                        IWorkbenchWindow workbenchWindow = PlatformUI
                                .getWorkbench().getActiveWorkbenchWindow();
                        Shell shell = null;
                        if (workbenchWindow != null) {
                            shell = workbenchWindow.getShell();
                        }
                        if (workbenchWindow != null && shell != null
                                && shell.isVisible()) {
                            canObtainWorkbenchWindow.value = true;
                        } else {
                            canObtainWorkbenchWindow.value= false;
                        }
                    }
                });
            }
            if (!canObtainWorkbenchWindow.value) {
                // workbench is not in running, stop
                throw new MergeException(Messages
                        .getString(
                                "mergeService.resolveConflict.exception.workbenchNotRunning"));
            }
            // check previous merge status ---- Start
            isPreviousMergeFinished = !mergeManager.isMerging();
            // The merge manager and the permit must both be idle; either one being busy blocks the
            // new run.
            isPreviousMergeFinished = isPreviousMergeFinished
                    && mergeLock.availablePermits() != 0;
            if (!isPreviousMergeFinished) {
                // one of previous merge status isn't correct, should throw
                // exception to client
                //this code will execute one time , use this flag to avoid the repeated check finally block
                isMergeFinished = false;
                throw new MergeException(Messages.getString("mergeManager.exception.cannotStartNewMerge"));
            }
            // previous merge has been finished, begin to run this new
            // merge.
            onConflictResolveStart();
            ownsMergeLock = true;
            
            // check user -- Step 1: start new merge
            final ObjectBox<Exception> excptRunnable = new ObjectBox<>();

            // start new merge
            IRunnableWithProgress startNewMergeProgress = new IRunnableWithProgress() {

                // Runs in the dialog's forked thread and only schedules the real work as a Job and
                // waits for it, so that the work runs under the Git scheduling rule.
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException,
                        InterruptedException {
                    Job startNewMergeJob = new Job(Messages.getString("GitMergeUIService.job.prepareToMerge")) {

                        @Override
                        protected IStatus run(
                                IProgressMonitor jobMonitor) {
                            try {
                                // The dialog's monitor is used rather than jobMonitor, so the
                                // dialog shows the progress and its cancel button is what the catch
                                // below checks.
                                monitor.beginTask(
                                        Messages.getString(
                                                "mergeService.prepareConflicts"), //$NON-NLS-1$
                                        IProgressMonitor.UNKNOWN);

                                // The dialog's monitor is passed so its Cancel button reaches the
                                // merge, and this object is passed so the merge can call back into
                                // the service.
                                mergeManager.startNewMerge(monitor,
                                        (GitHandler) gitHandler,
                                        mergeInfo, GitMergeUIService.this);
                            } catch (Exception e) {
                                // A ConcurrentModificationException additionally logs the stack of
                                // every live thread before being recorded like any other failure.
                                if (e instanceof ConcurrentModificationException) {
                                    Map<Thread, StackTraceElement[]> allStackTraces = Thread
                                            .getAllStackTraces();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Threaddump:\n");
                                    allStackTraces.forEach((t, s) -> {
                                        sb.append(t.toString() + ":\n");
                                        Arrays.asList(s).forEach(ste -> {
                                            sb.append("\t").append(ste.toString()).append("\n");
                                        });
                                        sb.append("\n");
                                    });
                                    ExceptionHandler.log(sb.toString());
                                }
                                excptRunnable.value = e;

                                // Pressing Cancel in the dialog and a MergeCancelException both
                                // mark the run as user-cancelled, which later selects
                                // CANCELLED_WITH_RESET.
                                if (monitor.isCanceled() || excptRunnable.value
                                         instanceof MergeCancelException ) {
                                    isUserCanceled.value= true;
                                }
                            }
                            // The job always reports OK; failures travel back through
                            // excptRunnable, not through the job status.
                            return Status.OK_STATUS;
                        };
                    };

                    // get rule update git schedule rule
                    /**
                     * we use the whole workspace as resource rule
                     */
                    ISchedulingRule rule = GitSchedulingRuleManager
                            .getInstance().getDefaultGitSchedulingRule(
                                    new GitMergeSchedulingRule(
                                            (org.eclipse.core.internal.resources.Resource) ResourcesPlugin
                                                    .getWorkspace()
                                                    .getRoot()));

                    startNewMergeJob.setRule(rule);
                    // As a non-user job it opens no progress dialog of its own; progress appears
                    // only in the surrounding ProgressMonitorDialog.
                    startNewMergeJob.setUser(false);
                    startNewMergeJob.schedule();

                    // waiting for this job finish
                    try {
                        // Blocks the dialog's thread until the job ends, so the dialog stays open
                        // for the whole preparation.
                        MergeUtils.waitingFinish(startNewMergeJob);
                    } catch (Exception e) {
                        // The job's own exception takes precedence over a failure of the wait.
                        if (excptRunnable.value == null) {
                            excptRunnable.value = e;
                        }
                    }
                }
            };

            ObjectBox<Exception> excptDialog = new ObjectBox<>();
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    // Created on the UI thread, as SWT requires; run with fork and cancel enabled
                    // executes the runnable on another thread and offers the Cancel button the job
                    // checks.
                    ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                            PlatformUI.getWorkbench()
                                    .getActiveWorkbenchWindow().getShell());
                    try {
                        dialog.run(true, true, startNewMergeProgress);
                    } catch (Exception e) {
                        excptDialog.value = e;
                    }
                }
            });

            // The job's exception is rethrown before the dialog's, so the merge failure itself
            // wins over an error from running the dialog.
            if (excptRunnable.value != null) {
                throw excptRunnable.value;
            }

            if (excptDialog.value != null) {
                throw excptDialog.value;
            }
            // check user user. Step 2: wait to finish current merge
            Display display = Display.getCurrent();
            // Waits until onConflictResolved frees the permit; on a UI thread the loop keeps
            // dispatching events so the merge UI stays responsive, and on other threads it simply
            // blocks.
            if (display != null) {
                while (!mergeLock.tryAcquire()) {
                    if (!display.readAndDispatch()){
                        display.sleep();
                    }
                }
            } else {// no display on this thread
                mergeLock.acquire();
            }
            // The permit was taken only to see that the merge ended, so it is returned at once:
            // available 1, acquired 0, released back to 1.
            mergeLock.release();
        } catch (Exception e) {
            // Any failure replaces the result, and the branch taken depends on how far the run
            // got.
            gitMergeResult = new GitMergeResult();

            // The window checks failed before any merge state changed, so no reset is done.
            if (!canObtainWorkbenchWindow.value) {
                gitMergeResult
                        .setOperationResult(OperationResult.OBTAIN_WORKBENCH_WINDOW_FAILED);
            } else if (!isPreviousMergeFinished) {
                // these merge has been finished with exception.
                gitMergeResult.setOperationResult(OperationResult.EXCEPTION_OCCURS);
                gitMergeResult.setException(e);
            } else {
                // if operation is cancelled, should finish reset action
                try {
                    // A reset failure is recorded here but is replaced by the original exception
                    // below when the user did not cancel.
                    ResetAction.reset();
                } catch (Exception e1) {
                    gitMergeResult.setException(e1);
                }
                // Example: the user declines the perspective dialog, MergeCancelException sets
                // isUserCanceled, the result becomes CANCELLED_WITH_RESET and the conflict view is
                // not refreshed.
                if (isUserCanceled.value) {
                    // If user click the cancel finish button, we will set the
                    // OperationResult to CANCELLED_WITH_RESET
                    gitMergeResult
                            .setOperationResult(OperationResult.CANCELLED_WITH_RESET);
                } else {
                    gitMergeResult.setOperationResult(OperationResult.EXCEPTION_OCCURS);
                    gitMergeResult.setException(e);
                }

                // refresh UI
                try {
                    // Errors while clearing status or refreshing are only logged, so the result
                    // built above is still returned.
                    mergeManager.clearStatusUnderRule();
                    if (!isUserCanceled.value) {
                        mergeManager.refreshConflictView();
                    }
                    afterMerged();
                } catch (Exception e1) {
                    ExceptionHandler.process(e1);
                }
            }
        } finally {
            // The flag is lowered and the permit released only when the lock was free on entry and
            // this call took the permit itself; after a successful merge the permit is already
            // free and releaseMergeLockIfNeeded does nothing.
            if(isMergeFinished) {
                isMerging = false;// Set this flag to false.
              if (ownsMergeLock) {
                  releaseMergeLockIfNeeded();
              }
            }
            
            try {
                // always run git status once the merge is over
                ((GitHandler) gitHandler).status();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

        return gitMergeResult;
    }

    @Override
    public boolean isMerging() throws Exception {
        // Reports a merge when the flag is up or the permit is taken; only when neither holds is a
        // merge outside the studio checked, and that case raises an exception instead of returning
        // true.
        boolean iIsMerging = isMerging  || (mergeLock.availablePermits() == 0);
        if(iIsMerging)
            return true;
        if (MergeManager.getInstance().isUserDoMergeOutsideStudio()) {
            throw new Exception(Messages.getString("mergeManager.exception.userDoMergeOutsideStudio"));
        }
        return false;    
    }

    private boolean confirmToMerge() throws Exception {
        final ObjectBox<Boolean> isSucceed = new ObjectBox<>();
        ObjectBox<Exception> excpt = new ObjectBox<>();
        isSucceed.value = true;
        // When called from onConflictFilesGenerated this already runs on the UI thread, where
        // syncExec runs the runnable at once.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

            public void run() {
                // The caller's perspective is recorded before the dialog opens, so it is saved
                // whether or not the user agrees.
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // Save the current selected perspect.
                callerPerspectiveId = GitMergeUtils.getCurrentSelectedPerspectiveId(workbenchWindow);

                boolean isUserAgree = MessageDialog.openConfirm(PlatformUI
                        .getWorkbench().getDisplay().getActiveShell(),
                        Messages.getString("mergeManager.switchPerspective.dialogTitle"),
                        Messages.getString("mergeManager.switchPerspective.dialogMessage"));

                if (!isUserAgree) {
                    isSucceed.value = false;
                    return;
                }
                isSucceed.value = true;
            }
        });

        if (excpt.value != null) {
            throw excpt.value;
        }
        return isSucceed.value;
    }
    
    /**
     * Does nothing while the workbench is not running or is closing, since there is no window to
     * restore.
     */
    protected void afterMerged() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        
        if (PlatformUI.getWorkbench().isClosing()) {
            return;
        }
        
        
        try {

            final String perspectiveId = callerPerspectiveId;

            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    IWorkbenchWindow workbenchWindow = PlatformUI
                            .getWorkbench().getActiveWorkbenchWindow();

                    try {
                        // Compare editors left open by the merge are closed before the perspective
                        // changes.
                        GitMergeUtils.closeAllCompareEditors(workbenchWindow
                                .getActivePage());

                        // switch back to the caller perspective when it is not the merge perspective
                        if (perspectiveId != null && !perspectiveId.isEmpty()
                                && !perspectiveId
                                        .equals("org.talend.repository.gitmerge.ui.perspectives.MergePerspective")) {
                            workbenchWindow.getWorkbench().showPerspective(
                                    perspectiveId, workbenchWindow);
                        }
                    } catch (WorkbenchException e) {
                        // A failure to show the perspective is logged only as a warning; other
                        // errors on the UI thread reach the outer catch and are logged there.
                        ExceptionHandler.process(e, Priority.WARN);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

    }

   
    @Override
    public void switchToMergePerspective() throws Exception {
        // Relies on the active workbench window, so it runs on the UI thread, as it does when
        // onConflictFilesGenerated calls it.
        IWorkbenchWindow  workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        workbenchWindow.getWorkbench().showPerspective(
                "org.talend.repository.gitmerge.ui.perspectives.MergePerspective", workbenchWindow);
        
    }

    /**
     * Opens or activates the staging view and forwards the selection; any failure, including a
     * view of another type failing the cast, surfaces as an unchecked RuntimeException.
     */
    public void showStagingView(Object selection) {
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        try {
            IViewPart viewPart = page
                    .showView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
            TalendStagingView talendStagingView = TalendStagingView.class
                    .cast(viewPart);
            talendStagingView.onNavigating(selection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void refreshStagingView() {
        // Refresh failures are logged, not thrown, so callers never see them.
        try {
        	CommitManager commitManager = CommitManager.getInstance();
            commitManager.refreshView(new NullProgressMonitor(),
             // must refresh with the old type, so should use old type as
             // the input param
             new IndexDiffDataCommitInfo(commitManager.getIndexDiffData()));
        }catch(Exception  e) {
            ExceptionHandler.process(e);
        }
        
    }
   
    @Override
    public void addMergeStatusListener(IMergeStatusListener listener) {
        mergeStatusListeners.add(listener);
       
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeMergeStatusListener(IMergeStatusListener listener) {
        return mergeStatusListeners.remove(listener);
    }
    
    /**
     * Listeners are called in registration order; an exception from one is logged and does not
     * stop the others or the start of the merge.
     */
    private void onMergeStarting() throws Exception {
        Iterator<IMergeStatusListener> iter = mergeStatusListeners.iterator();
        while (iter.hasNext()) {
            IMergeStatusListener mergeStatusListener = iter.next();
            try {
            mergeStatusListener.onMergeStarting();
            }catch(Exception e ) {
                ExceptionHandler.process(e);
            }
        }
    }
    
    /**
     * Runs after the permit is released and the perspective restored; as in onMergeStarting, a
     * failing listener is logged and skipped.
     */
    private void onMergeFinished() throws Exception {
        Iterator<IMergeStatusListener> iter = mergeStatusListeners.iterator();
        while (iter.hasNext()) {
            IMergeStatusListener mergeStatusListener = iter.next();
            try {
                mergeStatusListener.onMergeFinished();
            }catch(Exception e) {
                ExceptionHandler.process(e);
            }
            
        }
    }
}

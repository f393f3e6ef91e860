/*
 * Pushes the current project's Git commits in a background Eclipse job, and a static job reference
 * lets only one push run at a time across all instances. The job first checks that the handler may
 * push, then pulls and pushes inside a repository work unit that runs as a workspace operation
 * under a Git scheduling rule. The first ref update whose status is not OK decides the outcome: an
 * error status, an up-to-date message, or a push-failed dialog; otherwise a success message is
 * shown. A pull result, possibly rebuilt with a merge result, is fired to the Git repository
 * factory as a pulled event, and the consumer registered through afterJob is called when the job
 * finishes.
 */
package org.talend.repository.gitprovider.ui.action;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;

import org.apache.log4j.Priority;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.Timer;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeResetException;
import org.talend.repository.gitprovider.GitActivator;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.core.MultipleMergeResult;
import org.talend.repository.gitprovider.core.PullPushResult;
import org.talend.repository.gitprovider.core.PullResult;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.dialog.ProgressMonitorAdapter;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;

public class SimplePushAction extends AbstractAction {

    /**
     * Written inside the work unit from the pull-and-push result and read by the job once
     * packagePushCommits returns; the job resets it to null first so results from an earlier run
     * on the same instance are never inspected.
     */
    private Iterable<PushResult> pushResults;

    /**
     * Static so the one-push-at-a-time guard in run spans every instance of this action, not just
     * the current one.
     */
    private static Job pushJob;
    private Consumer<IJobChangeEvent> afterJob;

    /**
     * Fluent setter: returns this so the callback can be chained before run; the job's done
     * listener passes the finished job's event to this consumer.
     */
    public SimplePushAction afterJob(Consumer<IJobChangeEvent> afterJob) {
        this.afterJob = afterJob;
        return this;
    }

    @Override
    public void run() {
        // one push at a time
        if (pushJob != null && pushJob.getResult() == null) {
            MessageDialog.openInformation(getShell(), Messages.getString("PushAction.pushing.title"),
                    Messages.getString("PushAction.pushing.message"));
            return;
        }

        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        // Shared by the job, which reports progress to it, and by the popup dialog shown once the
        // job is scheduled.
        ProgressMonitorAdapter monitor = new ProgressMonitorAdapter();

        String pushMessage = Messages.getString("PushAction.progress.title");//$NON-NLS-1$
        pushJob = new Job(pushMessage) {

            @Override
            public boolean belongsTo(Object family) {
                // Reporting membership in EGit's PUSH family lets job manager queries by that
                // family (find, join, cancel) match this job.
                if (JobFamilies.PUSH.equals(family)) {
                    return true;
                }
                return super.belongsTo(family);
            }

            @Override
            protected IStatus run(IProgressMonitor pm) {
                try {
                    if (monitor != null) {
                        monitor.beginTask(pushMessage, IProgressMonitor.UNKNOWN);
                    }
                    // When pushing is not allowed, nothing is pulled or pushed and the job ends
                    // with an error status that wraps a PersistenceException carrying the message.
                    if (!gitHandler.canPush(project)) {
                        PersistenceException e = new PersistenceException(
                                Messages.getString("Push.Cannot_Push_With_Locked_Remote")); //$NON-NLS-1$
                        return new Status(IStatus.ERROR, GitActivator.getDefault().getBundle().getSymbolicName(),
                                1, e.getMessage(), e);
                    }
                    // Times the whole pull-and-push and prints the elapsed timing to standard
                    // output.
                    Timer.getTimer("push").start(); //$NON-NLS-1$
                    pushResults = null;
                    packagePushCommits(gitHandler, project, monitor);
                    Timer.getTimer("push").stop(); //$NON-NLS-1$
                    PrintWriter pw = new PrintWriter(System.out);
                    Timer.getTimer("push").print(pw); //$NON-NLS-1$
                    pw.flush();

                    // A null result set or null entries are skipped, so an empty push falls
                    // through to the success message.
                    Iterator<PushResult> pushResultIter = pushResults == null ? null : pushResults.iterator();
                    if (pushResultIter != null) {
                        while (pushResultIter.hasNext()) {
                            PushResult pushResult = pushResultIter.next();
                            if (pushResult == null) {
                                continue;
                            }
                            Collection<RemoteRefUpdate> rs = pushResult.getRemoteUpdates();
                            // Returns on the first non-OK update, so later refs are never
                            // inspected; for example, with refs OK then REJECTED_NONFASTFORWARD,
                            // the second yields the error status whose message is " - Status -
                            // REJECTED_NONFASTFORWARD - " plus that ref's source ref.
                            for (RemoteRefUpdate rf : rs) {
                                RemoteRefUpdate.Status status = rf.getStatus();
                                if (status != RemoteRefUpdate.Status.OK) {
                                    if (status == RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD) {
                                        return new Status(IStatus.ERROR, GitActivator.getDefault().getBundle()
                                                .getSymbolicName(), 1, " - Status - " + status + " - " //$NON-NLS-1$ //$NON-NLS-2$
                                                        + rf.getSrcRef(),
                                                new PersistenceException(
                                                        Messages.getString("Push.Rejected_NonFastforward"))); //$NON-NLS-1$
                                    }
                                    // Up-to-date is not treated as a failure: the notice and
                                    // doAfter run later on the UI thread, and the job still ends
                                    // with OK.
                                    if (status == RemoteRefUpdate.Status.UP_TO_DATE) {
                                        Display.getDefault().asyncExec(() -> {
                                            MessageDialog.openInformation(getShell(),
                                                    Messages.getString("Push.UpToDate"),
                                                    Messages.getString("Push.UpToDate_Message"));
                                            doAfter();
                                        });
                                        return Status.OK_STATUS;
                                    }
                                    // Any other non-OK status opens the push-failed dialog through
                                    // the UI service when one is available, and the job returns
                                    // OK, so Eclipse adds no second error report.
                                    IGitUIProviderService iGitUIProviderService = IGitUIProviderService.get();
                                    if (iGitUIProviderService != null) {
                                        iGitUIProviderService.openPushFailedDialog(pushResult);
                                    }
                                    return Status.OK_STATUS;
                                }
                            }
                        }
                    }
                    // This is reached only when every ref update is OK, or there are no results or
                    // updates.
                    Display.getDefault().asyncExec(() -> {
                        // Posted asynchronously because the job runs off the UI thread; unlike the
                        // up-to-date path, doAfter is not called here.
                        MessageDialog.openInformation(getShell(), Messages.getString("Push.Success"),
                                Messages.getString("Push.Success_Message")); //$NON-NLS-1$ //$NON-NLS-2$
                    });
                } catch (Throwable e) {
                    // Merge reset and merge cancel end the job with OK, so no error is reported
                    // for them.
                    if (e instanceof MergeResetException || e instanceof MergeCancelException) {
                        return Status.OK_STATUS;
                    }
                    // Every other throwable, including the CoreException raised when the work unit
                    // fails with a PersistenceException, becomes an error status carrying its
                    // message.
                    return new Status(IStatus.ERROR, GitActivator.getDefault().getBundle().getSymbolicName(),
                            1, e.getMessage(), e);
                }
                return Status.OK_STATUS;
            }

            // Runs the pull-and-push as a repository work unit inside a workspace operation;
            // failures are captured rather than thrown inside the unit and re-thrown to the job
            // only after the operation completes.
            private void packagePushCommits(final GitHandler gitHandler, final Project project, IProgressMonitor pm)
                    throws Exception {
                IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                // One-element holder so the anonymous work unit can hand any exception from
                // pullAndPushCommits back to this method.
                final Exception[] expt = new Exception[1];
                RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) { //$NON-NLS-1$

                    @Override
                    protected void run() throws LoginException, PersistenceException {
                        // Called before pullAndPushCommits, so it runs on the head as it stood
                        // before this pull and push.
                        retrieveOldHeadTree(gitHandler);
                        try {
                            PullPushResult pullPushResult = gitHandler.pullAndPushCommits(project, pm);
                            if (pullPushResult != null) {
                                pushResults = pullPushResult.getPushResults();
                                PullResult pullResult = pullPushResult.getPullResult();
                                MultipleMergeResult mergeResults = pullPushResult.getMultipleMergeResult();
                                if (mergeResults != null) {
                                    MergeResult mergeResult = mergeResults.getMergeResult();
                                    if (mergeResult != null) {
                                        // When the multiple-merge result carries a merge result,
                                        // the pull result is rebuilt with the same fetch result
                                        // and source but that merge result, so the pulled event
                                        // reports it.
                                        pullResult = new PullResult(pullResult.getFetchResult(),
                                                pullResult.getFetchedFrom(), mergeResult);
                                    }
                                }
                                if (pullResult != null) {
                                    IRepositoryFactory remoteFactory = ProxyRepositoryFactory.getInstance()
                                            .getRepositoryFactoryFromProvider();
                                    // The pulled event is fired only when the provider factory is
                                    // a remote factory whose delegate is the Git repository
                                    // factory; doAfter runs for any remote factory, even when the
                                    // delegate is not Git.
                                    if (remoteFactory instanceof RemoteRepositoryFactory) {
                                        IRepositoryFactory gitFactory = ((RemoteRepositoryFactory) remoteFactory)
                                                .getDelegateRepositoryFactory();
                                        if (gitFactory instanceof GitRepositoryFactory) {
                                            // The task name shows the project-settings update
                                            // while the event runs, and is reset to an empty name
                                            // afterwards.
                                            if (pm != null) {
                                                pm.beginTask(Messages.getString("PushAction.updateProjectSettings"),
                                                        IProgressMonitor.UNKNOWN);
                                            }
                                            ((GitRepositoryFactory) gitFactory).firePulledEvent(gitHandler, pullResult);
                                            if (pm != null) {
                                                pm.beginTask("", IProgressMonitor.UNKNOWN);
                                            }
                                        }
                                        // syncExec blocks the work unit until doAfter has finished
                                        // on the UI thread.
                                        Display.getDefault().syncExec(() -> {
                                            doAfter();
                                        });
                                    }
                                }
                            }

                        } catch (Exception e) {
                            expt[0] = e;
                        }

                    }
                };

                // Built from the rule the job manager reports for the current thread, and passed
                // to the workspace run below.
                ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
                        .getDefaultGitSchedulingRule(Job.getJobManager().currentRule());

                // AVOID_UPDATE asks the workspace to defer resource change notifications while the
                // work unit runs.
                ResourcesPlugin.getWorkspace().run(monitor -> {
                    factory.executeRepositoryWorkUnit(workUnit);
                    try {
                        // refresh runs only when the work unit raised no PersistenceException;
                        // otherwise the exception is logged at WARN and rethrown as a
                        // CoreException with CANCEL_STATUS that keeps its stack trace.
                        workUnit.throwPersistenceExceptionIfAny();
                        refresh();
                    } catch (PersistenceException pe) {
                        ExceptionHandler.process(pe, Priority.WARN);
                        CoreException ce = new CoreException(Status.CANCEL_STATUS);
                        ce.setStackTrace(pe.getStackTrace());
                        throw ce;
                    }
                }, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
                // Rethrown after the workspace operation, so the job's catch turns it into an
                // error status unless it is a merge reset or cancel.
                if (expt[0] != null) {
                    throw expt[0];
                }
            }
        };
        pushJob.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                // Fires on every completion, whether the result is OK, ERROR or a cancellation.
                afterJob.accept(event);
            }

        });
        // A system job does not appear in the progress view; the popup below is what shows its
        // progress.
        pushJob.setSystem(true);
        pushJob.schedule();
        Display.getDefault().syncExec(() -> {
            // Opens the popup on the UI thread, bound to the shared monitor and to the job just
            // scheduled.
            showPopupDialog(monitor, pushMessage, pushJob, 1500);
        });
    }

}

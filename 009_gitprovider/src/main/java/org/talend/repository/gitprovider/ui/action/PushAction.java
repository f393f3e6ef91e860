/*
 * Pushes the current project's commits to its remote after the user confirms, and runs the slow
 * work in a background job. run first refuses to start while an earlier push job is still
 * unfinished, then asks for confirmation and, outside standard mode, checks for uncommitted files.
 * It also decides whether the current branch is a testing branch and whether the referenced
 * projects must be pushed too, and hands both decisions to the job through atomic flags. The job
 * optionally pushes the referenced projects, then pulls and pushes the current project inside a
 * repository work unit under a git scheduling rule. The work unit stores the push results in a
 * shared field, and the job reads that field to choose the outcome dialog.
 */
package org.talend.repository.gitprovider.ui.action;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Priority;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeResetException;
import org.talend.repository.gitprovider.GitActivator;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.core.MultipleMergeResult;
import org.talend.repository.gitprovider.core.PullPushResult;
import org.talend.repository.gitprovider.core.PullResult;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.dialog.ProgressMonitorAdapter;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;

public class PushAction extends AbstractAction {

    /**
     * Cleared by the job before each push and filled by the work unit in packagePushCommits. It
     * stays null when pullAndPushCommits returns null, and then the result check is skipped and
     * the push is reported as a success.
     */
    private Iterable<PushResult> pushResults = null;
    
    /**
     * Static, so one job is shared by every PushAction instance; run uses it to refuse a second
     * push while this one has not finished.
     */
    private static Job pushJob;

    /**
     * Fixed "Push" label and push icon; the deprecated constructor takes both from the caller
     * instead.
     */
    public PushAction() {
        super();
        setText("Push");
        setImageDescriptor(GitImages.getImageDescriptor(GitImages.IMAGE_PUSH));
    }
    
    @Deprecated
    public PushAction(String text, ImageDescriptor image) {
        super();
        setText(text);
        setImageDescriptor(image);
    }

    @Override
    public void run() {
        // Job.getResult stays null until the job finishes, so a job that is scheduled or running
        // blocks a new push; a null pushJob means no push has been started yet.
        if (pushJob != null && pushJob.getResult() == null) {
            MessageDialog.openInformation(this.getShell(), Messages.getString("PushAction.pushing.title"),
                    Messages.getString("PushAction.pushing.message"));
            return;
        }

        if(checkHasEditorsDirty()) {
            return;
        }
        MessageDialog dlg = new MessageDialog(Display.getDefault().getActiveShell(),
                Messages.getString("PushAction.closeWarnTitle"), null,
                Messages.getString("PullAndMerge.closeWarnMessage"),
                MessageDialog.CONFIRM, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
        // Button index 0 is OK; any other return value, such as Cancel, ends the action before any
        // git work.
        if(dlg.open() != 0) {
            return;
        }

        final Project project = ProjectManager.getInstance().getCurrentProject();
        final GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        
        // check uncommitted, try to auto commit.
        if (!IGITProviderService.get().isStandardMode() && hasUncommittedFiles(gitHandler)) {
            // Standard mode skips this check; in other modes a true result from
            // hasUncommittedFiles ends the push here.
            return;
        }

        // if push current branch, check testing
        final String curBranch = ProjectManager.getCleanBranchName(gitHandler.getCurrentBranchName());
        // These are holders the anonymous job can read later: cleanTestBranchStatus asks for the
        // current branch to be removed from the saved testing branches after a clean push, and
        // pushReferences records the user's consent to push the referenced projects first.
        final AtomicBoolean cleanTestBranchStatus = new AtomicBoolean(false);
        final AtomicBoolean pushReferences = new AtomicBoolean(false);
        try {
            Collection<String> testingBranches = gitHandler.getTestingBranches();
            // Example: if the current branch "dev" is in the testing list and referenced projects
            // exist, the user must confirm, and Cancel aborts the whole push; with no referenced
            // projects, the branch is only marked for cleanup.
            if (testingBranches.contains(curBranch)) {
                List<Project> refProjs = ProjectManager.getInstance().getReferencedProjects();
                if(refProjs != null && !refProjs.isEmpty()) {

                    // The dialog must open on the UI thread, and syncExec waits until the answer
                    // is stored, so the check just below reads the user's choice.
                    Display.getDefault().syncExec(() -> {
                        boolean openConfirm = MessageDialog.openConfirm(null,
                                Messages.getString("PushAction.pushTestingBranch.title"),
                                Messages.getString("PushAction.pushTestingBranch.description"));
                        pushReferences.set(openConfirm);
                    });
                    if (!pushReferences.get()) {
                        return;
                    }
                    
                }
                cleanTestBranchStatus.set(true);
            }
        } catch (Exception e1) {
            // A failure reading the testing branches is only reported; the push goes on with the
            // flags as they were left.
            ExceptionHandler.process(e1);
        }
        
        final List<String> remoteBranchList = new ArrayList<String>();
        try {
            remoteBranchList.addAll(gitHandler.getRemoteBranchs());
        } catch (Exception ex) {
            ExceptionHandler.process(ex, Priority.WARN);
        }
        
        // The same monitor is updated by the job and shown by the popup from showPopupDialog.
        final ProgressMonitorAdapter monitor = new ProgressMonitorAdapter();
        
        final String pushMessage = Messages.getString("PushAction.progress.title");
        pushJob = new Job(pushMessage) {

            @Override
            protected IStatus run(IProgressMonitor pm) {
                try {
                    if (monitor != null) {
                        monitor.beginTask(pushMessage, IProgressMonitor.UNKNOWN);
                    }

                    // A locked remote ends the job with an error status before the timer starts or
                    // anything is pulled.
                    if (!gitHandler.canPush(project)) {
                        PersistenceException e = new PersistenceException(Messages.getString("Push.Cannot_Push_With_Locked_Remote")); //$NON-NLS-1$
                        return new Status(Status.ERROR, GitActivator.getDefault().getBundle().getSymbolicName(), 1, e.getMessage(), e);
                    }

                    // The "push" timer measures the reference push and the pull-and-push, and its
                    // report is printed to standard output.
                    Timer.getTimer("push").start();
                    
                    if (pushReferences.get()) {
                        // If a referenced project fails to push, pushReferences has already shown
                        // the failure dialog, so the job ends quietly with OK and the current
                        // project is not pushed.
                        boolean succeed = PushAction.this.pushReferences(gitHandler, curBranch, monitor);
                        if (!succeed) {
                            return Status.OK_STATUS;
                        }
                    }
                    // pull and push current one .
                    pushResults = null;
                    // pushResults was just cleared so that results left from an earlier run of
                    // this instance can't be read if the work unit never sets them.
                    packagePushCommits(gitHandler, project, monitor);
                    
                    Timer.getTimer("push").stop();
                    final PrintWriter pw = new PrintWriter(System.out);
                    Timer.getTimer("push").print(pw);
                    pw.flush();

                    // the first update that is not OK decides the outcome
                    Iterator<PushResult> pushResultIter = pushResults == null ? null : pushResults.iterator();
                    // Each non-OK update ends the job: REJECTED_NONFASTFORWARD gives an error
                    // status, UP_TO_DATE shows an information dialog and calls doAfter, and any
                    // other status opens the push-failed dialog. Example: updates [OK, UP_TO_DATE]
                    // give the up-to-date dialog, while [OK, OK] fall through to the
                    // testing-branch cleanup and the success dialog.
                    if (pushResultIter != null) {
                        while (pushResultIter.hasNext()) {
                            PushResult pushResult = pushResultIter.next();
                            if (pushResult == null) {
                                continue;
                            }
                            Collection<RemoteRefUpdate> rs = pushResult.getRemoteUpdates();
                            for (RemoteRefUpdate rf : rs) {
                                RemoteRefUpdate.Status status = rf.getStatus();
                                if (status == RemoteRefUpdate.Status.OK) {
                                    continue;
                                }
                                if (status == RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD) {
                                    return new Status(Status.ERROR, GitActivator.getDefault().getBundle().getSymbolicName(), 1, " - Status - " + status + " - " + rf.getSrcRef(), new PersistenceException(Messages.getString("Push.Rejected_NonFastforward"))); //$NON-NLS-1$
                                } else if (status == RemoteRefUpdate.Status.UP_TO_DATE) {
                                    // The job runs off the UI thread, so the dialog is posted with
                                    // asyncExec and the job returns without waiting for it.
                                    Display.getDefault().asyncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            MessageDialog.openInformation(PushAction.this.getShell(),
                                                    Messages.getString("Push.UpToDate"),
                                                    Messages.getString("Push.UpToDate_Message"));
                                            PushAction.this.doAfter();
                                        }
                                    });
                                    return Status.OK_STATUS;
                                }

                                IGitUIProviderService iGitUIProviderService = IGitUIProviderService.get();
                                if (iGitUIProviderService != null) {
                                    iGitUIProviderService.openPushFailedDialog(pushResult);
                                }
                                return Status.OK_STATUS;
                            }
                        }
                    }

                    // The testing branch is removed from the saved list only when no update
                    // failed; a failure while saving is reported, and the success dialog is still
                    // shown.
                    if (cleanTestBranchStatus.get()) {
                        try {
                            Collection<String> testingBranches = gitHandler.getTestingBranches();
                            testingBranches.remove(curBranch);
                            gitHandler.saveTestingBranches(testingBranches);
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }

                    // doAfter is not called here; for a successful push it runs inside the work
                    // unit, and only when a pull result came back through a
                    // RemoteRepositoryFactory.
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openInformation(PushAction.this.getShell(),
                                    Messages.getString("Push.Success"), Messages.getString("Push.Success_Message")); //$NON-NLS-1$ //$NON-NLS-2$

                        }
                    });
                } catch (Throwable e) {
                    // Merge reset and merge cancel count as a user choice and end with OK; every
                    // other throwable, including an exception rethrown by packagePushCommits,
                    // becomes an error status carrying its message.
                    if (e instanceof MergeResetException || e instanceof MergeCancelException) {
                        return Status.OK_STATUS;
                    }
                    return new Status(Status.ERROR, GitActivator.getDefault().getBundle().getSymbolicName(), 1, e.getMessage(), e);
                }
                return Status.OK_STATUS;
            }

            /**
             * pull and push current commits into remote.
             */
            private void packagePushCommits(final GitHandler gitHandler, final Project project, final IProgressMonitor pm) throws Exception {
                final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                // The work unit's run may only throw LoginException or PersistenceException, so
                // any other exception is parked in this one-element array and rethrown after the
                // workspace run returns.
                final Exception[] expt = new Exception[1];
                final RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) {

                    @Override
                    protected void run() throws LoginException, PersistenceException {
                        // Called before pullAndPushCommits, so it runs while the repository is
                        // still in its state from before the pull.
                        retrieveOldHeadTree(gitHandler);
                        try {
                            PullPushResult pullPushResult = gitHandler.pullAndPushCommits(project, pm);
                            if (pullPushResult != null) {
                                pushResults = pullPushResult.getPushResults();
                                PullResult pullResult = pullPushResult.getPullResult();
                                MultipleMergeResult mergeResults = pullPushResult.getMultipleMergeResult();
                                // When a merge result exists, the pull result is rebuilt with the
                                // same fetch result and fetch source but with that merge result,
                                // and that is what the pulled event receives.
                                if (mergeResults != null) {
                                    MergeResult mergeResult = mergeResults.getMergeResult();
                                    if (mergeResult != null) {
                                        pullResult = new PullResult(pullResult.getFetchResult(), pullResult.getFetchedFrom(), mergeResult);
                                    }
                                }
                                // The pulled event fires only when the remote factory delegates to
                                // a GitRepositoryFactory, but doAfter runs for any
                                // RemoteRepositoryFactory; the monitor's task name is set back to
                                // "" once the event has been handled.
                                if (pullResult != null) {
                                    IRepositoryFactory remoteFactory = ProxyRepositoryFactory.getInstance()
                                            .getRepositoryFactoryFromProvider();
                                    if (remoteFactory instanceof RemoteRepositoryFactory) {
                                        IRepositoryFactory gitFactory = ((RemoteRepositoryFactory) remoteFactory)
                                                .getDelegateRepositoryFactory();
                                        if (gitFactory instanceof GitRepositoryFactory) {
                                            if (pm != null) {
                                                pm.beginTask(Messages.getString("PushAction.updateProjectSettings"), IProgressMonitor.UNKNOWN);
                                            }
                                            ((GitRepositoryFactory) gitFactory).firePulledEvent(gitHandler, pullResult);
                                            if (pm != null) {
                                                pm.beginTask("", IProgressMonitor.UNKNOWN);
                                            }
                                        }
                                        // syncExec runs doAfter on the UI thread and blocks the
                                        // work unit until it returns.
                                        Display.getDefault().syncExec(() -> PushAction.this.doAfter());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The exception is stored rather than thrown, so the work unit still
                            // completes normally; packagePushCommits throws it afterwards.
                            expt[0] = e;
                        }
                    }
                    
                };
                IWorkspaceRunnable action = new IWorkspaceRunnable() {
                    
                    @Override
                    public void run(IProgressMonitor pm) throws CoreException {
                        // A PersistenceException recorded by the work unit is logged as a warning
                        // and turned into a CoreException with cancel status, keeping its stack
                        // trace, because IWorkspaceRunnable.run may only throw CoreException;
                        // refresh is skipped in that case.
                        factory.executeRepositoryWorkUnit(workUnit);
                        try {
                            workUnit.throwPersistenceExceptionIfAny();
                            PushAction.this.refresh();
                        } catch(PersistenceException pe) {
                            ExceptionHandler.process(pe, Priority.WARN);
                            CoreException ce = new CoreException(Status.CANCEL_STATUS);
                            ce.setStackTrace(pe.getStackTrace());
                            throw ce;
                        }
                    }
                    
                };
                // The rule is built from the rule the current job already holds. AVOID_UPDATE lets
                // the workspace hold back resource change notifications while the runnable runs.
                ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(Job.getJobManager().currentRule());
                ResourcesPlugin.getWorkspace().run(action, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
                if (expt[0] != null) {
                    throw expt[0];
                }
            }
        };
        // As a system job it stays hidden from the progress view; progress reaches the user only
        // through the popup that showPopupDialog drives with the shared monitor.
        pushJob.setSystem(true);
        pushJob.schedule();
        showPopupDialog(monitor, pushMessage, pushJob, 1500);
    }

    @Override
    protected String getAutoCommitComment() {
        // The push auto-commit template is filled with the uncommitted-files dialog title.
        return Messages.getString("PushAction.hasUncommittedFiles.autoCommitComment",//$NON-NLS-1$
                Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.title.uncommitted"));//$NON-NLS-1$
    }

    /**
     * Commits and pushes the testing branches of the referenced projects; returns false when a push failed.
     */
    private boolean pushReferences(final GitHandler gitHandler, final String curBranch, ProgressMonitorAdapter monitor) throws Exception {
        ProjectManager instance = ProjectManager.getInstance();
        List<Project> allRefProjs = instance.getAllReferencedProjects();

        // Unlike run, which checks getReferencedProjects, this loop walks
        // getAllReferencedProjects, and any exception propagates to the job's catch block as an
        // error status.
        for (Project refProj : allRefProjs) {
            GitHandler refGitHandler = GitHandlerFactory.getHandler(refProj);
            Collection<String> testingBranches = refGitHandler.getTestingBranches();
            String currentBranchName = ProjectManager.getCleanBranchName(refGitHandler.getCurrentBranchName());
            if (testingBranches.contains(currentBranchName)) {
                // A referenced project that resolves to the current project's own handler is not
                // committed or pushed here; only its testing marker is cleared.
                if (gitHandler != refGitHandler) {
                    refGitHandler.status();
                    Set<String> modifiedFiles = refGitHandler.getModifiedFiles();
                    if (modifiedFiles != null && !modifiedFiles.isEmpty()) {
                        GitCommitAbstractStrategy commitStrategy = refGitHandler.getGitRepositoryFactory().getCommitStratey();

                        String message = null;// will be updated later in dialog
                        // A commit wizard opens only when the strategy needs one or uses manual
                        // commit; otherwise, or when the wizard leaves the message null, the
                        // default message with the branch name is used.
                        if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
                            commitStrategy.setDefaultComment(
                                    Messages.getString("PushAction.commit.commitMsg", currentBranchName));
                            commitStrategy.launchCommitWizard(refGitHandler, modifiedFiles);
                            message = commitStrategy.getCommitMessage();
                        }
                        if (message == null) {
                            message = Messages.getString("PushAction.commit.commitMsg", currentBranchName);
                        }

                        refGitHandler.add(modifiedFiles);
                        refGitHandler.commit(null, message, monitor);
                    }
                    // Only the referenced project's current branch is pushed.
                    Iterable<PushResult> pushBranchResult = refGitHandler.pushBranch(refProj, currentBranchName, monitor);
                    Iterator<PushResult> pushBranchResultIter = pushBranchResult.iterator();
                    if (pushBranchResultIter != null) {
                        while (pushBranchResultIter.hasNext()) {
                            PushResult pushResult = pushBranchResultIter.next();
                            if (pushResult == null) {
                                continue;
                            }
                            Collection<RemoteRefUpdate> rs = pushResult.getRemoteUpdates();
                            for (RemoteRefUpdate rf : rs) {
                                RemoteRefUpdate.Status updateStatus = rf.getStatus();
                                // Unlike the main push, UP_TO_DATE counts as success here. The
                                // first other status opens the failure dialog and returns false,
                                // leaving this project's testing marker and any later project's
                                // marker untouched.
                                if (updateStatus == RemoteRefUpdate.Status.OK || updateStatus == RemoteRefUpdate.Status.UP_TO_DATE) {
                                    continue;
                                }
                                IGitUIProviderService iGitUIProviderService = IGitUIProviderService.get();
                                if (iGitUIProviderService != null) {
                                    iGitUIProviderService.openPushFailedDialog(pushResult);
                                }
                                return false;
                            }
                        }
                    }
                }
                // The testing marker is removed only after the branch push succeeded, or when the
                // handler is the current project's own.
                testingBranches.remove(currentBranchName);
                refGitHandler.saveTestingBranches(testingBranches);
            }
        }
        // Also true when no referenced project is on a testing branch.
        return true;
    }
}

/*
 * Switches the current project's Git branch from the UI. run() first checks open editors and
 * uncommitted files. It then builds a workspace runnable that logs off the project, records the
 * target branch and logs back on. That runnable is wrapped in a progress runnable under the Git
 * scheduling rule and run in a modal progress dialog on the UI thread. When a failure reaches its
 * catch block, the runnable tries to restore the previous branch from oldBranch, and after the
 * dialog closes the Git history view is refreshed asynchronously.
 */
package org.talend.repository.gitprovider.ui.action;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.FatalException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.prefs.PreferenceManipulator;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.history.GitHistoryView;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.RestartUtil;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteProviderPlugin;
import org.talend.repository.ui.views.IRepositoryView;

public class SwitchBranchAction extends AbstractAction {

    private static String text = "Switch"; //$NON-NLS-1$

    public SwitchBranchAction() {
    }

    /**
     * Sets the inherited branch field that run() switches to; a name starting with "origin/" is
     * handled as a remote branch.
     */
    public SwitchBranchAction(String branch) {
        this.setBranch(branch);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void run() {
        // Every check up to the runnable's creation happens before anything is logged off, so an
        // early return leaves the project and branch as they were.
        if (checkOtherEditorsOpened()) {
            return;
        }

        boolean canSwitchBranch = true;

        // IGitUIProviderService.get() is called twice, and the null check guards the second call;
        // because of short-circuiting, checkUncommittedFiles runs only when the target branch's
        // mode is not normal.
        if (RemoteHandler.NORMAL_MODE != this.getModeFromBranch(branch) && IGitUIProviderService.get() != null
                && IGitUIProviderService.get().checkUncommittedFiles()) {
            // outside of normal mode, uncommitted files block the switch
            canSwitchBranch = false;
        }

        if (!canSwitchBranch) {
            return;
        }

        Project currentProject = ProjectManager.getInstance().getCurrentProject();

        // The handler is captured by the workspace runnable and used for every Git operation of
        // the switch, starting with the mode check just below.
        GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);

        int currentMode = gitHandler.getMode();
        // Leaving any mode other than normal or read-only for a normal-mode branch is accepted
        // only for "origin/..." names, and only when hasUncommittedFiles returns false; any other
        // name is logged as an error and the switch is abandoned.
        if ((!(RemoteHandler.NORMAL_MODE == currentMode || RemoteHandler.READONLY_MODE == currentMode)
                && (RemoteHandler.NORMAL_MODE == this.getModeFromBranch(branch)))) {
            if ((branch.startsWith("origin/"))) { //$NON-NLS-1$
                if (this.hasUncommittedFiles(gitHandler)) {
                    return;
                }
            } else {
                ExceptionHandler.process(new Exception("Unhandled remote branch name case!"));
                return;
            }
        }

        // the workspace Runnable to do some log on project and switch to new branch.
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            // Branch the project was on before the switch; set in run() and read again by the
            // failure path and by switchBack to restore it.
            private String oldBranch;

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                // Twelve work units are declared: 1 after the project lookup, 1 after formatting
                // the name, 1 after logging off and 8 after logging on, which adds up to 11 before
                // done().
                monitor.beginTask("Switching Branch...", 12);
                boolean canSwitchBack = true;
                String branchDisplay = branch;
                String newBranch = branchDisplay;
                // Strips the remote prefix, so "origin/dev" becomes the local name "dev", while
                // branchDisplay keeps "origin/dev" for messages and mode checks.
                if (branchDisplay.startsWith("origin/")) { //$NON-NLS-1$
                    newBranch = branchDisplay.substring(("origin/").length()); //$NON-NLS-1$
                }

                try {
                    // In offline mode only an already checked-out branch can be used; otherwise
                    // the error dialog is shown synchronously and the runnable returns before
                    // anything is logged off.
                    if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE && !gitHandler.isCheckout(newBranch)) {
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                        Messages.getString("GITUIContentService.Error_Title"), Messages
                                                .getString("GitHandler.Branch_Not_Checkout"),
                                        new PersistenceException(Messages.getString("GitHandler.Branch_Not_Checkout")));
                            }

                        });
                        return;
                    }
                } catch (Exception e) {
                    // Wraps any failure of the offline checkout check as a CoreException, so
                    // workspace.run passes it on to the progress runnable below.
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", //$NON-NLS-1$
                            e.getMessage(), e));
                }
                Project switchProject = null;

                RepositoryContext repContext = getRepositoryContext();

                try {
                    // Picks the freshly read project that has the current project's technical
                    // label and the same non-null EMF project URL; if none matches, switchProject
                    // stays null and the else branch at the end throws.
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if (currentProject.getEmfProject().getUrl() != null
                                    && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", //$NON-NLS-1$
                            e.getMessage(), e));
                }

                monitor.worked(1);

                if (switchProject != null) {
                    // The current branch is recorded before anything changes, so it can be
                    // restored if a later step fails.
                    oldBranch = ProjectManager.getInstance().getMainProjectBranch(currentProject);
                    resetForTag(oldBranch, branchDisplay, gitHandler);
                    try {
                        String localBranch = newBranch;

                        // Local branches already logged on for switchProject; only the membership
                        // test below uses this list.
                        List<String> logonedBranchList = gitHandler.getLocalBranchesLogoned(switchProject);

                        // A remote branch whose local name is already in that list is refused when
                        // canSwitch returns false; the message is queued asynchronously and the
                        // runnable returns before logging off.
                        if (branchDisplay.startsWith("origin/") //$NON-NLS-1$
                                && logonedBranchList.contains(localBranch) && !gitHandler.canSwitch(branchDisplay, newBranch)) {
                            Display.getDefault().asyncExec(new Runnable() {

                                @Override
                                public void run() {
                                    String title = Messages.getString("SwitchBranch.Cannot_Switch_Message_Title"); //$NON-NLS-1$
                                    String message = Messages.getString("SwitchBranch.Cannot_Switch_Message", localBranch, //$NON-NLS-1$
                                            localBranch, branchDisplay);
                                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, message);
                                }
                            });
                            return;
                        }

                        // From here on, newBranch holds the formatted name passed to
                        // setMainProjectBranch, while localBranch keeps the unformatted name used
                        // for the preference and the Git ref.
                        newBranch = ProjectManager.getInstance().getFormatedBranchName(newBranch);
                        monitor.worked(1);

                        // The mode is derived from the displayed name, which still carries any
                        // "origin/" prefix.
                        int mode = getModeFromBranch(branchDisplay);

                        // Local mode saves the branch name with the flag true and normal mode with
                        // false; any other mode saves nothing here.
                        if (mode == RemoteHandler.LOCAL_MODE) {
                            gitHandler.saveBranchNameIntoPreference(switchProject, localBranch, true);
                        } else if (mode == RemoteHandler.NORMAL_MODE) {
                            gitHandler.updateDeleteRefs(currentProject, gitHandler.getLocalTags());
                            // Looks up refs/remotes/origin/<localBranch>; when it is missing, a
                            // non-tracking local branch is force-created (replacing any same-named
                            // one), an error is queued, and the runnable returns without logging
                            // off.
                            if (gitHandler.getRepository().findRef(org.eclipse.jgit.lib.Constants.R_REMOTES + "origin/" //$NON-NLS-1$
                                    + localBranch) == null) {
                                // create the local branch without tracking
                                gitHandler.getGit().branchCreate().setName(localBranch)
                                        .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.NOTRACK).setForce(true)
                                        .call();

                                final String message = Messages.getString("SwitchBranch.Remote_Branch_Not_Exist");
                                Display.getDefault().asyncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        ExceptionMessageDialog.openError(
                                                Display.getDefault().getActiveShell(),
                                                Messages.getString("SwitchBranch.Remote_Branch_Not_Exist_Title"), message,
                                                new PersistenceException(message));
                                    }
                                });

                                return;
                            } else {
                                gitHandler.saveBranchNameIntoPreference(switchProject, localBranch, false);
                            }
                        }

                        // The session is ended first, so the context and main branch can be
                        // changed before logonProject runs for switchProject.
                        IRunProcessService.get().resetAllCodeCacheStatus(true);
                        ProxyRepositoryFactory.getInstance().logOffProject();
                        monitor.worked(1);

                        // Context and main branch are set before logon so that logonProject opens
                        // switchProject on newBranch; on failure the catch path calls switchBack
                        // to point both back.
                        repContext.setProject(switchProject);
                        ProjectManager.getInstance().setMainProjectBranch(switchProject, newBranch);

                        try {
                            RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                        } catch (LoginException loginEx) {
                            // A LoginException either ends the runnable quietly when
                            // handleReStartLoginException returns true, or is rethrown to the
                            // outer catch.
                            if (RestartUtil.handleReStartLoginException(loginEx)) {
                                return;
                            } else {
                                throw loginEx;
                            }
                        } catch (Exception e) {
                            // Only a checkout conflict while the workbench is running gets a
                            // retry: if resetForTagWithPopup returns true, logonProject is called
                            // once more. Every other exception is rethrown to the outer catch,
                            // which restores the old branch.
                            if (!PlatformUI.isWorkbenchRunning()
                                    || (!(e.getCause() instanceof CheckoutConflictException))) {
                                throw e;
                            } else {
                                if (resetForTagWithPopup(oldBranch, branchDisplay, gitHandler)) {
                                    RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                                } else {
                                    throw e;
                                }
                            }
                        }

                        monitor.worked(8);
                        // On the UI thread, clears the repository tree and sets the viewer's
                        // current input again, which makes the navigator rebuild its content for
                        // the switched project.
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                ProjectRepositoryNode.getInstance().cleanup();
                                IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();

                                if (repositoryView instanceof CommonNavigator) {
                                    CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                                    Object input = commonViewer.getInput();
                                    commonViewer.setInput(input);
                                }
                            }
                        });

                        monitor.done();
                        // The project is loaded into the context only after the view has been
                        // reset, and then refresh() runs.
                        ProxyRepositoryFactory.getInstance().loadProjectAndSetContext(ResourceUtils.getProject(switchProject));
                        refresh();

                        // check uncommitted files in a background job through an empty forced work unit
                        Job myJob = new Job(Messages.getString("SwitchBranchAction.checkingUncommittedFiles")) { //$NON-NLS-1$

                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                RepositoryWorkUnit rwu = new RepositoryWorkUnit<Object>("") { //$NON-NLS-1$

                                    @Override
                                    protected void run() throws LoginException, PersistenceException {

                                    }
                                };
                                // The unit's body is empty, so only these flags and the factory's
                                // handling of a forced transaction decide what running it does.
                                rwu.setAvoidUnloadResources(true);
                                rwu.setUnloadResourcesAfterRun(true);
                                rwu.setFilesModifiedOutsideOfRWU(true);
                                rwu.setForceTransaction(true);
                                ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(rwu);
                                return Status.OK_STATUS;
                            }
                        };
                        // The job runs in the background, so the runnable and the dialog finish
                        // without waiting for it.
                        myJob.schedule();

                        // A name starting with "tags/" means a tag was checked out, so the
                        // navigator's tag-mode refresh is queued on the UI thread.
                        if (newBranch.startsWith("tags/")) { //$NON-NLS-1$
                            Display.getDefault().asyncExec(() -> {
                                IGITNavigatorService.get().refreshForTagMode();
                            });
                        }
                    } catch (Exception e) {
                        // On a checkout conflict the warning is shown first, with an extra
                        // sentence when isTagSourceOrTarget holds for the old or new branch.
                        // syncExec makes it appear before the switch back starts.
                        if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                            String msg = Messages
                                    .getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.1");
                            if (isTagSourceOrTarget(oldBranch, branchDisplay)) {
                                msg += Messages
                                        .getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.2");
                            }
                            String message = msg;
                            Display.getDefault().syncExec(
                                    () -> MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                                            Messages.getString("CheckPending.title"), message));
                        }
                        if (canSwitchBack) {
                            Project p;
                            try {
                                // A null result, from either no match or a read failure, skips the
                                // switch back, reports that the project is out of sync, and
                                // returns without rethrowing.
                                p = getOldProject();
                                if (p == null){
                                    Display.getDefault().syncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            String message = Messages.getString("SwitchBranch.Project_Out_Of_Sync_Message"); //$NON-NLS-1$
                                            ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(), Messages
                                                    .getString("SwitchBranch.Project_Out_Of_Sync_Title"), message, new PersistenceException(message));
                                        }
                                    });
                                    return;
                                } else {
                                    // Errors from switchBack are only logged; the original
                                    // exception is still rethrown below.
                                    switchBack(p, monitor);
                                    
                                }
                            } catch (PersistenceException e1) {
                                ExceptionHandler.process(e1);
                            } catch (LoginException e1) {
                                ExceptionHandler.process(e1);
                            }
                        }
                        // Rethrown as a CoreException so that workspace.run fails and the progress
                        // runnable wraps it for the dialog's caller.
                        throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", //$NON-NLS-1$
                                e.getMessage(), e));
                    }
                } else {
                    // Reached when no project that was read matches the current one; it is thrown
                    // as is rather than wrapped in a CoreException.
                    throw new FatalException("Can't switch!"); //$NON-NLS-1$
                }
            }

            // Reverses the forward switch: logs off, points the context and main branch at p and
            // oldBranch, logs on, then resets the repository view on the UI thread. It relies on
            // oldBranch having been set in run().
            private void switchBack(Project p, IProgressMonitor monitor) throws LoginException, PersistenceException {
                RepositoryContext repContext = getRepositoryContext();
                ProxyRepositoryFactory.getInstance().logOffProject();
                repContext.setProject(p);
                ProjectManager.getInstance().setMainProjectBranch(p, oldBranch);
                RemoteProviderPlugin.getDefault().logonProject(p, monitor);
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        ProjectRepositoryNode.getInstance().cleanup();
                        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();

                        if (repositoryView instanceof CommonNavigator) {
                            CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                            Object input = commonViewer.getInput();
                            commonViewer.setInput(input);
                        }
                    }
                });
            }

            // Repeats run()'s project lookup against a fresh readProject result; any exception
            // makes it return null, the same result as finding no match.
            private Project getOldProject() {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                Project switchProject = null;
                try {
                    RepositoryContext repContext = getRepositoryContext();
                    repContext.getFields();

                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if (currentProject.getEmfProject().getUrl() != null
                                    && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
                return switchProject;
            }
        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    // The rule is derived from the workspace root, so jobs holding conflicting
                    // rules wait while the switch runs; AVOID_UPDATE defers resource change
                    // notifications until the runnable ends.
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(schedulingRule);
                    workspace.run(runnable, rule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    // The CoreException is logged here and passed on inside an
                    // InvocationTargetException, whose cause the caller hands to ExceptionHandler.
                    CommonExceptionHandler.process(e);
                    throw new InvocationTargetException(e);
                }
            }
        };

        // The dialog forks the work to another thread with cancel disabled, and syncExec makes
        // run() wait until it is done; the dialog is created without a parent shell.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    new ProgressMonitorDialog(null).run(true, false, iRunnableWithProgress);
                } catch (InvocationTargetException e) {
                    ExceptionHandler.process(e.getCause());
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        });

        // Queued after the dialog has closed, so the history view, if it is open on the active
        // page, is refreshed once the switch has ended, whether it succeeded or not.
        Display.getDefault().asyncExec(() -> {
            if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                    && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
                IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                GitHistoryView view = (GitHistoryView) activePage
                        .findView("org.talend.repository.gitprovider.ui.history.gitHistoryView"); //$NON-NLS-1$
                if (view != null) {
                    view.refresh(true);
                }
            }

        });
    }

    @Deprecated
    private void saveLastLogonMode(Project project, String branch, int mode) throws PersistenceException {
        // stores the last logon mode of the branch in the preferences
        PreferenceManipulator prefManipulator = new PreferenceManipulator();
        prefManipulator.setLastLogonMode(ProjectUrlHelper.fromProject(project.getEmfProject()).getLocation(),
                project.getTechnicalLabel(), branch, mode);
    }

    /**
     * Auto-commit message for uncommitted files: the switch-specific template filled with the
     * title of the uncommitted-files dialog.
     */
    @Override
    protected String getAutoCommitComment() {
        return Messages.getString("SwitchBranchAction.hasUncommittedFiles.autoCommitComment", //$NON-NLS-1$
                Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.title.uncommitted")); //$NON-NLS-1$
    }

}

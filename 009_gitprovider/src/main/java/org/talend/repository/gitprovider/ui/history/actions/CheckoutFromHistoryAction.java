/*
 * Creates a local branch at the commit selected in a commit graph table and then, if the user
 * agrees, moves the open project onto that branch. run checks the typed name against three rules
 * in turn: illegal characters, an existing local branch, and git ref-name rules. It then creates
 * the branch, passes the name to setBranch and calls the superclass run. switchBranch runs a
 * workspace runnable in a modal progress dialog, which reads the inherited branch field, logs off,
 * points the repository context at the matching project and branch, and logs on again. If a step
 * fails after the checks, it tries to log back onto the previous branch and then rethrows.
 */
package org.talend.repository.gitprovider.ui.history.actions;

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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.action.AbstractAction;
import org.talend.repository.gitprovider.ui.dialog.CheckoutBranchDialog;
import org.talend.repository.gitprovider.ui.dialog.InformDialog;
import org.talend.repository.gitprovider.ui.history.CommitGraphTable;
import org.talend.repository.gitprovider.ui.history.GitHistoryView;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.RestartUtil;
import org.talend.repository.gitprovider.utils.ValidationUtils;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteProviderPlugin;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Checkout as a branch
 *
 */
public class CheckoutFromHistoryAction extends AbstractAction {

    /**
     * Source of the start commit; only the first element of its current selection is used, cast to
     * RevCommit.
     */
    private CommitGraphTable commitGraphTable;

    public CheckoutFromHistoryAction(final CommitGraphTable commitGraphTable) {
        this.commitGraphTable = commitGraphTable;
        setText("Checkout as a branch");
        setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.PROCESS_ICON));
    }

    /**
     * Each failed check shows an error dialog and returns before anything is created. Any
     * exception from the checks or from branch creation is passed to ExceptionHandler and also
     * ends the action, so the switch prompt only appears after the branch exists.
     */
    @Override
    public void run() {
        // don't allow new branch creation when multi tabs is open
        if (checkOtherEditorsOpened()) {
            return;
        }

        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        Shell shell = Display.getCurrent().getActiveShell();
        RevCommit commit = RevCommit.class.cast(commitGraphTable.getCommitSelection().getFirstElement());
        // The dialog shows the full hex id of the selected commit as the start point.
        final CheckoutBranchDialog dialog = new CheckoutBranchDialog(shell, commit.getId().getName(), this.getText());

        if (dialog.open() == Dialog.OK) {
            final String target = dialog.getTargetName();
            try {
                // A true result means the name is rejected.
                if (gitHandler.checkIllegalCharacter(target)) {
                    String message = Messages.getString("Branch.Illegal_Branch_Message"); //$NON-NLS-1$
                    ExceptionMessageDialog.openError(shell, Messages.getString("Branch.Illegal_Branch_Name"), message,
                            new PersistenceException(message));
                    return;
                }

                // An exact match with an existing local branch name is refused before the ref-name
                // validation runs.
                if (gitHandler.getLocalBranchs().contains(target)) {
                    String message = Messages.getString("CheckoutBranch.Same_With_Branch_Name_Exception"); //$NON-NLS-1$
                    ExceptionMessageDialog.openError(shell,
                            Messages.getString("CheckoutBranch.Same_With_Branch_Name_Exception_Title"), message);
                    return;
                }

                // this is for other git invalid refs name, see RefNameInputValidator
                String message = ValidationUtils.getRefNameInputValidator(gitHandler.getRepository(), Constants.R_HEADS, true)
                        .isValid(target);
                // The validator returns null or an empty string for a valid name. Otherwise every
                // occurrence of "refs/heads/" is removed so only the short name shows, e.g.
                // "refs/heads/a..b is invalid" becomes "a..b is invalid".
                if (message != null && !message.isEmpty()) {
                    String errorMessage = message.replaceAll(Constants.R_HEADS, "");
                    ExceptionMessageDialog.openError(shell, Messages.getString("Branch.Illegal_Branch_Name"), errorMessage,
                            new PersistenceException(errorMessage));
                    return;
                }

                gitHandler.createNewBranch(commit, target, false);
                setBranch(target);
            } catch (Exception e) {
                ExceptionHandler.process(e);
                return;
            }

            // Reached only after createNewBranch and setBranch succeeded.
            super.run();

            InformDialog informDialog = new InformDialog(shell,
                    Messages.getString("NewBranch.Switch"), Messages.getString("NewBranch.Switch_Message"), true);
            if (informDialog.open() == Dialog.OK) {
                switchBranch();
            }
        }
    }

    /**
     * The runnable runs on a forked thread of the progress dialog. For that reason every dialog
     * and viewer call inside it goes through Display.syncExec or asyncExec.
     */
    private void switchBranch() {
        final Project currentProject = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);

        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            // Captured before the context is changed. switchBack restores it, and the conflict
            // handling passes it to the tag helpers.
            private String oldBranch;

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                // The 12 units are spent as 1 after the project lookup, 1 after the name check, 1
                // after log off and 8 after logon (11 in total). monitor.done then completes the
                // task.
                monitor.beginTask("Switching Branch...", 12);
                boolean canSwitchBack = true;
                String branchDisplay = branch;
                String newBranch = branchDisplay;
                // A remote-tracking name keeps its full form for display and loses the remote
                // prefix for local use, e.g. "origin/dev" gives branchDisplay "origin/dev" and
                // newBranch "dev".
                if (branchDisplay.startsWith(Constants.DEFAULT_REMOTE_NAME + "/")) {
                    newBranch = branchDisplay.substring((Constants.DEFAULT_REMOTE_NAME + "/").length());
                }
                try {
                    // In offline mode a branch that is not checked out locally cannot be used. The
                    // error is shown on the UI thread and the runnable returns before logging off.
                    if (gitHandler.getMode() == RemoteHandler.OFFLINE_MODE && !gitHandler.isCheckout(newBranch)) {
                        Display.getDefault().syncExec(() -> {
                            ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                    Messages.getString("GITUIContentService.Error_Title"),
                                    Messages.getString("GitHandler.Branch_Not_Checkout"),
                                    new PersistenceException(Messages.getString("GitHandler.Branch_Not_Checkout")));
                        });
                        return;
                    }
                } catch (Exception e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e));
                }

                // The match needs the same technical label and an equal, non-null EMF project URL.
                // With a null URL on the current project nothing matches and FatalException is
                // thrown.
                Project switchProject = null;
                RepositoryContext repContext = getRepositoryContext();
                try {
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    final String curProjTechLabel = currentProject.getTechnicalLabel();

                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if ((currentProject.getEmfProject().getUrl() != null)
                                    && (currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl()))) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e));
                }
                monitor.worked(1);

                if (switchProject == null) {
                    throw new FatalException("Can't switch!");
                }

                // old branch
                oldBranch = ProjectManager.getInstance().getMainProjectBranch(currentProject);

                // only reset for tag
                resetForTag(oldBranch, branchDisplay, gitHandler);

                try {
                    final String localBranch = newBranch;
                    // A remote branch whose local name is already among the logged-on branches is
                    // blocked when canSwitch says no. The reason is shown asynchronously and
                    // nothing has been changed yet.
                    List<String> logonedBranchList = gitHandler.getLocalBranchesLogoned(switchProject);
                    if (branchDisplay.startsWith(Constants.DEFAULT_REMOTE_NAME + "/") && logonedBranchList.contains(localBranch)
                            && !gitHandler.canSwitch(branchDisplay, newBranch)) {
                        Display.getDefault().asyncExec(() -> {
                            String title = Messages.getString("SwitchBranch.Cannot_Switch_Message_Title");
                            String message = Messages.getString("SwitchBranch.Cannot_Switch_Message", localBranch, localBranch,
                                    branchDisplay);
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, message);
                        });
                        return;
                    }

                    // new branch
                    newBranch = ProjectManager.getInstance().getFormatedBranchName(newBranch);

                    // After this point the order matters: log off, set the context project, set
                    // the main branch, then log on. This way logonProject opens the new branch and
                    // not the old one.
                    monitor.worked(1);

                    // Only local mode stores the branch in preferences, and it stores the name
                    // without the remote prefix.
                    int mode = getModeFromBranch(branchDisplay);
                    if (mode == RemoteHandler.LOCAL_MODE) {
                        gitHandler.saveBranchNameIntoPreference(switchProject, localBranch, true);
                    }

                    IRunProcessService.get().resetAllCodeCacheStatus(true);
                    ProxyRepositoryFactory.getInstance().logOffProject();

                    monitor.worked(1);

                    repContext.setProject(switchProject);
                    ProjectManager.getInstance().setMainProjectBranch(switchProject, newBranch);

                    try {
                        RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                    } catch (LoginException loginEx) {
                        // When the restart handler takes the login failure, the runnable returns
                        // quietly. There is no switch back and no further steps run.
                        if (RestartUtil.handleReStartLoginException(loginEx)) {
                            return;
                        } else {
                            throw loginEx;
                        }
                    } catch (Exception e) {
                        // On a checkout conflict the user may reset; logon is then retried once.
                        // Otherwise the conflict goes to the outer catch, which switches back.
                        if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                            // On a checkout conflict the user may reset through the popup, and
                            // logon is then retried exactly once. A second failure, or a refusal,
                            // goes to the outer catch.
                            if (resetForTagWithPopup(oldBranch, branchDisplay, gitHandler)) {
                                RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
                    // The 8 units are credited only after logon succeeds.
                    monitor.worked(8);
                    // cleanup drops the cached repository tree. Setting the same input again makes
                    // the navigator rebuild its content from the newly logged-on project.
                    Display.getDefault().syncExec(() -> {
                        ProjectRepositoryNode.getInstance().cleanup();
                        // refresh process after cleanup
                        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                        if (repositoryView instanceof CommonNavigator) {
                            CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                            Object input = commonViewer.getInput();
                            commonViewer.setInput(input);
                        }
                    });
                    monitor.done();

                    // Loads the switched project and sets it as context after the UI refresh, then
                    // refreshes with the inherited refresh.
                    ProxyRepositoryFactory.getInstance().loadProjectAndSetContext(ResourceUtils.getProject(switchProject));
                    refresh();

                    // The work unit has an empty body. The flags make the factory run a
                    // transaction that detects files changed outside the repository and unloads
                    // resources afterwards.
                    final Job myJob = new Job(Messages.getString("SwitchBranchAction.checkingUncommittedFiles")) {

                        @Override
                        protected IStatus run(final IProgressMonitor monitor) {
                            // empty unit, run only to check files modified outside of the repository
                            RepositoryWorkUnit<Object> rwu = new RepositoryWorkUnit<Object>("") {

                                @Override
                                protected void run() throws LoginException, PersistenceException {

                                }
                            };

                            rwu.setAvoidUnloadResources(true);

                            rwu.setUnloadResourcesAfterRun(true);
                            rwu.setFilesModifiedOutsideOfRWU(true);
                            rwu.setForceTransaction(true);

                            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(rwu);
                            return Status.OK_STATUS;
                        }
                    };

                    // The job is only scheduled. The runnable does not wait for it, so the switch
                    // counts as done before the check finishes.
                    myJob.schedule();

                    // A formatted name starting with "tags/" puts the navigator into tag mode on
                    // the UI thread.
                    if (newBranch.startsWith("tags/")) {
                        Display.getDefault().asyncExec(() -> {
                            IGITNavigatorService.get().refreshForTagMode();
                        });
                    }
                } catch (Exception e) {

                    // Only a checkout conflict while the workbench is running gets the
                    // manual-commit warning. The second message part is added when the old or new
                    // branch is a tag.
                    if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                        String msg = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.1");
                        if (isTagSourceOrTarget(oldBranch, branchDisplay)) {
                            msg += Messages.getString(
                                    "GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.2");
                        }
                        final String message = msg;
                        Display.getDefault().syncExec(() -> {
                            MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                                    Messages.getString("CheckPending.title"), message);
                        });
                    }

                    // try to switch back if canSwitchBack == true
                    if (canSwitchBack) {
                        // If the old project cannot be found, the out-of-sync error is shown and
                        // the runnable returns without rethrowing the original exception.
                        // Otherwise switchBack runs; its PersistenceException or LoginException is
                        // only logged, and the original error is still rethrown below.
                        try {
                            Project p = getOldProject();
                            if (p == null) {
                                Display.getDefault().syncExec(() -> {
                                    String message = Messages.getString("SwitchBranch.Project_Out_Of_Sync_Message");
                                    ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                            Messages.getString("SwitchBranch.Project_Out_Of_Sync_Title"), message,
                                            new PersistenceException(message));
                                });
                                return;
                            }
                            switchBack(p, monitor);
                        } catch (PersistenceException e1) {
                            ExceptionHandler.process(e1);
                        } catch (LoginException e1) {
                            ExceptionHandler.process(e1);
                        }
                    }
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e));
                }
            }

            // Repeats the forward sequence for the old branch: log off, set context and branch,
            // log on, refresh the viewer. It does not reload the project context or schedule the
            // check job.
            private void switchBack(Project p, IProgressMonitor monitor) throws LoginException, PersistenceException {
                RepositoryContext repContext = getRepositoryContext();

                ProxyRepositoryFactory.getInstance().logOffProject();

                repContext.setProject(p);
                ProjectManager.getInstance().setMainProjectBranch(p, oldBranch);

                RemoteProviderPlugin.getDefault().logonProject(p, monitor);
                Display.getDefault().syncExec(() -> {
                    ProjectRepositoryNode.getInstance().cleanup();
                    // refresh process after cleanup
                    IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                    if (repositoryView instanceof CommonNavigator) {
                        CommonViewer commonViewer = ((CommonNavigator) repositoryView).getCommonViewer();
                        Object input = commonViewer.getInput();
                        commonViewer.setInput(input);
                    }
                });
            }

            // Repeats the lookup by technical label and URL against whatever project is current
            // after the failed switch. It returns null on any exception or when nothing matches.
            private Project getOldProject() {
                final Project currentProject = ProjectManager.getInstance().getCurrentProject();

                Project switchProject = null;
                try {
                    RepositoryContext repContext = getRepositoryContext();
                    repContext.getFields();

                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                    final String curProjTechLabel = currentProject.getTechnicalLabel();

                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if ((currentProject.getEmfProject().getUrl() != null)
                                    && (currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl()))) {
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

        // Blocks the calling UI thread until the switch ends. The dialog forks and cannot be
        // cancelled. The Git scheduling rule keeps other Git jobs out, and AVOID_UPDATE lets
        // resource change notifications be deferred while the operation runs.
        Display.getDefault().syncExec(() -> {
            try {
                new ProgressMonitorDialog(null).run(true, false, (monitor) -> {
                    try {
                        IWorkspace workspace = ResourcesPlugin.getWorkspace();
                        ISchedulingRule rule = GitSchedulingRuleManager.getInstance()
                                .getDefaultGitSchedulingRule(workspace.getRoot());
                        workspace.run(runnable, rule, IWorkspace.AVOID_UPDATE, monitor);
                    } catch (CoreException e) {
                        CommonExceptionHandler.process(e);
                        // The CoreException is logged here and wrapped again, so the outer catch
                        // receives it as the cause.
                        throw new InvocationTargetException(e);
                    }
                });
            } catch (InvocationTargetException e) {
                ExceptionHandler.process(e.getCause());
            } catch (InterruptedException e) {
                // do nothing
            }
        });

        // Runs later on the UI thread whether or not the switch succeeded. It is skipped when
        // there is no workbench, window or active page, and it refreshes the history view only if
        // that view is open.
        Display.getDefault().asyncExec(() -> {
            if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null
                    || PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
                return;
            }
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            GitHistoryView view = (GitHistoryView) activePage
                    .findView("org.talend.repository.gitprovider.ui.history.gitHistoryView");
            if (view != null) {
                view.refresh(true);
            }
        });
    }

}

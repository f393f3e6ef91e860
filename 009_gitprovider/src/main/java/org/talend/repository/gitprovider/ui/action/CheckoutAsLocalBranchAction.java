/*
 * Checks out the branch held in branch as a local branch under a name the user picks, then moves
 * the logged-on project over to that branch. run asks for the name, rejects illegal, clashing or
 * invalid names, and creates the local ref when it is missing. It then runs a workspace runnable
 * under the Git scheduling rule inside a progress dialog that cannot be canceled. That runnable
 * finds the matching project record, logs off, records the new main branch, logs on again and
 * refreshes the repository view; when a later step fails, it tries to log back on to the branch
 * that was current before. Afterwards the repository factory is initialized again, the parent run
 * executes and the Git history view is refreshed.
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.FatalException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.dialog.CheckoutAsLocalBranchDialog;
import org.talend.repository.gitprovider.ui.history.GitHistoryView;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.RestartUtil;
import org.talend.repository.gitprovider.utils.ValidationUtils;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteProviderPlugin;
import org.talend.repository.ui.views.IRepositoryView;

public class CheckoutAsLocalBranchAction extends AbstractAction {

    /**
     * Label returned by getText; it is a fixed English string, not a message key.
     */
    private static String text = "check out as local branch";

    /**
     * Set through setIsTag; when true, the legacy-mode check for a refs/remotes/ ref matching the
     * source is skipped.
     */
    private boolean isTag;

    public void setIsTag(boolean isTag) {
        this.isTag = isTag;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void run() {
        // When checkOtherEditorsOpened reports true, the action stops before any dialog opens.
        if (checkOtherEditorsOpened()) {
            return;
        }
        final Project project = ProjectManager.getInstance().getCurrentProject();
        final GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        Shell shell = Display.getCurrent().getActiveShell();
        // The dialog is seeded with the source ref, and getTargetName is read only after the user
        // confirms with OK.
        CheckoutAsLocalBranchDialog cabdd = new CheckoutAsLocalBranchDialog(shell, branch);
        int open = cabdd.open();
        if (open == Dialog.OK) {
            String target = cabdd.getTargetName();
            try {
                // A null or empty name ends the action at the else branch without any message.
                if (target != null && !target.equals("")) {
                    // Illegal characters are reported in a synchronous error dialog, and nothing
                    // else happens.
                    if(gitHandler.checkIllegalCharacter(target)) {
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                String message = Messages.getString("Branch.Illegal_Branch_Message");
                                ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                        Messages.getString("Branch.Illegal_Branch_Name"), message, new PersistenceException(message));
                            }
                        });
                        return;
                    }
                    // The name is refused when the handler finds a clash with a remote or local
                    // branch relative to the source. It is also refused when the name is already
                    // among the logged-on project's local branches.
                    if ((gitHandler.checkIfSameWithRemoteBranch(branch, target)) || (gitHandler.checkIfSameWithLocalBranch(branch, target))
                            || isAlreadyCheckout(target, gitHandler)) {
                        String message = Messages.getString("CheckoutBranch.Same_With_Branch_Name_Exception");
                        ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                Messages.getString("CheckoutBranch.Same_With_Branch_Name_Exception_Title"), message,
                                new PersistenceException(message));
                        return;
                    }
                    // first check if the new branch name is a valid name
                    if(!branch.equalsIgnoreCase("origin/" + target)) {
                        // Validation is skipped when the target is just the source's short name,
                        // for example source origin/dev with target dev. Otherwise the name is
                        // checked as a refs/heads/ ref, and that prefix is removed from any
                        // message the validator returns.
                        String message = ValidationUtils
                                .getRefNameInputValidator(gitHandler.getRepository(), "refs/heads/", true).isValid(target);
                        if (message != null && !message.isEmpty()) {
                            String errorMessage = message.replaceAll("refs/heads/", "");
                            Display.getDefault().syncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                                    Messages.getString("Branch.Illegal_Branch_Name"), errorMessage,
                                                    new PersistenceException(errorMessage));
                                        }
                                    });
                            return;
                        }
                    }
                    // create the new branch locally if it doesn't exist yet
                    if (gitHandler.getGit().getRepository().findRef("refs/heads/" + target) == null && !branch.equals("origin/" + target)) {
                        gitHandler.createNewBranch(branch, target, false);
                    } else if (gitHandler.getGit().getRepository().findRef("refs/heads/" + target) == null && branch.equals("origin/" + target)) {
                        gitHandler.createNewBranch(branch, target, true);
                    }

                    String cleanBranchName = ProjectManager.getCleanBranchName(branch);
                    if (!"master".equals(cleanBranchName) && !"main".equals(cleanBranchName) ) {
                    	cleanBranchName = "branches/" + cleanBranchName;
                    }

                } else {
                    return;
                }

            } catch (Exception e1) {
                // A failure while checking or creating the branch is logged, and the switch is not
                // attempted.
                ExceptionHandler.process(e1);
                return;
            }
            // Does the actual switch on the forked thread of the progress dialog, so every UI call
            // inside it goes through Display.
            IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                // Main branch before the switch. It is captured before the logoff so that
                // switchBack and the conflict messages can refer to it.
                private String oldBranch;
                @Override
                public void run(IProgressMonitor monitor) throws CoreException {
                    monitor.beginTask("Switching Branch...", 14);
                    boolean canSwitchBack = true;
                    Project currentProject = ProjectManager.getInstance().getCurrentProject();
                    Project switchProject = null;
                    // Offline users get an error before anything has been logged off, so there is
                    // nothing to restore.
                    if (getRepositoryContext().isOffline()) {
                        canSwitchBack = false;
                        throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", "User is offline", null));
                    }

                    try {
                        Project[] allProjects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                        String curProjTechLabel = currentProject.getTechnicalLabel();
                        // make sure to match the project label and qualifier (Url)
                        for(Project p : allProjects) {
                            // A current project whose URL is null never matches. switchProject
                            // then stays null and the switch ends at the FatalException below.
                            if (p.getTechnicalLabel().equals(curProjTechLabel) &&
                                    currentProject.getEmfProject().getUrl() != null &&
                                    currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e));
                    }
                    monitor.worked(1);

                    // This is thrown outside the try, so no switch-back is attempted; the project
                    // is still logged on at this point.
                    if (switchProject == null) {
                        // if we cannot find the desired project, throw exception
                        throw new FatalException("Can't switch!");
                    }


                    // Read while the old project is still logged on, before resetForTag and the
                    // logoff change anything.
                    oldBranch = ProjectManager.getInstance().getMainProjectBranch(
                            currentProject);
                    resetForTag(oldBranch, target, gitHandler);
                    // log off current project
                    try {
                        ProxyRepositoryFactory.getInstance().logOffProject();
                        monitor.worked(1);
                        String branch = target;
                        // Stored branch path: dev becomes branches/dev, while master and main stay
                        // unchanged.
                        if (!"master".equals(target) && !"main".equals(target)) { //$NON-NLS-1$ //$NON-NLS-2$
                            branch = "branches/" + target;
                        }

                        getRepositoryContext().setProject(switchProject);
                        monitor.worked(1);
                        // The mode comes from the stored path; only a path starting with tags gets
                        // read-only mode.
                        int mode = getModeFromBranch(branch);
                        // Only in legacy local mode: the local tags are passed to
                        // updateDeleteRefs. Unless this is a tag, a missing remote ref for the
                        // source makes the code force-create the target without tracking, warn
                        // asynchronously and leave by switching back.
                        if (mode == RemoteHandler.LOCAL_MODE && IGITNavigatorService.get().isLegacyMode()) {
                            gitHandler.updateDeleteRefs(currentProject, gitHandler.getLocalTags());
                            //check that remote branch exist
                            if (!isTag && gitHandler.getRepository().findRef("refs/remotes/" + CheckoutAsLocalBranchAction.this.branch) == null) {
                                gitHandler.getGit().branchCreate()
                                .setName(target)
                                .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.NOTRACK)
                                .setForce(true)
                                .call();
                                String message = Messages.getString("CheckoutBranch.Remote_Branch_Not_Exist");
                                Display.getDefault().asyncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                                Messages.getString("CheckoutBranch.Remote_Branch_Not_Exist_Title"), message,
                                                new PersistenceException(message));
                                    }
                                });
                                // The project, already logged off, is logged on again on the old
                                // branch before returning.
                                switchBack(switchProject, monitor);
                                return;
                            }

                        }
                        if (mode == RemoteHandler.LOCAL_MODE) {
                            // Only local-mode switches write the branch name into the preferences;
                            // read-only switches just set the main branch.
                            gitHandler.saveBranchNameIntoPreference(switchProject, target, true);
                        }
                        // The new branch path is recorded on the project before it is logged on
                        // again.
                        ProjectManager.getInstance().setMainProjectBranch(switchProject, branch);

                        GitHandlerFactory.clean();
                        try {
                            RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                        } catch (LoginException e) {
                            // If RestartUtil handles the login error, the runnable just returns
                            // and skips the view refresh and the work unit. Otherwise the error
                            // reaches the outer catch, which restores the old branch.
                            if(!RestartUtil.handleReStartLoginException(e)) {
                                throw e;
                            }
                            return;
                        } catch (Exception e) {
                            // on a checkout conflict while the workbench is running, offer a reset and log on again
                            if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                                // Logs on again only when resetForTagWithPopup returns true.
                                // Otherwise the conflict goes to the outer catch, which switches
                                // back.
                                if (resetForTagWithPopup(oldBranch, target, gitHandler)) {
                                    RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                                } else {
                                    throw e;
                                }
                            } else {
                                throw e;
                            }
                        }
                        monitor.worked(8);

                        // On the UI thread, the repository node tree is cleaned up and the
                        // navigator's input is set again to itself, which makes the viewer rebuild
                        // from the root.
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                ProjectRepositoryNode.getInstance().cleanup();
                                IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                                if (repositoryView instanceof CommonNavigator) {
                                    CommonNavigator commonNavigator = (CommonNavigator) repositoryView;
                                    CommonViewer commonViewer = commonNavigator.getCommonViewer();
                                    Object root = commonViewer.getInput();
                                    commonViewer.setInput(root); // root element
                                }
                            }
                        });

                        monitor.worked(1);
                        // The body is empty; the unit is executed only so the factory's work-unit
                        // handling runs with these flags, which mark files as modified outside a
                        // work unit.
                        RepositoryWorkUnit rwu = new RepositoryWorkUnit(switchProject, "Switch Project") {

                            @Override
                            protected void run() throws LoginException, PersistenceException {
                            }
                        };
                        rwu.setAvoidUpdate(false);
                        rwu.setAvoidUnloadResources(false);
                        rwu.setFilesModifiedOutsideOfRWU(true);
                        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(rwu);
                        monitor.worked(1);
                        monitor.done();
                    } catch (Exception e) {
                        // If connection fail when workbench is running, we inform the user that there are uncomitted changes that
                        // may have been overwritten
                        if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                            String msg = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.1"); //$NON-NLS-1$
                            if (CheckoutAsLocalBranchAction.this.isTagSourceOrTarget(oldBranch, target)) {
                                msg += Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.2"); //$NON-NLS-1$
                            }
                            final String message = msg;
                            Display.getDefault().syncExec(() -> MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                                    Messages.getString("CheckPending.title"), message)); //$NON-NLS-1$

                        }
                        // Looks up the stored project that matches switchProject by label and URL
                        // and logs back on to oldBranch. Errors during this step are only logged,
                        // so the original failure is still rethrown below.
                        if (canSwitchBack) {
                            try {
                                Project p = getOldProject(switchProject);
                                if (p != null) {
                                    switchBack(p, monitor);
                                }
                            } catch (PersistenceException e1) {
                                ExceptionHandler.process(e1);
                            } catch (LoginException e1) {
                                ExceptionHandler.process(e1);
                            }
                        }

                        // The wrapped error travels out of workspace.run and through the
                        // InvocationTargetException, and is finally logged by the handler after
                        // the progress dialog.
                        throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", e.getMessage(), e));
                    }
                }

                // Maps a branch path to a remote-handler mode: tags/v1 gives READONLY_MODE, while
                // branches/dev or main gives LOCAL_MODE.
                private int getModeFromBranch(String branch) {
                    if (branch.startsWith("tags")) {
                        return RemoteHandler.READONLY_MODE;
                    }
                    return RemoteHandler.LOCAL_MODE;
                }

                // The order is logoff, set the context project, restore oldBranch as the main
                // branch, log on, then refresh the repository view on the UI thread.
                private void switchBack(Project p, IProgressMonitor monitor) throws LoginException, PersistenceException {

                    RepositoryContext repContext = getRepositoryContext();
                    ProxyRepositoryFactory.getInstance().logOffProject();
                    repContext.setProject(p);
                    ProjectManager.getInstance().setMainProjectBranch(p,
                            oldBranch);
                    RemoteProviderPlugin.getDefault().logonProject(p, monitor);
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            ProjectRepositoryNode.getInstance().cleanup();
                            IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                            if (repositoryView instanceof CommonNavigator) {
                                CommonNavigator commonNavigator = (CommonNavigator) repositoryView;
                                CommonViewer commonViewer = commonNavigator.getCommonViewer();
                                Object root = commonViewer.getInput();
                                commonViewer.setInput(root); // root element
                            }
                        }
                    });
                }

                // Re-reads all stored projects and returns the first whose technical label and URL
                // match the given project. It returns null when none matches or when reading
                // fails; the failure is logged.
                private Project getOldProject(Project currentProject) {
                    Project switchProject = null;
                    try {
                        RepositoryContext repContext = getRepositoryContext();
                        repContext.getFields();

                        Project[] allProjects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().readProject();
                        String curProjTechLabel = currentProject.getTechnicalLabel();
                        for (Project p : allProjects) {
                            if (p.getTechnicalLabel().equals(curProjTechLabel) &&
                                    currentProject.getEmfProject().getUrl() != null && currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    } catch (BusinessException e) {
                        ExceptionHandler.process(e);
                    }
                    return switchProject;
                }

            };
            // Adapts the workspace runnable for the progress dialog: it runs under the Git rule
            // derived from the workspace root with AVOID_UPDATE, and wraps a CoreException in
            // InvocationTargetException because this interface cannot throw it.
            IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        IWorkspace workspace = ResourcesPlugin.getWorkspace();
                        ISchedulingRule schedulingRule = workspace.getRoot();
                        ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(schedulingRule);
                        workspace.run(runnable, rule, IWorkspace.AVOID_UPDATE, monitor);
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            };
            try {
                // Forked and not cancelable. initialize runs only when the switch completed
                // without an exception.
                new ProgressMonitorDialog(null).run(true, false, iRunnableWithProgress);
                ProxyRepositoryFactory.getInstance().initialize();
            } catch (InvocationTargetException e1) {
                // The cause is the CoreException built inside the runnable, so the original
                // failure message is what gets logged.
                ExceptionHandler.process(e1.getCause());
            } catch (InterruptedException e1) {
                // Work is canceled.
            } catch (PersistenceException e1) {
                ExceptionHandler.process(e1);
            }

            // Runs whether the switch succeeded or failed, because each catch above falls through
            // to this point.
            super.run();
            Display.getDefault().asyncExec(() -> {
                // The history refresh is skipped when there is no workbench, active window or
                // active page.
                if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null
                        || PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
                    return;
                }
                IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // The view is looked up by its id and refreshed only if it is open.
                GitHistoryView view = (GitHistoryView) activePage
                        .findView("org.talend.repository.gitprovider.ui.history.gitHistoryView");
                if (view != null) {
                    view.refresh(true);
                }
            });

        }
    }

    @Override
    public RepositoryContext getRepositoryContext() {
        // The same context supplies the offline flag and receives the project swaps made by the
        // runnable.
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        return (RepositoryContext) ctx.getProperty(Context.REPOSITORY_CONTEXT_KEY);
    }

    /**
     * Returns true when the name is among the local branches of the current logged-on project; a
     * null list counts as not checked out.
     */
    private boolean isAlreadyCheckout(String branchName, GitHandler gitHandler) throws Exception {
        boolean alreadyCheckout = false;
        final Project project = ProjectManager.getInstance().getCurrentProject();
        List<String> localBranches = gitHandler.getLocalBranchesLogoned(project);
        if(localBranches != null && localBranches.contains(branchName)) {
            alreadyCheckout = true;
        }
        return alreadyCheckout;
    }


}

/*
 * Creates a new Git branch for the current project from a source the user picks, then offers to
 * switch the workspace onto it. The UI-thread run gathers the source and name from a dialog and
 * hands the rest to a forked progress runnable. That runnable validates the name, creates the
 * branch and asks on the UI thread whether to switch. The switch, checkoutToNewBranch, runs a
 * workspace operation that logs off the project, records the new branch and logs on again. If that
 * fails, the operation tries to log back on to the old branch.
 */
package org.talend.repository.gitprovider.ui.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.api.errors.RefAlreadyExistsException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.FatalException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUIContentServiceProviderManager;
import org.talend.repository.gitprovider.core.IGITUIContentService;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.dialog.CreateBranchTagDialog;
import org.talend.repository.gitprovider.ui.dialog.InformDialog;
import org.talend.repository.gitprovider.ui.history.GitHistoryView;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.RestartUtil;
import org.talend.repository.gitprovider.utils.ValidationUtils;
import org.talend.repository.remoteprovider.RemoteProviderPlugin;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.utils.json.JSONException;

/**
 * Inherits the dirty-editor, open-editor, tag-reset and refresh helpers from AbstractAction and
 * uses them around branch creation and switching.
 */
public class NewBranchAction extends AbstractAction {

    /**
     * Suffix for the suggested branch name, shared by all instances and never reset. It is raised
     * only after createNewBranch returns without throwing, so from branch "branches/dev" the first
     * suggestion is "dev_NEW0" and, after one success, "dev_NEW1".
     */
    private static int AUTOINCREMENT = 0;

    public NewBranchAction() {
        setText("New Branch"); //$NON-NLS-1$
        setImageDescriptor(GitImages.getImageDescriptor(GitImages.IMAGE_NEW_BRANCH));
    }

    /**
     * Lets the caller choose the label and icon instead of the fixed "New Branch" ones.
     */
    @Deprecated
    public NewBranchAction(String text, ImageDescriptor image) {
        setText(text);
        setImageDescriptor(image);
    }

    @Override
    public void run() {
        // Nothing is created while the inherited check reports unsaved editors.
        if (checkHasEditorsDirty()) {
            return;
        }
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        IGITUIContentService service = GitUIContentServiceProviderManager.getGitUIContentService();
        // Stays empty if the current branch cannot be read, so the dialog still opens, only
        // without a suggested name.
        String defaultName = "";
        try {
            String currentBranch = gitHandler.getCurrentBranch(project);
            String currentBranchTemp = currentBranch;
            // Only one of the two prefixes can match, so "tags/v1" suggests "v1_NEW0" and "master"
            // suggests "master_NEW0".
            if (currentBranch.startsWith("branches/")) { //$NON-NLS-1$
                currentBranchTemp = currentBranch.substring("branches/".length()); //$NON-NLS-1$
            }
            if (currentBranch.startsWith("tags/")) { //$NON-NLS-1$
                currentBranchTemp = currentBranch.substring("tags/".length()); //$NON-NLS-1$
            }
            defaultName = currentBranchTemp + "_NEW" + AUTOINCREMENT;
        } catch (Exception e1) {
            ExceptionHandler.process(e1);
        }
        // Display.getCurrent() returns null off the UI thread, so this method must be invoked from
        // the UI thread.
        Shell shell = Display.getCurrent().getActiveShell();

        CreateBranchTagDialog connectionsDialog = new CreateBranchTagDialog(shell, "Source:", //$NON-NLS-1$
                "Branch name:", //$NON-NLS-1$
                defaultName, "New Branch"); //$NON-NLS-1$
        int open = connectionsDialog.open();
        // Cancelling the dialog ends the action with no branch created.
        if (open == Window.OK) {
            final String sourceName = connectionsDialog.getSourceName();
            final String target = connectionsDialog.getTagName();
            ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
            IRunnableWithProgress runnable = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // The total work is unknown, so the progress bar runs without a known end.
                        monitor.beginTask("new branch", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                        // The checks run in this order, and the first that fails shows its message
                        // and returns before the branch is created. Messages go through syncExec
                        // because this runnable runs on a worker thread, not the UI thread.
                        if (gitHandler.checkIllegalCharacter(target)) {
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    service.throwErrorMessageBox(Messages.getString("Branch.Illegal_Branch_Message")); //$NON-NLS-1$
                                }
                            });
                            return;
                        }
                        // The validator returns null or an empty string for a valid name, and
                        // otherwise an error text that may contain the "refs/heads/" prefix.
                        String message = ValidationUtils.getRefNameInputValidator(gitHandler.getRepository(),
                                Constants.R_HEADS, true).isValid(target);
                        if (message != null && !message.isEmpty()) {
                            // Strips the "refs/heads/" prefix so the user sees the bare branch
                            // name in the error.
                            final String errorMessage = message
                                    .replaceAll(Constants.R_HEADS, "");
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
                        if (gitHandler.checkBranchNameLengthExceeded(target)) {
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    service.throwErrorMessageBox(
                                            Messages.getString("GitHandler.Branch_Name_Length_Exceed")); //$NON-NLS-1$
                                }
                            });
                            return;
                        }
                        if (gitHandler.checkConflictsWithRemoteBranchName(target)) {
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    service.throwErrorMessageBox(
                                            Messages.getString("NewBranch.Conflicts_With_Remote_Branch_Message")); //$NON-NLS-1$
                                }
                            });
                            return;
                        }

                        // Throws on any Git or persistence failure; the catch below then logs it,
                        // skipping the counter increment and the switch prompt.
                        createNewBranch(sourceName, target, shell);
                        String cleanBranchName = ProjectManager.getCleanBranchName(sourceName);
                        if (!Constants.MASTER.equals(cleanBranchName) && !"main".equals(cleanBranchName)) { //$NON-NLS-1$
                            cleanBranchName = "branches/" + cleanBranchName; //$NON-NLS-1$
                        }
                        // Reached only after a successful creation, so the next suggested name
                        // gets a new suffix.
                        AUTOINCREMENT++;
                        // The prompt, and checkoutToNewBranch when the user accepts, both run on
                        // the UI thread. That makes the syncExec inside checkoutToNewBranch run
                        // its progress dialog immediately.
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                InformDialog informDialog = new InformDialog(Display.getDefault().getActiveShell(),
                                        Messages.getString("NewBranch.Switch"),
                                        Messages.getString("NewBranch.Switch_Message"), true);
                                if (informDialog.open() == Window.OK) {
                                    checkoutToNewBranch(target, gitHandler);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // Every failure, including errors, is logged here instead of being
                        // rethrown, so progressDialog.run does not see this runnable's exceptions.
                        ExceptionHandler.process(e);
                    } finally {
                        // Runs on every path, including the early returns after a failed check.
                        monitor.done();
                    }
                }
            };
            try {
                // Forks the runnable onto a non-UI thread and offers no cancel button.
                progressDialog.run(true, false, runnable);
            } catch (InvocationTargetException e) {
                ExceptionHandler.process(e);
            } catch (InterruptedException e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Switches the current project to the target branch inside a workspace operation and restores
     * the previous branch if the switch fails. Afterwards it refreshes the Git history view.
     */
    public void checkoutToNewBranch(String target, GitHandler gitHandler) {
        // Does nothing while the inherited check reports other editors that block a switch.
        if (checkOtherEditorsOpened()) {
            return;
        }

        // Kept as an anonymous class so that run and switchBack can share the old branch through a
        // field.
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            // Set before any change is made, so switchBack can log on to the branch that was
            // active before the attempt.
            private String oldBranch;

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                monitor.beginTask("Switching Branch...", 12); //$NON-NLS-1$
                boolean canSwitchBack = true;
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                Project switchProject = null;
                RepositoryContext repContext = getRepositoryContext();
                try {
                    // Finds the stored project with the same technical label and URL as the
                    // current one. If the current project has no URL, nothing matches.
                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory()
                            .readProject();
                    String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if (currentProject.getEmfProject().getUrl() == null) {
                                continue;
                            }
                            if (currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while reading projects ends the switch before anything has
                    // changed.
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", //$NON-NLS-1$
                            ex.getMessage(), ex));
                }
                monitor.worked(1);
                // Thrown before the restoring try block, so in this case no switch-back is
                // attempted.
                if (switchProject == null) {
                    throw new FatalException("Can't switch!"); //$NON-NLS-1$
                }
                oldBranch = ProjectManager.getInstance().getMainProjectBranch(currentProject);
                // Called with the old and target branch before the project is logged off.
                resetForTag(oldBranch, target, gitHandler);
                try {
                    String branchDisplay = target;
                    String branch = branchDisplay;
                    GitHandler switchGitHandler = GitHandlerFactory.getHandler(currentProject);
                    String localBranch = branch;
                    // "master", "main" and tag names stay as they are; any other name is prefixed.
                    // For example "feature1" is stored in the preference as "feature1" but becomes
                    // the main branch "branches/feature1".
                    if (!Constants.MASTER.equals(branch) && !"main".equals(branch) //$NON-NLS-1$
                            && !branch.startsWith("tags/")) { //$NON-NLS-1$
                        branch = "branches/" + branch; //$NON-NLS-1$
                    }
                    switchGitHandler.saveBranchNameIntoPreference(switchProject, localBranch, true);
                    monitor.worked(1);
                    // Order matters: the old project is logged off before the context and branch
                    // change, and the branch is set before logon so the logon uses the target
                    // branch.
                    ProxyRepositoryFactory.getInstance().logOffProject();
                    repContext.setProject(switchProject);

                    monitor.worked(1);
                    ProjectManager.getInstance().setMainProjectBranch(switchProject, branch);
                    try {
                        RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                    } catch (LoginException e) {
                        // If the restart handler takes over the login failure, the switch ends
                        // without the UI refresh. Otherwise the outer catch attempts the
                        // switch-back.
                        if (RestartUtil.handleReStartLoginException(e)) {
                            return;
                        } else {
                            throw e;
                        }
                    } catch (Exception e) {
                        // On a checkout conflict with the workbench running, the popup reset gets
                        // one chance. If it returns true, logon is tried again; otherwise the
                        // exception falls to the switch-back below.
                        if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                            // let the user resolve the conflict, then log on again
                            if (resetForTagWithPopup(oldBranch, target, switchGitHandler)) {
                                RemoteProviderPlugin.getDefault().logonProject(switchProject, monitor);
                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
                    monitor.worked(8);
                    // Clears the cached repository nodes and sets the viewer's input again, so the
                    // tree is rebuilt from the newly logged-on project.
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
                    refresh();
                } catch (Exception e) {
                    // The warning about uncommitted files is shown only for a checkout conflict
                    // while the workbench is running. It adds a second part when the old or target
                    // branch involves a tag.
                    if (PlatformUI.isWorkbenchRunning() && e.getCause() instanceof CheckoutConflictException) {
                        String msg = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.1"); //$NON-NLS-1$
                        if (isTagSourceOrTarget(oldBranch, target)) {
                            msg += Messages.getString(
                                    "GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.2"); //$NON-NLS-1$
                        }
                        final String message = msg;
                        Display.getDefault().syncExec(() -> MessageDialog.openWarning(
                                Display.getCurrent().getActiveShell(), Messages.getString("CheckPending.title"), message)); //$NON-NLS-1$
                    }
                    if (canSwitchBack) {
                        try {
                            Project p = getOldProject();
                            // If the previous project cannot be found again, an out-of-sync error
                            // is shown asynchronously. The method then returns normally instead of
                            // throwing the CoreException below.
                            if (p == null) {
                                Display.getDefault().asyncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        String message = Messages.getString("SwitchBranch.Project_Out_Of_Sync_Message");
                                        ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                                Messages.getString("SwitchBranch.Project_Out_Of_Sync_Title"), message,
                                                new PersistenceException(message));
                                    }
                                });
                                return;
                            } else {
                                switchBack(p, monitor);
                            }
                        } catch (PersistenceException e2) {
                            ExceptionHandler.process(e2);
                        } catch (LoginException e2) {
                            ExceptionHandler.process(e2);
                        }
                    }
                    // Wrapped as a CoreException, then as an InvocationTargetException by the
                    // outer runnable, and finally logged from the cause at the progress dialog.
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider", //$NON-NLS-1$
                            e.getMessage(), e));
                }
            }

            // Mirrors the forward switch with the saved oldBranch: log off, set project and
            // branch, log on, then rebuild the repository tree on the UI thread.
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

            // Repeats the label-and-URL lookup from run against freshly read projects. It returns
            // null when nothing matches or the read throws.
            private Project getOldProject() {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                Project switchProject = null;
                try {
                    RepositoryContext repContext = getRepositoryContext();
                    repContext.getFields();

                    Project[] projects = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory()
                            .readProject();
                    String curProjTechLabel = currentProject.getTechnicalLabel();
                    for (Project p : projects) {
                        if (p.getTechnicalLabel().equals(curProjTechLabel)) {
                            if (currentProject.getEmfProject().getUrl() == null) {
                                continue;
                            }
                            if (currentProject.getEmfProject().getUrl().equals(p.getEmfProject().getUrl())) {
                                switchProject = p;
                                return switchProject;
                            }
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
                return switchProject;
            }
        };
        // Adapts the workspace runnable to a progress dialog, converting CoreException into
        // InvocationTargetException as that interface requires.
        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    // Starts from the workspace root rule, which the Git rule manager may replace,
                    // so the switch is serialized with other workspace and Git jobs. AVOID_UPDATE
                    // holds back resource change notifications while the runnable runs.
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    schedulingRule = GitSchedulingRuleManager.getInstance()
                            .getDefaultGitSchedulingRule(schedulingRule);
                    workspace.run(runnable, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }

            }
        };
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    // Uses no parent shell, forks the work off the UI thread and offers no cancel
                    // button.
                    new ProgressMonitorDialog(null).run(true, false, iRunnableWithProgress);
                } catch (InvocationTargetException e) {
                    ExceptionHandler.process(e.getCause());
                } catch (InterruptedException e) {
                }
            }
        });
        // Queued after the switch attempt. It refreshes the Git history view only when a workbench
        // window with an active page exists and the view is open.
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
    
    /**
     * Synchronized on the action instance, so two creations through the same action cannot
     * overlap. The new branch name is saved into the current project's preference right after
     * creation.
     */
    private synchronized void createNewBranch(String sourceName, String target, Shell shell)
            throws RevisionSyntaxException, RefAlreadyExistsException, RefNotFoundException, InvalidRefNameException,
            PersistenceException, AmbiguousObjectException, IncorrectObjectTypeException, GitAPIException, IOException,
            JSONException {
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);
        gitHandler.createNewBranch(sourceName, target, false);
        gitHandler.saveBranchNameIntoPreference(currentProject, target, true);
    }
}

/*
 * Implements the workbench action that brings another branch into the current project's Git
 * repository. It pulls when the chosen branch is the current branch or its origin counterpart, and
 * merges otherwise. run checks for dirty editors, asks for confirmation and for a branch, then
 * schedules a background system job that calls pullAndMerge. pullAndMerge reads HEAD before and
 * after the update, resolves conflicts through the merge UI service when the repository is left in
 * a non-safe state, and fires a pulled event. It then lists the new commits on the UI thread and
 * logs off and back on to the project when a reference-project settings file changed. Failures
 * anywhere in pullAndMerge end in an error dialog posted to the UI thread.
 */
package org.talend.repository.gitprovider.ui.action;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.internal.commit.RepositoryCommit;
import org.eclipse.egit.ui.internal.history.FileDiff;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.OperationCancelException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeResetException;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.core.PullResult;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.dialog.GitCommitsDialog;
import org.talend.repository.gitprovider.ui.dialog.ProgressMonitorAdapter;
import org.talend.repository.gitprovider.ui.dialog.PullAndMergeDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.RuleUtil;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * The shared state between the background job and the UI callbacks is passed in final locals and
 * an AtomicInteger rather than fields, so one instance can be run repeatedly.
 */
public class PullAndMergeAction extends AbstractAction {

    /**
     * In a JFace action label a single ampersand marks a mnemonic, so the doubled ampersand
     * displays one literal ampersand.
     */
    public PullAndMergeAction() {
        setText("Pull && Merge");//$NON-NLS-1$
        setImageDescriptor(GitImages.getImageDescriptor(GitImages.IMAGE_MERGE));
    }

    /**
     * Uses the caller's label and image as given; no ampersand escaping is applied to the text.
     */
    @Deprecated
    public PullAndMergeAction(String text, ImageDescriptor imageDescriptor) {
        setText(text);
        setImageDescriptor(imageDescriptor);
    }

    @Override
    public void run() {
        // Stops before any dialog when checkHasEditorsDirty reports true, so the update never runs
        // over unsaved editor content.
        if (checkHasEditorsDirty()) {
            return;
        }
        // The OK button is at index 0 and is the default button, so pressing Enter confirms.
        MessageDialog dlg = new MessageDialog(Display.getDefault().getActiveShell(), Messages.getString("PullAndMerge.closeWarnTitle"), //$NON-NLS-1$
                null, Messages.getString("PullAndMerge.closeWarnMessage"), MessageDialog.CONFIRM, new String[] { IDialogConstants.OK_LABEL,
                        IDialogConstants.CANCEL_LABEL }, 0);
        // Any result other than OK, including closing the dialog, aborts the action.
        if (dlg.open() != IDialogConstants.OK_ID) {
            return;
        }

        Shell shell = Display.getCurrent().getActiveShell();
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        // The uncommitted-files check runs only outside standard mode; when hasUncommittedFiles
        // returns true the action stops here.
        if (!IGITProviderService.get().isStandardMode()) {
            boolean committed = hasUncommittedFiles(gitHandler);
            if (committed) {
                return;
            }
        }
        // get old headId
        retrieveOldHeadTree(gitHandler);

        // If the branch lookup throws, the error is logged and currentBranch stays null, so the
        // dialog opens without a current branch and no prefix is stripped below.
        String currentBranch = null;
        try {
            currentBranch = gitHandler.getCurrentBranch(project);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        PullAndMergeDialog pamd = new PullAndMergeDialog(shell, currentBranch);
        int open = pamd.open();
        if (open == Window.OK) {
            final String selectedBranchName = pamd.getSelectedBranchName();
            String currentBranchName = currentBranch;
            // Removes the "branches/" prefix so the name can be compared with the dialog's
            // selection, e.g. "branches/dev" becomes "dev".
            if (currentBranch != null && currentBranch.startsWith("branches/")) { //$NON-NLS-1$
                currentBranchName = currentBranch.substring("branches/".length()); //$NON-NLS-1$
            }
            // The anonymous Job can only capture effectively final locals, hence this final copy.
            final String fCurrentBranchName = currentBranchName;

            // This adapter, not the job's own pm argument, is the monitor passed to pullAndMerge
            // and to the popup, so the popup shows the job's task.
            final ProgressMonitorAdapter monitor = new ProgressMonitorAdapter();
            final String pullAndMergeMessage = Messages.getString("PullAndMergeAction.job.title");
            Job pullAndMergeJob = new Job(pullAndMergeMessage) {

                @Override
                protected IStatus run(IProgressMonitor pm) {
                    try {
                        if (monitor != null) {
                            monitor.beginTask(pullAndMergeMessage, IProgressMonitor.UNKNOWN);
                        }
                        pullAndMerge(selectedBranchName, fCurrentBranchName, gitHandler, project, monitor);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                    // Always reports OK; exceptions are logged here, and pullAndMerge reports its
                    // own failures through dialogs, so the job framework never shows an error.
                    return Status.OK_STATUS;
                }
            };
            // A null rule places no scheduling constraint on the job; the Git work inside it is
            // not serialized against other workspace jobs by this job.
            pullAndMergeJob.setRule(null);
            // As a system job it is hidden from the standard progress views; progress is shown
            // instead by the popup opened below.
            pullAndMergeJob.setSystem(true);
            pullAndMergeJob.schedule();
            // Opens the progress popup for the scheduled job right after scheduling, using the
            // shared monitor.
            showPopupDialog(monitor, pullAndMergeMessage, pullAndMergeJob, 1500);

        }
    }

    /**
     * Pulls the current branch or merges the selected branch into it, then shows the updated commits.
     * 
     * @param selectedBranchName
     * @param currentBranch
     * @param gitHandler
     * @param project
     * @param pm
     */
    private void pullAndMerge(final String selectedBranchName, final String currentBranch, final GitHandler gitHandler,
            final Project project, IProgressMonitor pm) {
        // Every failure below that is not handled locally reaches the catch on Throwable at the
        // end, which reports it on the UI thread.
        try {
            // 0 = pull, 1 = merge
            final AtomicInteger pullAndMergeType = new AtomicInteger(0);
            // Normalizes the selection the same way run normalizes the current branch, e.g.
            // "branches/feature" becomes "feature".
            String selectedBranch = selectedBranchName;
            if (selectedBranchName.startsWith("branches/")) { //$NON-NLS-1$
                selectedBranch = selectedBranchName.substring("branches/".length()); //$NON-NLS-1$
            }

            // HEAD is read before any change so the commits brought in can be listed afterwards;
            // if HEAD cannot be resolved, oldObjectId stays null and the commit dialog is skipped.
            Repository repository = gitHandler.getRepository();
            Ref headRef = repository.findRef("HEAD"); //$NON-NLS-1$
            ObjectId oldObjectId = null;
            if (headRef != null) {
                oldObjectId = headRef.getObjectId();
            }
            // Pull case: the selection equals the current branch or its remote-tracking name, e.g.
            // current "dev" with selection "dev" or "origin/dev".
            if (selectedBranch.equals("origin/" + currentBranch) //$NON-NLS-1$
                    || selectedBranch.equals(currentBranch)) {
                pullAndMergeType.set(0);
                // if selectedBranch is current branch, then do pull action
                try {
                    updateMainAndRefProjects(pm);
                } catch (Exception e) {
                    // Cancel and reset end silently, also as the cause the factory wraps them in. A
                    // checkout conflict wrapped in a PersistenceException is only logged. Every other
                    // failure, including a PersistenceException with another cause, is wrapped as an
                    // update failure and shown by the outer catch.
                    if (e instanceof MergeResetException || e instanceof MergeCancelException
                            || e instanceof OperationCancelException || e.getCause() instanceof MergeResetException
                            || e.getCause() instanceof MergeCancelException) {
                        return;
                    }else if (e instanceof PersistenceException) {
                        if (e.getCause() != null && e.getCause() instanceof CheckoutConflictException) {
                            ExceptionHandler.process(e);
                            return;
                        }
                    }
                    throw new PersistenceException(Messages.getString("PullAndMerge.Update_Failed"), e);
                }

            } else if (!selectedBranch.equals(currentBranch)) {
                // Merge case; the type flag is read later by the UI callback to choose the dialog
                // texts.
                pullAndMergeType.set(1);

                MergeResult mergeResult = null;

                // When canMerge returns false the method returns without reinitializing the
                // repository factory or refreshing.
                boolean canMerge = gitHandler.canMerge(pm, selectedBranch);
                if (!canMerge) {
                    return;
                }

                // Read before the merge so the pulled event can carry the file set as it was
                // before merging, under the "required.features" key.
                Set<String> backupFiles = gitHandler.requiredFeatureTempFile();

                // do merge
                MergeCommand mergeCmd = null;
                try {
                    // Resolves the ref from the selection prefix: "origin/dev" becomes
                    // refs/remotes/origin/dev, "tags/v1" becomes refs/tags/v1, and any other name
                    // such as "dev" becomes refs/heads/dev.
                    if (selectedBranch.startsWith("origin/")) { //$NON-NLS-1$
                        mergeCmd = gitHandler.getGit().merge()
                                .include(gitHandler.getRepository().findRef("refs/remotes/" + selectedBranch)); //$NON-NLS-1$
                        // The merge message must be set before call, since the merge commit is
                        // created during call.
                        setMergeComment(gitHandler, mergeCmd, selectedBranch);
                        mergeResult = mergeCmd.call();
                    } else if (selectedBranch.startsWith("tags/")) { //$NON-NLS-1$
                        mergeCmd = gitHandler.getGit().merge()
                                .include(gitHandler.getRepository().findRef("refs/" + selectedBranch)); //$NON-NLS-1$
                        setMergeComment(gitHandler, mergeCmd, selectedBranch);
                        mergeResult = mergeCmd.call();
                    } else {
                        mergeCmd = gitHandler.getGit().merge()
                                .include(gitHandler.getRepository().findRef("refs/heads/" + selectedBranch)); //$NON-NLS-1$
                        setMergeComment(gitHandler, mergeCmd, selectedBranch);
                        mergeResult = mergeCmd.call();
                    }
                } catch (org.eclipse.jgit.api.errors.CheckoutConflictException e) {
                    // On a checkout conflict the local changes are offered for commit; if that
                    // does not succeed the conflict propagates to the outer catch, otherwise the
                    // same command is called again.
                    boolean success = gitHandler.getGitUIContentService().checkAndCommit(gitHandler, null, true);
                    if (!success) {
                        throw e;
                    }
                    mergeResult = mergeCmd.call();
                }
                // merge failed and the local changes could not be committed, return.
                MergeResult mr = mergeResult;
                // A FAILED merge (for example, local changes in the way) triggers another attempt
                // to commit local changes; only when that does not succeed is an error listing
                // every failing path with its reason shown, e.g. "src/a.item: DIRTY_WORKTREE", one
                // per line.
                if (MergeResult.MergeStatus.FAILED == mergeResult.getMergeStatus()) {
                    Map<String, ResolveMerger.MergeFailureReason> failures = mergeResult.getFailingPaths();
                    boolean success = gitHandler.getGitUIContentService().checkAndCommit(gitHandler, null, true);
                    if (!success) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(Messages.getString("PullAndMerge.mergeFail")).append("\n");
                        failures.forEach((k, v) -> {
                            builder.append(k).append(": ").append(v.toString()).append("\n");
                        });
                        // Strips the trailing newline left by the last path entry.
                        String msg = StringUtils.stripEnd(builder.toString(), "\n");
                        // syncExec is needed because this runs on the job thread; the method
                        // returns only after the user closes the error dialog.
                        Display.getDefault().syncExec(() -> MessageDialog.openError(getShell(),
                                Messages.getString("PullAndMerge.Update_Failed_Title"), msg));
                        return;
                    }
                }

                // mr is the result of the final merge call, so after a successful retry this
                // reflects the retry, not the first attempt.
                boolean mergeSuccessful = mr.getMergeStatus().isSuccessful();
                Set<String> modifiedFiles = gitHandler.getModifiedFiles();
                // Files changed after a successful merge are staged and committed; a failed merge
                // or an empty modified set skips the commit.
                if (mergeSuccessful && modifiedFiles.size() != 0) {
                    gitHandler.status(project);
                    // add changed resource to git index and commit
                    gitHandler.add(modifiedFiles);
                    // This default message is kept unless the commit strategy requires a wizard or
                    // a manual commit, in which case the user's message replaces it.
                    String commitMessage = "commit the merged files";//$NON-NLS-1$
                    GitCommitAbstractStrategy commitStrategy = gitHandler.getGitRepositoryFactory().getCommitStratey();

                    if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
                        commitStrategy.launchCommitWizard(gitHandler, modifiedFiles);
                        commitMessage = commitStrategy.getCommitMessage();
                    }
                    // The log pattern is taken from the project's URL, so the commit follows the
                    // project's configured commit-log format.
                    gitHandler.commit(ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl()).getCommitLogPattern(), commitMessage,
                            null);
                }
                // A state other than SAFE, for example MERGING after conflicts, means the merge is
                // unfinished and must be resolved through the merge UI service; without that
                // service the update fails with a PersistenceException.
                if (!RepositoryState.SAFE.equals(gitHandler.getRepository().getRepositoryState())) {
                    if (!GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
                        throw new PersistenceException(Messages.getString("PullAndMerge.Not_Find_Service_Exception"));
                    }
                    IGitMergeUIService gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                            .getService(IGitMergeUIService.class);
                    // The last MergeInfo argument says whether this is a pull; on this path the
                    // type flag was set to 1, so it is false.
                    AbstractMergeResult mResult = gitMergeUIService.resolveConflicts(gitHandler,
                            new MergeInfo(mr, currentBranch, selectedBranch, pullAndMergeType.get() == 0));
                    // A reset or a cancellation with reset ends the update silently; an exception
                    // from the resolver is rethrown to the outer catch; any other outcome
                    // continues to the refresh below.
                    switch (mResult.getOperationResult()) {
                    case USER_RESET:
                    case CANCELLED_WITH_RESET:
                        return;
                    case EXCEPTION_OCCURS:
                        throw mResult.getException();
                    default:

                    }
                }

                // Workspace refresh and the pulled event happen only when the merge changed
                // something; ALREADY_UP_TO_DATE skips both.
                if (mergeResult != null && mergeResult.getMergeStatus() != MergeResult.MergeStatus.ALREADY_UP_TO_DATE) {
                    IProject[] projects = RuleUtil.getProjects(gitHandler.getRepository());
                    for (IProject p : projects) {
                        // Each project is refreshed on its own so one failure is logged without
                        // stopping the others.
                        try {
                            if (p.exists()) {
                                p.refreshLocal(IResource.DEPTH_INFINITE, pm);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                    // The backup set captured before the merge travels with the result so
                    // listeners can compare against it.
                    PullResult pullResult = new PullResult(null, selectedBranch, mergeResult);
                    pullResult.addFilesBeforeMerged("required.features", backupFiles); //$NON-NLS-1$
                    gitHandler.getGitRepositoryFactory().firePulledEvent(gitHandler, pullResult);
                }
            }
            // Re-read after either the pull or the merge to detect whether HEAD moved.
            headRef = repository.findRef("HEAD"); //$NON-NLS-1$
            ObjectId newObjectId = null;
            if (headRef != null) {
                newObjectId = headRef.getObjectId();
            }

            // check head change or not
            if (oldObjectId != null && newObjectId != null) {
                // Final copy for use inside the UI runnable below.
                final String branchName = selectedBranch;
                List<RepositoryCommit> commits = null;
                // Commits are listed only when HEAD moved; with an unchanged HEAD updatedCommits
                // stays null and the dialog shows the no-commit message.
                if (!oldObjectId.equals(newObjectId)) {
                    commits = GITUtil.getCommits(repository, oldObjectId, newObjectId);
                }

                final List<RepositoryCommit> updatedCommits = commits;

                // The commit dialog must open on the UI thread; asyncExec lets the job continue to
                // reinitialize and refresh without waiting for the user.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // check refrence changed
                            boolean isRefrenceProjectUpdated = checkRefrenceProjectUpdate(updatedCommits);

                            // When a reference-project settings file changed, the user is told and
                            // the project is logged off and on again before the commit dialog
                            // opens.
                            if (isRefrenceProjectUpdated) {
                                reLogin();
                            }

                            final GitCommitsDialog commitsDialog = new GitCommitsDialog(DisplayUtils.getDefaultShell(),
                                    "Pull And Merge Branch");//$NON-NLS-1$
                            String dialogTitle = null;
                            String dialogMessage = null;
                            // The title and message follow the type flag: a pull message carries
                            // the commit count, and a merge message carries the count and the
                            // branch name, e.g. 3 commits from "origin/dev".
                            if (pullAndMergeType.get() == 0) {
                                dialogTitle = Messages.getString("PullAndMergeAction.updateResultDialog.dialogTitle.pull"); //$NON-NLS-1$
                                if (updatedCommits != null && !updatedCommits.isEmpty()) {
                                    dialogMessage = Messages.getString( //$NON-NLS-1$
                                            "PullAndMergeAction.updateResultDialog.dialogMessage.pull", updatedCommits.size()); //$NON-NLS-1$
                                } else {
                                    dialogMessage = Messages.getString( //$NON-NLS-1$
                                            "PullAndMergeAction.updateResultDialog.dialogMessage.pull.noCommit"); //$NON-NLS-1$
                                }
                            } else if (pullAndMergeType.get() == 1) {
                                dialogTitle = Messages.getString("PullAndMergeAction.updateResultDialog.dialogTitle.merge"); //$NON-NLS-1$
                                if (updatedCommits != null && !updatedCommits.isEmpty()) {
                                    dialogMessage = Messages.getString( //$NON-NLS-1$
                                            "PullAndMergeAction.updateResultDialog.dialogMessage.merge", updatedCommits.size(), //$NON-NLS-1$
                                            branchName);
                                } else {
                                    dialogMessage = Messages.getString( //$NON-NLS-1$
                                            "PullAndMergeAction.updateResultDialog.dialogMessage.merge.noCommit", branchName); //$NON-NLS-1$
                                }
                            }
                            commitsDialog.setDialogTitle(dialogTitle);
                            commitsDialog.setDialogMessage(dialogMessage);
                            commitsDialog.setDialogMessageType(IMessageProvider.INFORMATION);
                            commitsDialog.setData(repository, updatedCommits);
                            // Blocking open keeps this runnable waiting until the dialog closes,
                            // so doAfter sees the user's choice.
                            commitsDialog.setBlockOnOpen(true);
                            int open = commitsDialog.open();
                            // doAfter runs only when the user confirms with OK.
                            if (open == IDialogConstants.OK_ID) {
                                doAfter();
                            }
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                });
            } else {
                // When HEAD could not be read before or after the update, the problem is only
                // logged with both ids and no dialog is shown.
                ExceptionHandler.process(new Exception(Messages.getString("PullAndMergeAction.canNotGetObjectId") //$NON-NLS-1$
                        + " oldObjectId> " + oldObjectId + ", newObjectId>" + newObjectId)); //$NON-NLS-1$//$NON-NLS-2$
            }
            // need reinitialize again.
            ProxyRepositoryFactory.getInstance().initialize();
            // Reached after both the pull and the merge paths; the early returns above skip the
            // reinitialization and this refresh.
            refresh();
        } catch (Throwable e) {
            // Throwable is caught so even errors end in a dialog; no dialog is posted when the
            // workbench is not running or is already closing.
            if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()) {
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        String message = Messages.getString("PullAndMerge.Update_Failed"); //$NON-NLS-1$
                        // A cancel or reset exception thrown directly gets the cancel text; one
                        // wrapped in another exception is reported as an update failure.
                        if (e instanceof MergeCancelException || e instanceof MergeResetException) {
                            message = Messages.getString("PullAndMerge.Update_Cancle"); //$NON-NLS-1$
                        }

                        // Checked again because the workbench may start closing between posting
                        // and running this runnable.
                        if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing())
                            ExceptionMessageDialog.openError(DisplayUtils.getDefaultShell(),
                                    Messages.getString("PullAndMerge.Update_Failed_Title"), //$NON-NLS-1$
                                    message, e);
                    }
                });
            }
        }

    }

    /**
     * Returns true when any updated commit touches the reference-projects settings file of the
     * current project or of any referenced project.
     */
    private boolean checkRefrenceProjectUpdate(List<RepositoryCommit> updatedCommits) {
        // Null means HEAD did not move, so no settings file can have changed.
        if (updatedCommits == null) {
            return false;
        }

        // /.settings/reference_projects.settings
        String refrenceProjectSettingFile = "/" + ".settings" + "/" + "reference_projects.settings";//$NON-NLS-1$//$NON-NLS-2$

        List<String> projectsTechnicalLabels = new ArrayList<String>();

        // main project refrecnce
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        projectsTechnicalLabels.add(currentProject.getTechnicalLabel() + refrenceProjectSettingFile);

        List<Project> allReferencedProjects = ProjectManager.getInstance().getAllReferencedProjects();
        for (Project pro : allReferencedProjects) {
            projectsTechnicalLabels.add(pro.getTechnicalLabel() + refrenceProjectSettingFile);
        }

        for (RepositoryCommit cmit : updatedCommits) {
            FileDiff[] diffs = cmit.getDiffs();
            for (FileDiff fd : diffs) {
                String path = fd.getPath();
                // Paths are matched by exact string equality against the diff path, and the first
                // match ends the scan.
                if (projectsTechnicalLabels.contains(path)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Informs the user, then logs off and back on to the current project inside a repository work
     * unit so the changed references are loaded.
     */
    private void reLogin() {
        MessageDialog.openInformation(
                Display.getDefault().getActiveShell(),
                Messages.getString("PullAndMergeAction.TitleReferenceChanged"),
                Messages.getString("PullAndMergeAction.MsgReferenceChanged"));

        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(
                Messages.getString("PullAndMergeAction.TaskApplyReferenceSetting")) {

            @Override
            public void run() throws PersistenceException {
                IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {

                    // main project name
                    final String mainProjectLabel = ProjectManager.getInstance().getCurrentProject().getTechnicalLabel();

                    @Override
                    public void run(IProgressMonitor monitor) throws CoreException {
                        try {
                            relogin(mainProjectLabel, monitor);
                        } catch (Exception ex) {
                            ExceptionHandler.process(ex);
                        }
                    }
                };

                IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            IWorkspace workspace = ResourcesPlugin.getWorkspace();
                            ISchedulingRule schedulingRule = workspace.getRoot();
                            ISchedulingRule gitSchedulingRule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(
                                    schedulingRule);
                            // AVOID_UPDATE batches resource-change notifications until the
                            // runnable ends; the Git scheduling rule is derived from the workspace
                            // root so the relogin is not interleaved with other Git work.
                            workspace.run(workspaceRunnable, gitSchedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                        } catch (CoreException e) {
                            // CoreException is wrapped because IRunnableWithProgress may only
                            // throw InvocationTargetException or InterruptedException.
                            throw new InvocationTargetException(e);
                        }
                    }
                };

                // Runs forked with cancel disabled, so the log-off and log-on cannot be
                // interrupted halfway.
                ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
                try {
                    progressDialog.run(true, false, iRunnableWithProgress);
                } catch (InvocationTargetException | InterruptedException ex) {
                    ExceptionHandler.process(ex);
                }
            }
        };

        // These flags tune how the work unit handles resource unloading and transactions around
        // the relogin.
        repositoryWorkUnit.setAvoidUnloadResources(true);
        repositoryWorkUnit.setUnloadResourcesAfterRun(true);
        repositoryWorkUnit.setForceTransaction(true);
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    /**
     * Uses a 10-unit task: 2 units for log-off, 7 for log-on and 1 for the navigator refresh.
     */
    private void relogin(String mainProjectLabel, IProgressMonitor monitor) throws PersistenceException, BusinessException {

        monitor.beginTask(Messages.getString("PullAndMergeAction.TaskLogon"), 10);

        monitor.subTask(Messages.getString("PullAndMergeAction.TaskLogoff"));
        ProxyRepositoryFactory.getInstance().logOffProject();

        monitor.worked(2);

        Project switchProject = null;
        // Finds the project to reopen by technical label among the projects read after log-off.
        Project[] projects = ProxyRepositoryFactory.getInstance().readProject();
        for (Project p : projects) {
            if (p.getTechnicalLabel().equals(mainProjectLabel)) {
                switchProject = p;
                break;
            }
        }

        monitor.subTask(Messages.getString("PullAndMergeAction.TaskLogon", switchProject.getLabel()));

        try { 
            ProxyRepositoryFactory.getInstance().logOnProject(switchProject, monitor);
        }catch (LoginException e) {
            // A LoginException keyed "restart" schedules a workbench restart on the UI thread and
            // ends the relogin without refreshing the navigator or finishing the monitor.
            if("restart".equals(e.getKey())) {
                Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().restart());
                return;
            }
            // Any other login failure propagates to the workspace runnable, which logs it.
            throw e;
        }

        monitor.worked(7);

        refreshNavigatorView();

        monitor.worked(1);
        monitor.done();
    }

    /**
     * Runs on the UI thread because it touches viewers; it is called from the forked progress
     * thread.
     */
    private void refreshNavigatorView() {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                // The repository root node is cleaned first so the viewer rebuilds it from the
                // newly opened project.
                ProjectRepositoryNode.getInstance().cleanup();
                IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
                if (view instanceof CommonNavigator) {
                    CommonViewer commonViewer = ((CommonNavigator) view).getCommonViewer();
                    Object input = commonViewer.getInput();
                    // Setting the same input again makes the viewer discard and rebuild its whole
                    // tree.
                    commonViewer.setInput(input);
                }

                // The DQ repository view is refreshed only when it is open.
                IViewPart DqrepositoryView = RepositoryManagerHelper.getDQRepositoryView();
                if (DqrepositoryView != null) {
                    ((CommonNavigator) DqrepositoryView).getCommonViewer().refresh();
                }
            }
        });

    }

    /**
     * set merge comment
     * 
     * @param mergeCmd
     */
    protected void setMergeComment(GitHandler gitHandler, MergeCommand mergeCmd, String branchName) throws Exception {

        // Only when the strategy requires a wizard or manual commit is the user asked for a
        // message, seeded with a merge comment naming the branch; otherwise the merge command
        // keeps its own default message.
        GitCommitAbstractStrategy commitStrategy = gitHandler.getGitRepositoryFactory().getCommitStratey();
        if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
            commitStrategy.setDefaultComment(Messages.getString("CommitMessage.merge", branchName));
            commitStrategy.launchCommitWizard(gitHandler, null);
            String commitMsg = commitStrategy.getCommitMessage();
            mergeCmd.setMessage(commitMsg);
        }
    }

    /**
     * Assumes the provider factory is a RemoteRepositoryFactory whose delegate is a
     * GitRepositoryFactory; the casts fail otherwise, and that failure is wrapped as an update
     * failure by the caller.
     */
    protected void updateMainAndRefProjects(IProgressMonitor pm) throws Exception {
        IRepositoryFactory repFactory = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider();
        IRepositoryFactory delegateRepFactory = ((RemoteRepositoryFactory) repFactory).getDelegateRepositoryFactory();
        ((GitRepositoryFactory) delegateRepFactory).fetchAndMerge(pm);
    }

    /**
     * Builds the auto-commit comment from a template, with the uncommitted-files dialog title as
     * its argument.
     */
    @Override
    protected String getAutoCommitComment() {
        return Messages.getString("PullAndMergeAction.hasUncommittedFiles.autoCommitComment", //$NON-NLS-1$
                Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.title.uncommitted")); //$NON-NLS-1$
    }

}

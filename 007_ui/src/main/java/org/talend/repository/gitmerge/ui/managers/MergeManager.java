/*
 * Runs a Git merge inside the Eclipse workbench through one shared instance from getInstance,
 * whose fields hold the state of the current merge. startNewMerge resets that state, loads the
 * MergeInfo, handler and repository, and asks MergeConflictItemsManager for the conflict items. If
 * every item is already resolved, it commits at once; otherwise it opens the conflicts view on the
 * UI thread. continueMerge checks project integrity in a progress dialog, then commits with JGit,
 * optionally GPG-signed. cancelMerge instead resets the repository and unloads resources under Git
 * scheduling rules, and both paths report to the IConflictResolvedAction. A non-null mergeResult
 * marks a merge in progress, and clearStatus wipes every field, including the lazily built commits
 * and temp folders.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.egit.core.internal.signing.GpgSetup;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.GpgConfig;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.merge.MergeMessageFormatter;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.context.strategy.MergeStrategyContext;
import org.talend.repository.gitmerge.enums.RecycleStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.exceptions.ConflictItemException;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.IConflictResolvedAction;
import org.talend.repository.gitmerge.ui.commit.TalendCommitRevCommit;
import org.talend.repository.gitmerge.ui.handler.IConflictItemsHandler;
import org.talend.repository.gitmerge.ui.handler.ISystemConflictStrategy;
import org.talend.repository.gitmerge.ui.handler.SystemConflictStrategy;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.listeners.AbstractConflictListener;
import org.talend.repository.gitmerge.ui.managers.merge.MergeConflictItemsManager;
import org.talend.repository.gitmerge.ui.schedulingrule.GitMergeSchedulingRule;
import org.talend.repository.gitmerge.ui.services.GitMergeResult;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.ObjectBox;
import org.talend.repository.gitmerge.ui.views.GitConflictsTreeView;
import org.talend.repository.gitmerge.utils.MergeUtils;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;

/**
 * The manager managing merge logic.
 * <p>
 * If there are conflicts, the conflicts view shows the resolved and unresolved conflict items.
 * <p>
 * When all conflict items are resolved, a commit finishes the merge process.
 *
 */
public class MergeManager implements IConflictItemsHandler {

    /**
     * Written to only when MergeUtils.enableAutoMergeLog() is on, to dump the conflict items of a
     * new merge.
     */
    private static final Logger log = Logger.getLogger(MergeManager.class);

    /**
     * Set by startNewMerge when all conflicts were already resolved before any UI was shown; 0
     * means no merge has started since the last clearStatus.
     */
    public static final int MERGE_TYPE_AUTO_MERGING = 1;

    /**
     * Set by startNewMerge when the conflicts view has to be opened for the user, including after
     * a failed auto-commit.
     */
    public static final int MERGE_TYPE_MANUAL_MERGING = 2;

    /**
     * Name of the work folder created under the project's "temp" folder by getWorkFolder; the two
     * names below are subfolders of it.
     */
    private static final String TALEND_MERGE_FOLDER = "merge"; //$NON-NLS-1$

    private static final String TALEND_THEIRS_FOLDER = "their"; //$NON-NLS-1$

    private static final String TALEND_OUR_PARENT_FOLDER = "our_parent"; //$NON-NLS-1$

    /**
     * Lazily created by getInstance; applyBothVersionFiles builds its own private instance and
     * leaves this one untouched.
     */
    private static MergeManager mergeManager;

    /**
     * Built in the constructor with this manager as its IConflictItemsHandler, so refresh, reset
     * and checkIntegrity act on the merge this manager currently holds.
     */
    private MergeConflictItemsManager conflictItemsManager;

    private MergeInfo mergeInfo;

    /**
     * A non-null value is what isMerging tests; it also supplies the merged commit ids, the base
     * commit and the conflict paths used by the commit message and getFiles.
     */
    private MergeResult mergeResult;

    /**
     * Notified once a merge is committed or cancelled; clearStatus nulls it, so callers copy it to
     * a local before clearing.
     */
    private IConflictResolvedAction conflictResolvedAction;

    private GitHandler gitHandler;

    private Repository gitRepository;

    /**
     * Created by clearStatus, so registConflictListener must not be called before the first
     * clearStatus; each clear starts an empty set.
     */
    private Set<AbstractConflictListener> conflictListeners;

    /**
     * This and the next two commits are built on first request by initRevCommits from mergeResult
     * and are dropped by clearStatus.
     */
    private ITalendRevCommit selfRevCommit;

    private ITalendRevCommit selfParentRevCommit;

    private ITalendRevCommit theirRevCommit;

    /**
     * This and the three folders below are cached after the first request and dropped by
     * clearStatus.
     */
    private IFolder workFolder;

    private IFolder ourFolder;

    private IFolder ourParentFolder;

    private IFolder theirFolder;

    private int mergeType = 0;

    /**
     * Ensures the "all conflicts resolved" question is asked once per merge; set true by
     * clearStatus and startNewMerge, and set false on the UI thread by popupAutoMergeIfNeeded.
     */
    private volatile boolean isFirstTime;

    private ISystemConflictStrategy sysConflictStrategy;

    /**
     * Creates the conflict items manager and a system strategy with every handling flag turned on;
     * that strategy gets its merge context later, from setMergeInfo.
     */
    private MergeManager() throws Exception {
        this.conflictItemsManager = new MergeConflictItemsManager(this);

        SystemConflictStrategy sysStrategy = new SystemConflictStrategy();
        sysStrategy.setShouldManageAutoMerge(true);
        sysStrategy.setShouldManageBuiltInItem(true);
        sysStrategy.setShouldManageContextLink(true);
        sysStrategy.setShouldManageDotProject(true);
        sysStrategy.setShouldManageMigrationTask(true);
        sysStrategy.setShouldManageProcessPom(true);
        sysStrategy.setShouldManageRecycleBin(true);
        sysStrategy.setShouldManageRelationship(true);
        sysStrategy.setShouldManageTalendProject(true);
        sysConflictStrategy = sysStrategy;
    }

    /**
     * Drops all state of the current merge so isMerging becomes false; setMergeInfo(null) also
     * hands the system strategy a fresh context with no merge info.
     */
    public void clearStatus() throws Exception {
        this.conflictItemsManager.clearStatus();
        setMergeInfo(null);
        this.mergeResult = null;
        this.gitHandler = null;
        this.conflictResolvedAction = null;
        this.isFirstTime = true;
        // A new set rather than clearing the old one, so listeners registered during a previous
        // merge no longer receive events.
        this.conflictListeners = new HashSet<AbstractConflictListener>();
        this.gitRepository = null;
        this.selfRevCommit = null;
        this.selfParentRevCommit = null;
        this.theirRevCommit = null;
        this.workFolder = null;
        this.ourFolder = null;
        this.ourParentFolder = null;
        this.theirFolder = null;
        this.mergeType = 0;

        // Also discards the temporary projects held by ProjectManager.
        ProjectManager.getInstance().clearTempProjects();
    }

    /**
     * Not synchronized; if the constructor throws, the error is handed to ExceptionHandler and
     * null is returned, so the next call tries again.
     */
    public static MergeManager getInstance() {
        if (MergeManager.mergeManager == null) {
            try {
                MergeManager.mergeManager = new MergeManager();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return MergeManager.mergeManager;
    }

    public MergeResult getMergeResult() {
        return this.mergeResult;
    }

    public void setMergeResult(MergeResult mergeResult) {
        this.mergeResult = mergeResult;
    }

    /**
     * Runs a conflict-items refresh for the given handler and merge info on a throwaway instance,
     * so the shared instance's merge state is neither read nor changed; a null monitor is replaced
     * by a NullProgressMonitor.
     */
    public static void applyBothVersionFiles(GitHandler iGitHandler, MergeInfo mergeInfo,
            IProgressMonitor monitor) throws Exception {
        IProgressMonitor progressMonitor = monitor;
        if (progressMonitor == null) {
            progressMonitor = new NullProgressMonitor();
        }

        MergeManager tempMergeManager = new MergeManager();
        // clearStatus is needed before use because it creates the listener set, and it is called
        // again at the end to drop the temporary state and temp projects.
        tempMergeManager.clearStatus();
        tempMergeManager.setMergeInfo(mergeInfo);
        tempMergeManager.mergeResult = mergeInfo.getMergeResult();
        tempMergeManager.gitHandler = iGitHandler;
        // The handler must already hold a Git object, since the repository is read from it here.
        tempMergeManager.gitRepository = tempMergeManager.gitHandler.getGit().getRepository();

        tempMergeManager.conflictItemsManager.refresh(progressMonitor);
        tempMergeManager.clearStatus();
    }

    /**
     * Callers must pass a MergeInfo whose merge result is set; conflict detection runs in the
     * calling thread, while the conflicts view is opened later on the UI thread.
     */
    public void startNewMerge(IProgressMonitor progressMonitor, GitHandler iGitHandler,
            MergeInfo mergeInfo, IConflictResolvedAction resolvedAction) throws Exception {

        // Clears leftovers of any earlier merge first, so cached commits and folders from it are
        // not reused.
        clearStatus();

        setMergeInfo(mergeInfo);
        this.mergeResult = mergeInfo.getMergeResult();
        this.conflictResolvedAction = resolvedAction;
        this.gitHandler = iGitHandler;
        this.gitRepository = this.gitHandler.getGit().getRepository();
        this.isFirstTime = true;

        // Runs only after the merge result, handler and repository are set, because the items
        // manager was built with this handler.
        this.conflictItemsManager.refresh(progressMonitor);

        // unload unlocked resources
        try {
            // A failure here is only logged, and the merge goes on.
            this.gitHandler.getGitRepositoryFactory().unloadUnlockedResources();
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }

        List<AbstractConflictItem> conflictItems = this.conflictItemsManager.getConflictItems(progressMonitor);
        // Reaching this point with no conflict items is treated as an error and aborts the merge
        // with an exception.
        if (conflictItems == null || conflictItems.isEmpty()) {
            throw new Exception("Can't get conflictItems"); //$NON-NLS-1$
        }

        // When enabled, logs every conflict item on its own line; a failure while logging is
        // processed and does not stop the merge.
        if (MergeUtils.enableAutoMergeLog()) {
            try {
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("ConflictItems:\n"); //$NON-NLS-1$
                conflictItems.forEach(item -> sBuilder.append(item.toString()).append("\n")); //$NON-NLS-1$
                log.info(sBuilder.toString());
            } catch (Throwable e) {
                ExceptionHandler.process(e);
            }
        }

        boolean isSucceed = true;
        // Auto-merge path: commit without touching the conflicts view and return; if continueMerge
        // returns false, control falls through to the manual path below.
        if (isAllConflictResolved()) {
            mergeType = MERGE_TYPE_AUTO_MERGING;
            // auto-merge case
            isSucceed = continueMerge(false);
            if (isSucceed) {
                return;
            }
        }

        // The resolved action is told that conflict files exist before the UI items are built for
        // the view.
        this.conflictResolvedAction.onConflictFilesGenerated();
        List<AbstractConflictUIItem> conflictUIItems = this.conflictItemsManager.getConflictUIItems(progressMonitor);
        if (conflictUIItems == null || conflictUIItems.isEmpty()) {
            throw new Exception("Can't get conflictUIItems"); //$NON-NLS-1$
        }

        // Overwrites MERGE_TYPE_AUTO_MERGING when the auto-commit failed.
        mergeType = MERGE_TYPE_MANUAL_MERGING;
        // Shown asynchronously, so this method returns before the view opens; any failure while
        // opening or filling the view cancels the merge with EXCEPTION_OCCURS.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    IViewPart conflictTreeView = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage().showView("org.talend.repository.gitmerge.ui.views.GitConflictsTreeView"); //$NON-NLS-1$
                    ((GitConflictsTreeView) conflictTreeView).refreshConflictFiles(conflictUIItems);
                    popupAutoMergeIfNeeded((GitConflictsTreeView) conflictTreeView);
                } catch (Exception e) {
                    try {
                        cancelMerge(new NullProgressMonitor(), AbstractMergeResult.OperationResult.EXCEPTION_OCCURS, e);
                    } catch (Exception e1) {
                        ExceptionHandler.process(e1);
                    }
                }
            }
        });
    }

    public boolean isAllConflictResolved() throws Exception {
        return this.conflictItemsManager.isAllConflictsResolved();
    }

    /**
     * A user reset is a cancel with the USER_RESET result and no exception attached.
     */
    public void reset(IProgressMonitor monitor) throws Exception {
        cancelMerge(monitor, AbstractMergeResult.OperationResult.USER_RESET, null);
    }

    /**
     * Cancels the merge: resets the repository, clears the merge status, unloads unlocked resources and notifies the
     * resolved action with the given operation result.
     *
     */
    public void cancelMerge(IProgressMonitor monitor, AbstractMergeResult.OperationResult operationResult,
            Exception e) throws Exception {
        try {
            // Without a merge result the items manager has nothing to reset, so the repository is
            // reset directly through the default Git handler.
            boolean shouldResetManually = false;
            if (mergeResult == null) {
                shouldResetManually = true;
            }
            // Copied into a variable that is never reassigned, because the anonymous Callable can
            // only capture effectively final locals.
            Boolean shouldManually = shouldResetManually;
            Callable<Boolean> resetCallable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (shouldManually) {
                        GitHandler gh = GitMergeUtils.getDefaultGitHandler();
                        gh.reset();
                    } else {
                        MergeManager.this.conflictItemsManager.reset();
                    }
                    return Boolean.TRUE;
                }
            };

            // The reset runs under the default Git scheduling rule built around a merge rule on
            // the workspace root, so other jobs holding that rule cannot run at the same time.
            ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(
                    new GitMergeSchedulingRule((Resource) ResourcesPlugin.getWorkspace().getRoot()));
            GitMergeUtils.runInWorkspaceRunnable(resetCallable, rule, monitor);

            // Kept before clearStatusUnderRule, which nulls the field, so the action can still be
            // notified at the end.
            IConflictResolvedAction resolvedAction = this.conflictResolvedAction;
            clearStatusUnderRule();
            // The conflicts view is refreshed only when a merge result existed, since only then
            // was it showing this merge's conflicts.
            if (!shouldResetManually) {
                refreshConflictView();
            }

            // Unload failures are logged inside the callable and it still returns TRUE, so
            // cancelling goes on to the notification.
            Callable<Boolean> unloadUnlockedCallable = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    try {
                        GitRepositoryFactory gitRepoFactory = GitMergeUtils.getDefaultGitHandler()
                                .getGitRepositoryFactory();
                        if (gitRepoFactory != null) {
                            gitRepoFactory.unloadUnlockedResources();
                        }
                    } catch (Exception ex) {
                        ExceptionHandler.process(ex);
                    }
                    return Boolean.TRUE;
                }
            };

            ISchedulingRule unloadRule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(
                    new GitMergeSchedulingRule((Resource) ResourcesPlugin.getWorkspace().getRoot()));
            GitMergeUtils.runInWorkspaceRunnable(unloadUnlockedCallable, unloadRule, monitor);

            // The resolved action is told about the outcome, with any exception that caused the
            // cancel, only while the merge UI service still reports a merge.
            if (GitMergeUtils.getGitMergeUIService().isMerging()) {
                GitMergeResult result = new GitMergeResult();
                result.setOperationResult(operationResult);
                result.setException(e);

                resolvedAction.onConflictResolved(result);
            }

        } finally {
            // The current project is refreshed even when resetting or unloading throws.
            GitMergeUtils.refreshCurrentProject(monitor);
        }

    }

    /**
     * Get AbstractConflictUIItem list shown in the conflicts view.
     *
     * @return
     * @throws Exception
     */
    public List<AbstractConflictUIItem> getConflictUIItems() throws Exception {
        // Uses a NullProgressMonitor, so building the items reports no progress.
        return this.conflictItemsManager.getConflictUIItems(new NullProgressMonitor());
    }

    @Override
    public GitHandler getGitHandler() {
        return this.gitHandler;
    }

    @Override
    public Repository getGitRepository() {
        return this.gitRepository;
    }

    public void setGitHandler(GitHandler gitHandler) {
        this.gitHandler = gitHandler;
    }

    /**
     * Returns false without checking anything.
     */
    public boolean isUserDoMergeOutsideStudio() throws Exception {
        boolean isUserDoMergeOutsideStudio = false;
        return isUserDoMergeOutsideStudio;
    }

    /**
     * Entry point for the view and the popup; unlike the auto-merge call, it disables and
     * refreshes the conflicts view.
     */
    public boolean continueMerge() throws Exception {
        return continueMerge(true);
    }

    /**
     * Checks the integrity of the merged files, then commits the merge with the merge commit message, or with the
     * message from the commit wizard when a manual commit is required.
     *
     * @throws Exception
     */
    private boolean continueMerge(boolean isRefreshConflictView) throws Exception {

        // Mutable holder, because the anonymous runnables below cannot assign to a local of this
        // method.
        ObjectBox<Boolean> isSucceed = new ObjectBox<Boolean>();
        isSucceed.value = false;
        // syncExec blocks until the UI work, including the modal progress dialog, finishes, so
        // isSucceed is settled when read after it.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                GitConflictsTreeView gitConflictsTreeView = null;
                // Both view actions are disabled during the check so it cannot be started twice;
                // reset is re-enabled in the finally block, and continue only when the check
                // fails.
                if (isRefreshConflictView) {
                    try {
                        gitConflictsTreeView = getConflictTreeView();
                        gitConflictsTreeView.enableContinueMergeAction(false);
                        gitConflictsTreeView.enableResetAction(false);
                    } catch (Exception e1) {
                        ExceptionHandler.process(e1);
                    }
                }

                ObjectBox<Throwable> excpt = new ObjectBox<Throwable>();
                IRunnableWithProgress checkIntegrityProgress = new IRunnableWithProgress() {

                    @Override
                    public void run(IProgressMonitor monitor)
                            throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(Messages.getString("mergeManager.continueMerge.checkIntegrity"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

                        try {
                            MergeManager.this.conflictItemsManager.checkIntegrity(monitor);

                            // the current project folder must contain at least 6 entries
                            ProjectManager projManager = ProjectManager.getInstance();

                            IProject curProject = projManager.getResourceProject(projManager.getCurrentProject()
                                    .getEmfProject());
                            // listFiles returns null when the location is not a readable
                            // directory; the resulting exception is caught below like any other
                            // integrity failure.
                            if (curProject.getRawLocation().toFile().listFiles().length < 6) {
                                throw new MergeException(
                                        Messages.getString("mergeManager.continueMerge.checkIntegrity.excpetion.empty")); //$NON-NLS-1$
                            }

                            monitor.beginTask(
                                    Messages.getString("mergeManager.continueMerge.checkIntegrity.commit"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

                            GitHandler gh = MergeManager.this.getGitHandler();

                            // Status is read first; when the items manager skips its internal
                            // commit, the files it reports as modified are staged here so the
                            // final commit includes them.
                            gh.status();
                            if (MergeManager.this.conflictItemsManager.skipInternalCommit()) {
                                // stage the modified files
                                gh.add(gh.getModifiedFiles());
                            }
                            isSucceed.value = true;
                        } catch (Throwable e) {
                            excpt.value = e;
                            isSucceed.value = false;
                        }
                    }
                };

                ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell());

                try {
                    // The check runs in a forked, cancellable thread; its own errors are kept in
                    // excpt, and an error from dialog.run is recorded only if none was kept
                    // already.
                    dialog.run(true, true, checkIntegrityProgress);
                } catch (Exception e) {
                    if (excpt.value == null) {
                        excpt.value = e;
                    }
                } finally {
                    if (gitConflictsTreeView != null) {
                        gitConflictsTreeView.enableResetAction(true);
                    }

                    // Chooses the error dialog: a ConflictItemException already marked processed
                    // shows none, a MergeCancelException shows its own message, and any other
                    // error shows the generic integrity message.
                    if (excpt.value != null) {
                        isSucceed.value = false;
                        String message = null;
                        if (gitConflictsTreeView != null) {
                            gitConflictsTreeView.enableContinueMergeAction(true);
                        }
                        boolean showErrorDialog = true;
                        if (excpt.value instanceof ConflictItemException) {
                            if (((ConflictItemException) excpt.value).isProcessed()) {
                                showErrorDialog = false;
                            }
                        } else if (excpt.value instanceof MergeCancelException) {
                            message = excpt.value.getMessage();
                        } else {
                            message = Messages.getString("mergeManager.continueMerge.checkIntegrity.excpetion.message"); //$NON-NLS-1$
                        }
                        if (showErrorDialog) {
                            ExceptionMessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                    .getShell(),
                                    Messages.getString("mergeManager.continueMerge.checkIntegrity.excpetion.title"), //$NON-NLS-1$
                                    message, excpt.value);
                        }
                    }
                }
            }
        });

        // Nothing is committed when the integrity check failed or the dialog reported an error.
        if (!isSucceed.value) {
            return false;
        }

        GitHandler gh = getGitHandler();
        Git git = gh.getGit();
        CommitCommand commitCommand = git.commit();
        // The commit command uses the handler's credentials provider.
        commitCommand.setCredentialsProvider(gh.getCredentialProvider());

        GpgConfig cfg = new GpgConfig(git.getRepository().getConfig());
        // When commit signing is configured but no signing key is set, the commit is made unsigned
        // with a warning instead of failing.
        if (cfg.isSignCommits()) {
            if (StringUtils.isEmpty(cfg.getSigningKey())) {
                commitCommand.setSign(false);
                CommonExceptionHandler
                        .warn("commit.gpgsign is true while no user.signingkey found! Skip signing commit"); //$NON-NLS-1$
            } else {
                commitCommand.setGpgConfig(cfg);
                commitCommand.setSign(cfg.isSignCommits());
                commitCommand.setGpgSigner(GpgSetup.getDefault());
            }
        }

        // The message comes from the repository's prepared merge message; if that is blank, a
        // localized message is formatted with the conflict paths from mergeResult.
        String commitMessage = git.getRepository().readMergeCommitMsg();
        if (StringUtils.isBlank(commitMessage)) {
            commitMessage = new MergeMessageFormatter().formatWithConflicts(
                    Messages.getString("mergeManager.commitMessage.pullAndMerge"), //$NON-NLS-1$
                    new ArrayList<>(this.mergeResult.getConflicts().keySet()));
        }

        GitRepositoryFactory gitRepoFactory = gh.getGitRepositoryFactory();
        GitCommitAbstractStrategy commitStrategy = gitRepoFactory.getCommitStratey();
        // With a custom log or a manual commit strategy, the user edits the message in a wizard
        // prefilled with the computed message; if the wizard throws, the view is refreshed, an
        // error is shown asynchronously, and the exception is rethrown so nothing is committed.
        if (gitRepoFactory.isCustomLog() || commitStrategy.useManualCommit()) {
            commitStrategy.setDefaultComment(commitMessage);
            try {
                commitStrategy.launchCommitWizard(gh, null);
                commitMessage = commitStrategy.getCommitMessage();
            } catch (Exception e) {
                if (isRefreshConflictView) {
                    refreshConflictView();
                }
                Exception emptyCommitMsgEx = new Exception(
                        Messages.getString("mergeManager.continueMerge.error.mergeMessageCannotBeEmpty"), e); //$NON-NLS-1$
                Display.getDefault()
                        .asyncExec(
                                () -> {
                                    ExceptionMessageDialog
                                            .openError(
                                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                    Messages.getString("mergeManager.continueMerge.error.dialog.title"), emptyCommitMsgEx.getLocalizedMessage(), //$NON-NLS-1$
                                                    emptyCommitMsgEx);
                                });
                throw emptyCommitMsgEx;
            }

        }

        commitCommand.setMessage(commitMessage);
        commitCommand.call();

        GitMergeResult mResult = new GitMergeResult();
        mResult.setOperationResult(AbstractMergeResult.OperationResult.CONFLICT_RESOLVED_AND_COMMITTED);

        // The action is read before clearStatusUnderRule nulls it, and it is notified only after
        // the state is cleared and the view refreshed.
        IConflictResolvedAction resolvedAction = this.conflictResolvedAction;
        clearStatusUnderRule();
        if (isRefreshConflictView) {
            refreshConflictView();
        }
        resolvedAction.onConflictResolved(mResult);
        return true;
    }

    /**
     * Refreshes the conflict item in the UI thread in 2 steps:
     *
     * 1) refresh the conflict tree item.
     *
     * 2) if all conflicts are resolved for the first time, enable continue merge and ask to continue.
     *
     */

    @Override
    public void refreshConflictItemUI(final AbstractConflictUIItem uiItem) {

        if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing()) {
            return;
        }

        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                // Checked again when the runnable runs, because the merge may have been committed
                // or cancelled after it was queued.
                if (!MergeManager.this.isMerging()) {
                    return;
                }

                try {
                    GitConflictsTreeView conflictTreeView = getConflictTreeView();
                    conflictTreeView.refreshTreeItem(uiItem);

                    popupAutoMergeIfNeeded(conflictTreeView);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

        });

    }

    /**
     * showView opens the conflicts view or brings it to the front, and returns its part for the
     * cast.
     */
    private GitConflictsTreeView getConflictTreeView() throws Exception {
        return (GitConflictsTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView("org.talend.repository.gitmerge.ui.views.GitConflictsTreeView"); //$NON-NLS-1$
    }

    /**
     * Enables continue merge while merging, and asks once to continue when all conflicts are resolved.
     *
     * @param conflictTreeView
     * @throws Exception
     */
    protected void popupAutoMergeIfNeeded(GitConflictsTreeView conflictTreeView) throws Exception {
        // The continue action stays enabled throughout the merge, not only once everything is
        // resolved; the question dialog needs both conditions plus isFirstTime.
        boolean isMerging = isMerging();
        boolean shouldEnableContinueMerge = isMerging && isAllConflictResolved();
        conflictTreeView.enableContinueMergeAction(isMerging);

        if (shouldEnableContinueMerge && isFirstTime) {
            // Cleared before the modal dialog opens, so refreshes handled while it is showing do
            // not ask a second time.
            isFirstTime = false;
            boolean isAccept = MessageDialog.openQuestion(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("MergeManager.dialog.allConflictResolved.title"), //$NON-NLS-1$
                    Messages.getString("MergeManager.dialog.allConflictResolved.messages")); //$NON-NLS-1$
            if (isAccept) {
                // Accepting runs the full commit path, which refreshes the view.
                continueMerge();
            }
        }

    }

    /**
     * Rebuilds all UI items synchronously on the UI thread and enables continue only while a merge
     * result exists; after clearStatus this shows the view with continue disabled.
     */
    public void refreshConflictView() {
        if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing()) {
            return;
        }

        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    GitConflictsTreeView conflictTreeView = (GitConflictsTreeView) PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getActivePage()
                            .showView("org.talend.repository.gitmerge.ui.views.GitConflictsTreeView"); //$NON-NLS-1$
                    conflictTreeView.refreshConflictFiles(getConflictUIItems());

                    boolean shouldEnableContinueMerge = isMerging();
                    conflictTreeView.enableContinueMergeAction(shouldEnableContinueMerge);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

        });
    }

    public IConflictResolvedAction getConflictResolvedAction() {
        return this.conflictResolvedAction;
    }

    public void setConflictResolvedAction(IConflictResolvedAction conflictResolvedAction) {
        this.conflictResolvedAction = conflictResolvedAction;
    }

    /**
     * If now git manager is in merging process.
     */
    public boolean isMerging() {
        // A merge counts as in progress exactly while mergeResult is set, from startNewMerge until
        // clearStatus.
        if (this.mergeResult != null) {
            return true;
        }
        return false;
    }

    /**
     * Opens or activates the conflicts view to read its current tree selection.
     */
    public ISelection getConflictTreeSelection() throws Exception {
        GitConflictsTreeView conflictTreeView = (GitConflictsTreeView) PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage()
                .showView("org.talend.repository.gitmerge.ui.views.GitConflictsTreeView"); //$NON-NLS-1$
        return conflictTreeView.getConflictTreeSelection();
    }

    /**
     * Returns true without checking anything.
     */
    public boolean isConflictPathContainsProjectName() {
        return true;
    }

    public MergeConflictItemsManager getConflictItemsManager() {
        return this.conflictItemsManager;
    }

    public void setConflictItemsManager(MergeConflictItemsManager conflictItemsManager) {
        this.conflictItemsManager = conflictItemsManager;
    }

    /**
     * Generates the parent version files of the given conflict item.
     *
     * @param progressMonitor
     * @param conflictItem
     * @throws Exception
     */
    public void generateParentVersionFiles(IProgressMonitor progressMonitor, AbstractConflictItem conflictItem)
            throws Exception {
        // Hands the work to the project conflict manager that owns the given item.
        conflictItem.getProjectConflictManager().generateParentVersionFiles(progressMonitor, conflictItem);
    }

    /**
     * Changes the recycle status of the given item to newRecycleStatus.
     *
     * @param uiItem
     * @param newRecycleStatus
     * @throws Exception
     */
    public void changeItemRecycleStatus(AbstractConflictUIItem uiItem, RecycleStatus newRecycleStatus)
            throws Exception {
        // Hands the change to the project conflict manager of the item behind the UI item.
        uiItem.getConflictItem().getProjectConflictManager().changeItemRecycleStatus(uiItem, newRecycleStatus);
    }

    public void registConflictListener(AbstractConflictListener conflictListener) {
        this.conflictListeners.add(conflictListener);
    }

    public void removeConflictListener(AbstractConflictListener conflictListener) {
        this.conflictListeners.remove(conflictListener);
    }

    /**
     * Calls each registered listener in the set's iteration order; a failing listener is logged
     * and the rest are still called.
     */
    public void broadcastConflictChangeEvent(String eventType, AbstractConflictUIItem uiItem) {
        if (this.conflictListeners == null || this.conflictListeners.isEmpty()) {
            return;
        }

        Iterator<AbstractConflictListener> listenerIter = this.conflictListeners.iterator();
        while (listenerIter.hasNext()) {
            AbstractConflictListener conflictListener = listenerIter.next();
            try {
                conflictListener.onEvent(eventType, uiItem);
            } catch (Throwable e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Runs clearStatus as a workspace runnable under the workspace root rule with no progress
     * monitor, so the reset does not overlap other work holding that rule.
     */
    public void clearStatusUnderRule() throws Exception {
        Callable<Void> clearStatusCallable = new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                MergeManager.this.clearStatus();
                return null;
            }
        };
        GitMergeUtils.runInWorkspaceRunnable(clearStatusCallable, ResourcesPlugin.getWorkspace().getRoot(), null);
    }

    /**
     * Finds "their" commit by resolving HEAD against the two merged commits: with merged commits
     * {H, T} and HEAD = H the other is T, and with {T, H} the else branch again picks T. Does
     * nothing when there is no merge result.
     */
    private void initRevCommits() throws CommitException {
        MergeResult mr = getMergeResult();
        if (mr == null) {
            return;
        }
        RevWalk revWalk = null;
        try {
            ObjectId[] mergedCommits = mr.getMergedCommits();
            Repository gitRepository = getGitRepository();
            ObjectId selfVersionCommitId = gitRepository.resolve(Constants.HEAD);
            ObjectId othersVersionCommitId = null;
            // Any merge that does not have exactly two merged commits is rejected.
            if (mergedCommits.length != 2) {
                throw new CommitException("Uncovered merge case"); //$NON-NLS-1$
            } else if (selfVersionCommitId.equals(mergedCommits[0])) {
                othersVersionCommitId = mergedCommits[1];
            } else {
                othersVersionCommitId = mergedCommits[0];
            }
            revWalk = new RevWalk(gitRepository);

            this.selfRevCommit = new TalendCommitRevCommit(getGitHandler(), revWalk.parseCommit(selfVersionCommitId));

            this.theirRevCommit = new TalendCommitRevCommit(getGitHandler(), revWalk.parseCommit(othersVersionCommitId));

            // failures on the base commit are only logged

            try {
                ObjectId baseVersionCommit = mr.getBase();
                if (baseVersionCommit != null) {
                    this.selfParentRevCommit = new TalendCommitRevCommit(getGitHandler(),
                            revWalk.parseCommit(baseVersionCommit));
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }

        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as resolve or parse errors, is wrapped so callers only see
            // CommitException.
            throw new CommitException(e);
        } finally {
            // The walk is closed whether parsing succeeds or fails.
            if (revWalk != null) {
                revWalk.close();
            }
        }
    }

    @Override
    public ITalendRevCommit getSelfRevCommit() throws CommitException {
        if (this.selfRevCommit == null) {
            initRevCommits();
        }
        return this.selfRevCommit;
    }

    @Override
    public ITalendRevCommit getSelfParentRevCommit() throws CommitException {
        // initRevCommits runs only when neither commit exists yet, so when the self commit is
        // built but the merge had no base, this keeps returning null without retrying.
        if (this.selfParentRevCommit == null && this.selfRevCommit == null) {
            initRevCommits();
        }
        return this.selfParentRevCommit;
    }

    @Override
    public ITalendRevCommit getTheirRevCommit() throws CommitException {
        if (this.theirRevCommit == null) {
            initRevCommits();
        }
        return this.theirRevCommit;
    }

    /**
     * Requires an active merge; with no merge result this dereferences null.
     */
    @Override
    public Collection<String> getFiles() throws CommitException {
        return getMergeResult().getConflicts().keySet();
    }

    @Override
    public IFolder getWorkFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        // The work folder is the "merge" folder under the project's "temp" folder; each missing
        // level is created, and the result is cached for the rest of the merge.
        if (this.workFolder != null) {
            return this.workFolder;
        }
        try {
            IFolder tempFolder = ResourceUtils.getFolder(project, "temp", false); //$NON-NLS-1$
            if (!tempFolder.exists()) {
                ResourceUtils.createFolder(tempFolder);
            }

            IFolder mergeFolder = tempFolder.getFolder(TALEND_MERGE_FOLDER);
            if (!mergeFolder.exists()) {
                ResourceUtils.createFolder(mergeFolder);
            }
            this.workFolder = mergeFolder;
            return this.workFolder;
        } catch (PersistenceException e) {
            throw new CommitException(e);
        }
    }

    @Override
    public IFolder getOursFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        if (this.ourFolder != null) {
            return this.ourFolder;
        }
        try {
            // A folder handle for the path of the Git root directory, made through the workspace's
            // newResource; it is cached after the first call.
            this.ourFolder = (IFolder) ((Workspace) ResourcesPlugin.getWorkspace())
                    .newResource(new Path(GitMergeUtils.getGitRootDirectoryStr(getGitRepository())), IResource.FOLDER);
        } catch (CommitException e) {
            throw e;
        } catch (Exception e) {
            throw new CommitException(e);
        }
        return this.ourFolder;
    }

    @Override
    public IFolder getOurParentFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        // On its first request in a merge the folder is created, or emptied if it already exists;
        // later calls return the cached handle without emptying it again.
        if (this.ourParentFolder != null) {
            return this.ourParentFolder;
        }
        try {
            IFolder wFolder = getWorkFolder(monitor, project);
            this.ourParentFolder = wFolder.getFolder(TALEND_OUR_PARENT_FOLDER);
            if (!this.ourParentFolder.exists()) {
                ResourceUtils.createFolder(this.ourParentFolder);
            } else {
                ResourceUtils.emptyFolder(this.ourParentFolder);
            }

            return this.ourParentFolder;

        } catch (PersistenceException e) {
            throw new CommitException(e);
        }

    }

    @Override
    public IFolder getTheirFolder(IProgressMonitor monitor, IProject project) throws CommitException {
        // Same as the parent folder: created or emptied on first request in a merge, then cached.
        if (this.theirFolder != null) {
            return this.theirFolder;
        }

        try {
            IFolder wFolder = getWorkFolder(monitor, project);
            this.theirFolder = wFolder.getFolder(TALEND_THEIRS_FOLDER);
            if (!this.theirFolder.exists()) {
                ResourceUtils.createFolder(this.theirFolder);
            } else {
                ResourceUtils.emptyFolder(this.theirFolder);
            }

            return this.theirFolder;

        } catch (PersistenceException e) {
            throw new CommitException(e);
        }
    }

    /**
     * Every call gives the system strategy a new context holding the merge info; the cast relies
     * on the strategy being the SystemConflictStrategy built in the constructor.
     */
    private void setMergeInfo(MergeInfo mergeInfo) {
        this.mergeInfo = mergeInfo;

        ISystemConflictStrategy systemConflictStrategy = getSystemConflictStrategy();
        if (systemConflictStrategy != null) {
            MergeStrategyContext context = new MergeStrategyContext();
            context.setMergeInfo(this.mergeInfo);
            ((org.talend.repository.gitmerge.ui.handler.SystemConflictStrategy) systemConflictStrategy)
                    .setStrategyContext(context);
        }
    }

    @Override
    public FilesType getFilesType() {
        // This handler always reports conflicting files.
        return FilesType.CONFLICTING;
    }

    @Override
    public ISystemConflictStrategy getSystemConflictStrategy() {
        return sysConflictStrategy;
    }

    /**
     * One of the MERGE_TYPE constants, or 0 when no merge has started since the last clear.
     */
    public int getMergeType() {
        return mergeType;
    }

}

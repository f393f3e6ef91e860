/*
 * Implements the Git provider's UI interactions: the commit wizard, refreshes of the repository,
 * history and content-description views, error and message dialogs, an SSH user-name prompt, and
 * the check for uncommitted work. Methods that may run off the UI thread show their dialog through
 * Display.syncExec. They carry results back in atomic holders or a one-element array and rethrow
 * any captured exception on the calling thread. checkAndCommit hands the work to
 * checkAndCommitUIThread, which reads the repository state and status, then either sends the user
 * to the staging view or offers commit, reset or cancel; buildUncommittedDetails lists the files.
 * askUser and askSshUserName first call checkUIThread, which waits a bounded time for the UI
 * thread to be runnable.
 */
package org.talend.repository.gitprovider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Priority;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitprovider.core.GitCommitAbstractStrategy;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.core.IGITUIContentService;
import org.talend.repository.gitprovider.ui.GitCommitWizard;
import org.talend.repository.gitprovider.ui.dialog.SshUserNameDialog;
import org.talend.repository.gitprovider.ui.history.GitHistoryView;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.navigator.RepoViewCommonNavigator;
import org.talend.repository.remoteprovider.AbstractRemoteProviderRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.ui.views.IRepositoryView;

public class GITUIContentService implements IGITUIContentService {

    /**
     * Turns each workspace-relative path in filesToCommit into an IFile, shows the commit wizard
     * modally and returns the wizard's message after OK, or null after cancel. The commit and
     * message parameters are overwritten before they are read, so their incoming values have no
     * effect. A null filesToCommit hands the wizard a null list rather than an empty one.
     */
    public String createCommitWizard(GitHandler gh, Collection<String> filesToCommit, boolean commit,
            AbstractRemoteProviderRepositoryFactory repositoryFactory, String defaultComment, boolean useSelection,
            boolean showLogTab, Collection<IFile> filesToAdd, String message) {

        List<IFile> filesModified = null;
        if (filesToCommit != null) {
            filesModified = new ArrayList<IFile>();
            for (String path : filesToCommit) {
                IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
                IFile eclipseFile = workspaceRoot.getFile(new Path(path));
                filesModified.add(eclipseFile);
            }
        }
        commit = false;
        // A factory that is not a GitRepositoryFactory fails here with ClassCastException.
        GitCommitWizard gitCommitWizard = new GitCommitWizard((GitRepositoryFactory) repositoryFactory, filesModified,
                defaultComment, useSelection, showLogTab);
        WizardDialog wizardDialog = new WizardDialog(DisplayUtils.getDefaultShell(), gitCommitWizard);
        wizardDialog.setPageSize(200, 400);
        wizardDialog.setShellStyle(wizardDialog.getShellStyle() | SWT.APPLICATION_MODAL);
        // The wizard receives page-change events only while the dialog is open; the listener is
        // removed as soon as open returns.
        wizardDialog.addPageChangedListener(gitCommitWizard);

        // open blocks until the dialog closes, and only a Window.OK result counts as a commit.
        commit = (wizardDialog.open() == Window.OK);
        wizardDialog.removePageChangedListener(gitCommitWizard);

        if (!commit) {
            message = null;
        } else {
            message = gitCommitWizard.getMessage();
        }
        return message;
    }

    public void refreshRepositoryViewContentDescription() {
        if (PlatformUI.isWorkbenchRunning() && !CommonsPlugin.isHeadless()) {
            // Runs later on the UI thread. Only a repository view that is a CommonNavigator is
            // handled; it is then cast to RepoViewCommonNavigator to refresh its content
            // description.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
                    if (repositoryView instanceof CommonNavigator) {
                        CommonNavigator commonNavigator = (CommonNavigator) repositoryView;
                        ((RepoViewCommonNavigator) commonNavigator).refreshContentDescription();
                    }
                }
            });
        }
    }

    @Override
    public void refreshRepositoryView() {
        // Unlike the other refreshes, this one runs on the calling thread. A failure in refresh is
        // handed to ExceptionHandler and does not reach the caller.
        if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning()) {
            IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
            if (view != null) {
                try {
                    view.refresh();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    @Override
    public void refreshHistoryView() {
        if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning()) {
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    // Every level of the workbench is checked for null before the lookup, so a
                    // missing window or page simply skips the refresh.
                    if (PlatformUI.getWorkbench() == null) {
                        return;
                    }
                    if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
                        return;
                    }
                    if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
                        return;
                    }
                    org.eclipse.ui.IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage();

                    GitHistoryView gitHistoryView = (GitHistoryView) activePage
                            .findView("org.talend.repository.gitprovider.ui.history.gitHistoryView"); //$NON-NLS-1$
                    // The history view is refreshed only if it is already open; this method never
                    // opens it.
                    if (gitHistoryView != null) {
                        gitHistoryView.refresh();
                    }
                }
            });
        }
    }

    @Override
    public void throwErrorMessageBox(final String message) {
        // Headless runs, runs without a workbench and JUnit runs show nothing, and the message is
        // dropped. Otherwise syncExec makes the caller wait until the error dialog is closed.
        if (!CommonsPlugin.isHeadless() && PlatformUI.isWorkbenchRunning() && !CommonsPlugin.isJUnitTest()) {
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    ExceptionMessageDialog.openError(DisplayUtils.getDefaultShell(),
                            Messages.getString("GITUIContentService.Error_Title"), message, new PersistenceException(message)); //$NON-NLS-1$
                }
            });
        }
    }

    @Override
    public boolean checkAndCommit(final GitHandler gitHandler, final String message, final boolean showWarning) throws Exception {
        // A read-only handler is never prompted: its changes are reset and the check reports
        // success.
        if (gitHandler.getMode() == GitHandler.READONLY_MODE) {
            gitHandler.reset();
            return true;
        }
        final AtomicBoolean result = new AtomicBoolean(false);
        // An exception thrown inside the UI runnable is stored here and rethrown on the calling
        // thread after syncExec returns, so the caller receives the original exception object.
        final Exception[] ex = new Exception[1];
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    result.set(checkAndCommitUIThread(gitHandler, message, showWarning));
                } catch (Exception e) {
                    ex[0] = e;
                }
            }
        });
        if (ex[0] != null) {
            throw ex[0];
        }
        return result.get();
    }

    public boolean checkAndCommit(final GitHandler gitHandler, final String message) throws Exception {
        return this.checkAndCommit(gitHandler, message, false);
    }

    /**
     * Returns true when nothing is left to block the caller: a clean status in SAFE state, a
     * reset, or a successful commit. Returns false on cancel, on a failed commit, or when the
     * manual-commit path sends the user to the staging view. Any exception inside is shown in an
     * error dialog and turned into false, so it never reaches checkAndCommit's rethrow.
     */
    private boolean checkAndCommitUIThread(final GitHandler gitHandler, String msg, final boolean showWarning) throws Exception {
        String message = msg;
        try {
            RepositoryState repState = gitHandler.getRepository().getRepositoryState();
            final Status gitStatus = gitHandler.status();
            // Both conditions are required. A clean working tree in a MERGING state, for example,
            // still goes on to the dialog.
            if (gitStatus.isClean() && RepositoryState.SAFE.equals(repState)) {
                return true;
            }

            // With manual commit and a running workbench, the staging view is opened and false is
            // returned without the commit/reset dialog. Without a workbench, the flow continues to
            // that dialog.
            if (gitHandler.getGitRepositoryFactory().getCommitStratey().useManualCommit()) {
                if (showWarning) {
                    String useManualCommitMessage = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg"); //$NON-NLS-1$
                    if (PlatformUI.isWorkbenchRunning()) {
                        if (GITUtil.isStandardMode()) {
                            useManualCommitMessage += Messages
                                    .getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.commitInStaging1"); //$NON-NLS-1$
                        } else {
                            useManualCommitMessage += Messages
                                    .getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.commitInStaging2"); //$NON-NLS-1$
                        }
                    }
                    MessageDialog.openWarning(DisplayUtils.getDefaultShell(),
                            Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.title.uncommitted"), //$NON-NLS-1$
                            useManualCommitMessage);
                }
                if (PlatformUI.isWorkbenchRunning()) {
                    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    if (activePage != null) {
                        activePage.showView("org.talend.repository.gitmerge.ui.commit.TalendStagingView"); //$NON-NLS-1$
                    }
                    return false;
                }
            }
            // The details are built from the same status snapshot that was tested for cleanliness
            // above.
            String uncommitedDetails = buildUncommittedDetails(gitStatus);
            String commitThemStr = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.commit"); //$NON-NLS-1$
            String resetThemStr = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.reset"); //$NON-NLS-1$
            String cancelStr = IDialogConstants.CANCEL_LABEL;

            String description = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.msg.1", //$NON-NLS-1$
                    gitHandler.getCurrentGitBranch());
            // In a state other than SAFE, such as MERGING, the state name and a merging note are
            // appended to the branch description.
            if (!RepositoryState.SAFE.equals(repState)) {
                String gitState = Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.msg.gitState", //$NON-NLS-1$
                        repState.name() + " " //$NON-NLS-1$
                                + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.msg.gitState.merging.msg")); //$NON-NLS-1$
                description = description + gitState;
            }
            // The button indices are 0 for commit, 1 for reset and 2 for cancel, with cancel as
            // the default. The branches after open depend on this order.
            ExceptionMessageDialog dialog = new ExceptionMessageDialog(DisplayUtils.getDefaultShell(),
                    Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.title.uncommitted"), null, description, //$NON-NLS-1$
                    MessageDialog.INFORMATION,
                    new String[] { commitThemStr, resetThemStr, cancelStr }, 2, null);
            dialog.setExceptionString(
                    Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.message.details", //$NON-NLS-1$
                            uncommitedDetails));
            dialog.setExpandedOnOpen(true);

            // Commit is disabled while the repository is not in SAFE state, unless the system
            // property talend.studio.git.commitDialog.commitCheck.disable is true.
            if (!RepositoryState.SAFE.equals(repState)
                    && !Boolean.getBoolean("talend.studio.git.commitDialog.commitCheck.disable")) { //$NON-NLS-1$
                dialog.setDisabledButtons(new int[] { 0 });
            }

            // Any result other than 0 or 1, including cancel, leads to false.
            int userChoice = dialog.open();
            if (userChoice == 0) {// commit them
                // The commit uses the Git factory found behind the proxy's remote factory, not
                // gitHandler.getGitRepositoryFactory. A provider that is not remote, or a delegate
                // that is not Git, ends in the catch below.
                RemoteRepositoryFactory remoteRepFactory = (RemoteRepositoryFactory) ProxyRepositoryFactory.getInstance()
                        .getRepositoryFactoryFromProvider();
                GitRepositoryFactory gitRepFactory = (GitRepositoryFactory) remoteRepFactory.getDelegateRepositoryFactory();
                GitCommitAbstractStrategy commitStrategy = gitRepFactory.getCommitStratey();
                Set<String> modifiedFiles = gitHandler.getModifiedFiles();
                // When a wizard is used, its message replaces the caller's message. If the result
                // is still null, the automatic commit comment is used, so commit always receives a
                // non-null message.
                if (commitStrategy.isNeedCommitWizard() || commitStrategy.useManualCommit()) {
                    commitStrategy.launchCommitWizard(gitHandler, modifiedFiles);
                    message = commitStrategy.getCommitMessage();
                }
                if (message == null) {
                    message = Messages.getString("AbstractAction.hasUncommittedFiles.autoCommitComment"); //$NON-NLS-1$
                }

                boolean isSucceed = gitRepFactory.commit(false, gitHandler, modifiedFiles, message);

                return isSucceed;
            } else if (userChoice == 1) {// reset them
                // Reset discards the uncommitted changes and counts as success, so the caller may
                // go on.
                gitHandler.reset();
                return true;
            }
            return false;
        } catch (Exception e1) {
            ExceptionMessageDialog.openError(DisplayUtils.getDefaultShell(),
                    Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.error.title"), //$NON-NLS-1$
                    Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.error.msg"), e1); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Builds one line per path: tab, tab, status label, space, path, newline. The categories are
     * written into one map in a fixed order (added, changed, removed, missing, modified,
     * conflicting, untracked), so a path reported in several categories keeps only the last label.
     * For example, a file that is both modified and conflicting is listed once as conflicting.
     */
    private String buildUncommittedDetails(final Status gitStatus) {
        StringBuffer strBuffer = new StringBuffer();
        Map<String, String> fileMap = new HashMap<>();

        Set<String> addedFiles = gitStatus.getAdded();
        if (addedFiles != null && !addedFiles.isEmpty()) {
            String added = "\t" + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.added") + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            for (String addedFile : addedFiles) {
                fileMap.put(addedFile, added);
            }
        }
        Set<String> changedFiles = gitStatus.getChanged();
        if (changedFiles != null && !changedFiles.isEmpty()) {
            String changed = "\t" //$NON-NLS-1$
                    + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.changed") + " "; //$NON-NLS-1$ //$NON-NLS-2$
            for (String changedFile : changedFiles) {
                fileMap.put(changedFile, changed);
            }
        }
        Set<String> removedFiles = gitStatus.getRemoved();
        if (removedFiles != null && !removedFiles.isEmpty()) {
            String removed = "\t" //$NON-NLS-1$
                    + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.removed") + " "; //$NON-NLS-1$ //$NON-NLS-2$
            for (String removedFile : removedFiles) {
                fileMap.put(removedFile, removed);
            }
        }
        Set<String> missingFiles = gitStatus.getMissing();
        if (missingFiles != null && !missingFiles.isEmpty()) {
            String missing = "\t" //$NON-NLS-1$
                    + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.missing") + " "; //$NON-NLS-1$ //$NON-NLS-2$
            for (String missingFile : missingFiles) {
                fileMap.put(missingFile, missing);
            }
        }
        Set<String> modifiedFiles = gitStatus.getModified();
        if (modifiedFiles != null && !modifiedFiles.isEmpty()) {
            String modified = "\t" //$NON-NLS-1$
                    + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.modified") + " "; //$NON-NLS-1$ //$NON-NLS-2$
            for (String mofidifedFile : modifiedFiles) {
                fileMap.put(mofidifedFile, modified);
            }
        }
        Set<String> conflictingFiles = gitStatus.getConflicting();
        if (conflictingFiles != null && !conflictingFiles.isEmpty()) {
            String conflicting = "\t" //$NON-NLS-1$
                    + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.conflicting") + " "; //$NON-NLS-1$ //$NON-NLS-2$
            for (String conflictingFile : conflictingFiles) {
                fileMap.put(conflictingFile, conflicting);
            }
        }
        Set<String> untrackedFiles = gitStatus.getUntracked();
        if (untrackedFiles != null && !untrackedFiles.isEmpty()) {
            String untracked = "\t" //$NON-NLS-1$
                    + Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.gitStatus.untracked") + " "; //$NON-NLS-1$ //$NON-NLS-2$
            for (String untrackedFile : untrackedFiles) {
                fileMap.put(untrackedFile, untracked);
            }
        }

        String[] files = new String[fileMap.size()];
        files = fileMap.keySet().toArray(files);

        // Sorting makes the output independent of HashMap order. Given b/x and a/y, a/y is listed
        // first.
        Arrays.sort(files);

        for (String file : files) {
            strBuffer.append("\t").append(fileMap.get(file)).append(file).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return strBuffer.toString();
    }

    /**
     * Returns the index of the clicked button. userChoice starts at defaultButton but is always
     * replaced by the result of open, so defaultButton matters only as the dialog's preselected
     * button. checkUIThread throws before any dialog is shown if the UI thread does not become
     * runnable in time.
     */
    public int askUser(final String title, final String message, final String exMsg, final String[] buttons,
            final int defaultButton) throws Exception {
        checkUIThread();
        AtomicInteger userChoice = new AtomicInteger(defaultButton);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                ExceptionMessageDialog dialog = new ExceptionMessageDialog(DisplayUtils.getDefaultShell(), title, null, message,
                        MessageDialog.INFORMATION, buttons, defaultButton, null);
                dialog.setExceptionString(exMsg);
                userChoice.set(dialog.open());
            }
        });
        return userChoice.get();
    }

    /**
     * On the UI thread Display.getCurrent is non-null and the check passes at once. From another
     * thread, it polls the UI thread's state up to 300 times, sleeping 10 ms between polls (about
     * 3 seconds in all). It throws if the state is never RUNNABLE, so the prompt fails instead of
     * being queued behind a UI thread that is not running.
     */
    private void checkUIThread() throws Exception {
        if (Display.getCurrent() == null) {
            boolean runnable = false;
            for (int i = 0; i < 300; i++) {
                Thread.State uiThreadState = Display.getDefault().getThread().getState();
                if (uiThreadState == Thread.State.RUNNABLE) {
                    runnable = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    // An interrupted sleep is only logged as a warning, and polling goes on.
                    ExceptionHandler.process(e, Priority.WARN);
                }
            }
            if (!runnable) {
                throw new Exception(Messages.getString("GitUIContentService.askUser.UIThreadBusy")); //$NON-NLS-1$
            }
        }
    }

    public String askSshUserName(final URIish uri) throws Exception {
        // The name and the cancel flag are written inside the UI runnable and read only after
        // syncExec has returned.
        final StringBuffer nameBuffer = new StringBuffer();
        final AtomicBoolean isCancelled = new AtomicBoolean(false);
        checkUIThread();
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                SshUserNameDialog sshUserNameDialog = new SshUserNameDialog(DisplayUtils.getDefaultShell(), uri);
                int userChoice = sshUserNameDialog.open();
                if (SshUserNameDialog.OK == userChoice) {
                    nameBuffer.append(sshUserNameDialog.getUserName());
                } else {
                    isCancelled.set(true);
                }

            }
        });
        // Cancel is reported by throwing, so a returned string always comes from an OK.
        if (isCancelled.get()) {
            throw new Exception(Messages.getString("GitUIContentService.askSshUserName.userCancel")); //$NON-NLS-1$
        }
        return nameBuffer.toString();
    }

    public boolean openMessageDialog(final int kind, final String title, final String message) throws Exception {
        // On the UI thread the dialog opens directly. From any other thread it runs through
        // syncExec, and the result comes back in an AtomicBoolean. SWT.NONE adds no style flags.
        if (Display.getCurrent() != null) {
            return MessageDialog.open(kind, DisplayUtils.getDefaultShell(), title, message, SWT.NONE);
        }
        final AtomicBoolean result = new AtomicBoolean(false);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                result.set(MessageDialog.open(kind, DisplayUtils.getDefaultShell(), title, message, SWT.NONE));
            }
        });
        return result.get();
    }

}

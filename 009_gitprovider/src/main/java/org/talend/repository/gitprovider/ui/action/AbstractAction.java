/*
 * Base class for the Git actions in the repository UI. It refreshes the repository tree, checks
 * open or dirty editors before an operation starts, and closes editors whose item files changed
 * after HEAD moved. That last check needs a fixed call order: retrieveOldHeadTree records the HEAD
 * tree first, then doAfter finds the opened editors, diffs the old tree against the current HEAD,
 * matches each item's .properties path and closes the matching editors. Other helpers pick a
 * remote mode from a branch name, auto-commit pending changes through the content service, reset
 * local changes when a tag is involved, and show a progress popup that steps aside while a merge
 * is running.
 */
package org.talend.repository.gitprovider.ui.action;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.commons.ui.swt.dialogs.ProgressDialog;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.routines.CodesJarInfo;
import org.talend.core.model.routines.RoutinesUtil;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.ui.editor.RepositoryEditorInput;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.utils.CodesJarResourceCache;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ITalendConflictItem;
import org.talend.repository.gitmerge.services.AbsMergeStatusListener;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUIContentServiceProviderManager;
import org.talend.repository.gitprovider.core.IGITUIContentService;
import org.talend.repository.gitprovider.ui.dialog.ProgressMonitorAdapter;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.ui.refresher.RefresherProvider;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * Callers use run() only for a refresh; the shared state is the branch name and the HEAD tree
 * recorded before an operation.
 */
public class AbstractAction extends Action {

    /**
     * Branch name stored by setBranch; no method in this class reads it.
     */
    protected String branch;

    /**
     * Tree id of HEAD recorded by retrieveOldHeadTree, used by findDeletedFiles as the "before"
     * side of the diff; it stays null until that method succeeds.
     */
    protected ObjectId oldHeadTree;

    /**
     * Editor id of the start page; when it is the only editor open, the editor checks treat the
     * page as having no editors.
     */
    public static final String START_BROWSER_ID = "org.talend.rcp.intro.starting.StartingBrowser"; //$NON-NLS-1$

    /**
     * Looked up once when the action is created and used by hasUncommittedFiles to commit pending
     * changes.
     */
    private IGITUIContentService service = GitUIContentServiceProviderManager.getGitUIContentService();

    public void setBranch(String branch) {
        this.branch = branch;
    }

    @Override
    public void run() {
        refresh();
    }

    public void refresh() {
        // syncExec blocks the calling thread until the cleanup and refresh have run on the UI
        // thread, so it can be called from a background job and the tree is rebuilt before the
        // call returns; the project node is cleaned up before the refresher runs.
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                ProjectRepositoryNode.getInstance().cleanup();
                RefresherProvider.getInstance().refresh();
            }

        });
    }

    /**
     * Returns true when the caller should stop. No window, no editors or only the start page gives
     * false; any dirty editor shows a warning and gives true without closing anything; otherwise
     * the user is asked to close all editors, where OK closes them and gives false and Cancel
     * gives true. Example: two saved editors and OK closes both and returns false.
     */
    public boolean checkOtherEditorsOpened() {
        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            boolean isStartBrowser = false;
            if (editors.length > 0) {
                // A lone start page does not block the operation, so the method returns false at
                // once.
                if (editors.length == 1 && START_BROWSER_ID.equals(editors[0].getId())) {
                    isStartBrowser = true;
                    return false;
                }
                if (!isStartBrowser) {
                    for (IEditorReference editor : editors) {
                        // The first dirty editor ends the scan; the user must save before
                        // retrying.
                        if (editor.isDirty()) {
                            MessageBox box = new MessageBox(DisplayUtils.getDefaultShell(), SWT.ICON_WARNING | SWT.OK);
                            box.setText(Messages.getString("AbstractAction.Warning")); //$NON-NLS-1$
                            box.setMessage(Messages.getString("AbstractAction.Editors_Not_Saved")); //$NON-NLS-1$
                            box.open();
                            return true;
                        }
                    }
                }
                MessageBox box = new MessageBox(DisplayUtils.getDefaultShell(), SWT.ICON_WARNING | SWT.OK | SWT.CANCEL );
                box.setText(Messages.getString("AbstractAction.Warning")); //$NON-NLS-1$
                box.setMessage(Messages.getString("AbstractAction.Editors_Must_Closed")); //$NON-NLS-1$
                if (box.open() == SWT.OK) {
                    // The loop above has already returned on any dirty editor, so the save flag
                    // here has no dirty editor left to act on.
                    page.closeAllEditors(true);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same guard as checkOtherEditorsOpened without the close prompt: it returns true only after
     * warning about a dirty editor and never closes editors.
     */
    public boolean checkHasEditorsDirty() {
        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            boolean isStartBrowser = false;
            if (editors.length > 0) {
                if (editors.length == 1 && START_BROWSER_ID.equals(editors[0].getId())) {
                    isStartBrowser = true;
                    return false;
                }
                if (!isStartBrowser) {
                    for (IEditorReference editor : editors) {
                        if (editor.isDirty()) {
                            MessageBox box = new MessageBox(DisplayUtils.getDefaultShell(), SWT.ICON_WARNING | SWT.OK);
                            box.setText(Messages.getString("AbstractAction.Warning")); //$NON-NLS-1$
                            box.setMessage(Messages.getString("AbstractAction.Editors_Not_Saved")); //$NON-NLS-1$
                            box.open();
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Resolves HEAD^{tree}, the tree of the current commit, as the baseline for doAfter; call it
     * before the operation whose effects doAfter handles. On failure the error is logged and
     * oldHeadTree keeps its previous value.
     */
    protected void retrieveOldHeadTree(GitHandler gitHandler) {
        try {
            // get old head tree
            oldHeadTree = gitHandler.getRepository().resolve("HEAD^{tree}"); //$NON-NLS-1$
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Matches open editors against the files that changed between oldHeadTree and the current
     * HEAD, then closes the editors that match.
     */
    protected void doAfter() {
        Map<Item, IEditorReference> openedEditors = findOpenedEditors();
        List<String> deleted = new ArrayList<String>();
        findDeletedFiles(deleted);
        Map<Item, IEditorReference> deletedItems = filterOutChanged(openedEditors, deleted);

        IEditorReference[] deletedEditors = deletedItems.values().toArray(new IEditorReference[0]);
        // Closed without saving, so any unsaved edits in these editors are discarded along with
        // the outdated content.
        closeEditors(deletedEditors);
    }

    private void closeEditors(IEditorReference[] editors) {
        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            page.closeEditors(editors, false);
        }
    }

    /**
     * Keeps only the editors whose item's .properties file appears among the changed paths. The
     * expected path is technical label, type folder, state path, then label_version.properties;
     * for example "PROJ", folder "F", path "a/b", label "job1" and version "0.1" give
     * "PROJ/F/a/b/job1_0.1.properties", and an empty path gives "PROJ/F/job1_0.1.properties".
     */
    private Map<Item, IEditorReference> filterOutChanged(Map<Item, IEditorReference> openedEditors, List<String> filePaths) {
        Map<Item, IEditorReference> changed = new HashMap<Item, IEditorReference>();
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        String technicalLabel = currentProject.getTechnicalLabel();

        // Only .properties entries can match; the repository-relative diff paths must begin with
        // the project technical label for the built paths to match.
        List<String> files = filePaths.stream().filter(path -> path.endsWith(".properties"))
                .collect(Collectors.toList());
        for (Iterator<Item> it = openedEditors.keySet().iterator(); it.hasNext();) {
            Item item = it.next();
            String path = item.getState().getPath();
            if (!StringUtils.isBlank(path)) {
                // The leading slash separates the folder from the state path; a blank path adds
                // nothing, which avoids a double slash.
                path = "/" + path;
            }
            String folder = "";
            // Inner routines of a codes jar take their folder from the jar's type; if no jar is
            // found the folder stays empty.
            if (RoutinesUtil.isInnerCodes(item.getProperty()) && item instanceof RoutineItem) {
                try {
                    CodesJarInfo info = CodesJarResourceCache.getCodesJarByInnerCode((RoutineItem) item);
                    if (info != null) {
                        folder = info.getType().getFolder();
                    }
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                }
            } else {
                folder = ERepositoryObjectType.getItemType(item).getFolder();
            }
            String label = item.getProperty().getLabel();
            String version = item.getProperty().getVersion();

            String wholepath = technicalLabel + "/" + folder + path + "/" + label + "_" + version
                    + ".properties";
            if (files.contains(wholepath)) {
                IEditorReference editor = openedEditors.get(item);
                changed.put(item, editor);
            }
        }
        return changed;
    }

    /**
     * Appends to the caller's list the old paths of entries deleted, renamed or modified between
     * oldHeadTree and the current HEAD; additions and copies are not collected. If the tree ids
     * are equal nothing is added. Any exception, including one from comparing a null oldHeadTree,
     * is logged, and the list keeps whatever was added before the error.
     */
    protected void findDeletedFiles(List<String> deleted) {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        try {
            ObjectId newHeadTree = gitHandler.getRepository().resolve("HEAD^{tree}"); //$NON-NLS-1$
            if (!oldHeadTree.equals(newHeadTree)) {
                // Both tree parsers read through this one reader, which try-with-resources closes
                // after the diff.
                try (ObjectReader reader = gitHandler.getRepository().newObjectReader()) {
                CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
                oldTreeIter.reset(reader, oldHeadTree);
                CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
                newTreeIter.reset(reader, newHeadTree);

                // Diff entries describe the change from the old tree to the new one, so getOldPath
                // is the path an editor may have had open.
                List<DiffEntry> diffs = gitHandler.getGit().diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();

                for (DiffEntry entry : diffs) {
                    if (entry.getChangeType() == DiffEntry.ChangeType.DELETE) {
                        deleted.add(entry.getOldPath());
                    }
                    if (entry.getChangeType() == DiffEntry.ChangeType.RENAME) {
                        deleted.add(entry.getOldPath());
                    }
                    if (entry.getChangeType() == DiffEntry.ChangeType.MODIFY) {
                        deleted.add(entry.getOldPath());
                    }
                }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Maps each item to the editor showing it. Repository editors give their own item; compare
     * editors give the local ("self") version item from a Talend conflict. Editors whose input
     * cannot be restored are logged and skipped, and a later editor for the same item replaces the
     * earlier one. If the start page is the only editor the map is empty.
     */
    private Map<Item, IEditorReference> findOpenedEditors() {
        Map<Item, IEditorReference> opened = new HashMap<Item, IEditorReference>();
        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            boolean isStartBrowser = false;
            if (editors.length > 0) {
                if (editors.length == 1 && START_BROWSER_ID.equals(editors[0].getId())) {
                    isStartBrowser = true;
                }
                if (!isStartBrowser) {
                    for (IEditorReference editor : editors) {
                        try {
                            IEditorInput editorInput = editor.getEditorInput();
                            if (editorInput instanceof RepositoryEditorInput) {
                                RepositoryEditorInput repoEditorInput = (RepositoryEditorInput) editorInput;
                                opened.put(repoEditorInput.getItem(), editor);
                            } else if (editorInput instanceof ITalendCompareEditorInput) {
                                ITalendCompareEditorInput compareEditor = (ITalendCompareEditorInput) editorInput;
                                AbstractConflictItem conflictItem = compareEditor.getConflictUIItem().getConflictItem();
                                if (conflictItem instanceof ITalendConflictItem) {
                                    Item selfVersionItemFromImport = ((ITalendConflictItem) conflictItem)
                                            .getSelfVersionItemFromImport();
                                    opened.put(selfVersionItemFromImport, editor);
                                }
                            }
                        } catch (PartInitException e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
        return opened;
    }

    /**
     * The repository context is stored in the core context under the "repositoryContext" key and
     * is cast here.
     */
    public RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        return (RepositoryContext) ctx.getProperty("repositoryContext"); //$NON-NLS-1$
    }
    
    /**
     * Same check with warnings shown.
     */
    protected boolean hasUncommittedFiles(GitHandler gitHandler) {
        return hasUncommittedFiles(gitHandler, true);
    }

    /**
     * Returns the negation of checkAndCommit, which receives the auto-commit comment. An exception
     * opens an error dialog and yields true, so a failure is reported as files still uncommitted.
     */
    protected boolean hasUncommittedFiles(GitHandler gitHandler, boolean showWarning) {
        try {
            return !service.checkAndCommit(gitHandler, getAutoCommitComment(), showWarning);

        } catch (Exception e1) {
            ExceptionMessageDialog.openError(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.error.title"), //$NON-NLS-1$
                    Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.error.msg"), e1); //$NON-NLS-1$
            return true;
        }
    }

    protected String getAutoCommitComment() {
        // The uncommitted-dialog title is passed as the argument of the auto-commit message
        // format.
        return Messages.getString(
                "AbstractAction.hasUncommittedFiles.autoCommitComment", Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.title.uncommitted")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Offline mode overrides the branch name. Otherwise "origin/dev" gives NORMAL_MODE, "tags/v1"
     * gives READONLY_MODE and any other name such as "master" gives LOCAL_MODE.
     */
    protected int getModeFromBranch(String branchName) {
        if (this.getRepositoryContext().isOffline()) {
            return RemoteHandler.OFFLINE_MODE;
        }
        if (branchName.startsWith("origin/")) { //$NON-NLS-1$
            return RemoteHandler.NORMAL_MODE;
        }
        if (branchName.startsWith("tags/")) { //$NON-NLS-1$
            return RemoteHandler.READONLY_MODE;
        }

        return RemoteHandler.LOCAL_MODE;
    }

    /**
     * Shows progress for a running job. A helper job waits for it and forwards its progress
     * monitor into the adapter. A merge listener ends the helper when a merge starts and schedules
     * and shows it again when the merge ends. The listener is removed once the job is done. A
     * ProgressDialog, given the delay, polls until the helper has a result and shows the workbench
     * progress dialog for it instead of a JFace dialog.
     */
    protected void showPopupDialog(ProgressMonitorAdapter monitor, String dialogMessage, Job job, int delay) {
        IGitMergeUIService mergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                .getService(IGitMergeUIService.class);
        // The helper's run hands its own monitor to the adapter, so work reported there shows in
        // this job's progress, then blocks in join until the watched job ends.
        Job popupDialogJob = new Job(dialogMessage) {

            @Override
            protected IStatus run(IProgressMonitor pm) {
                monitor.setProgressMonitor(pm);
                try {
                    // wait until the job is done
                    job.join();
                } catch (InterruptedException e) {
                    ExceptionHandler.process(e);
                }
                return Status.OK_STATUS;
            }

        };
        AbsMergeStatusListener mergeStatusListener = new AbsMergeStatusListener() {

            @Override
            public void onMergeStarting() throws Exception {
                // Detaches the helper's monitor from the adapter and ends the helper, so its
                // progress dialog can close while the merge runs.
                monitor.setProgressMonitor(null);
                popupDialogJob.done(Status.OK_STATUS);
            }

            @Override
            public void onMergeFinished() throws Exception {
                // Runs the helper again so it waits for the rest of the job once the merge has
                // finished.
                popupDialogJob.schedule();
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        // asyncExec puts the dialog on the UI thread, since the listener may be
                        // called from another thread.
                        ProgressManager.getInstance().showInDialog(AbstractAction.this.getShell(), popupDialogJob);
                    }
                });
            }

        };
        mergeUIService.addMergeStatusListener(mergeStatusListener); // register the status listener

        // When the job ends, this adapter removes itself and the merge listener, so neither
        // outlives the job.
        job.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                job.removeJobChangeListener(this);
                mergeUIService.removeMergeStatusListener(mergeStatusListener); // Remove it at end.
                super.done(event);
            }

        });
        // System job at interactive priority; its progress is shown explicitly through
        // showInDialog rather than by the job framework.
        popupDialogJob.setUser(false);
        popupDialogJob.setPriority(Job.INTERACTIVE); // make it interactive
        popupDialogJob.schedule();
        // popup a ProgressDialog first
        ProgressDialog dialog = new ProgressDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), delay) {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // Polls every 200 ms until the helper has a result, which happens when the watched
                // job ends or a merge starts.
                while (popupDialogJob.getResult() == null) { // wait a while
                    Thread.sleep(200);
                }
            }

            @Override
            protected ProgressMonitorDialog newProgressMonitorDialog(Shell shell) {
                // No JFace progress dialog is created; openDialog shows the workbench progress
                // dialog for the helper instead.
                return null;
            }

            @Override
            protected void openDialog(ProgressMonitorDialog dialog) {
                ProgressManager.getInstance().showInDialog(AbstractAction.this.getShell(), popupDialogJob);
            }

            @Override
            protected void dialogRun(ProgressMonitorDialog dialog, IRunnableWithProgress op)
                    throws InvocationTargetException, InterruptedException {
            }
        };
        try {
            dialog.executeProcess();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * True when either name is a tag ref, for example source "tags/v1" and target "master".
     */
    protected boolean isTagSourceOrTarget(String source, String target) {
        if (source.startsWith("tags/") || target.startsWith("tags/")) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * When a tag is involved and the cached index diff reports changes, resets the working tree
     * without asking; a null index diff means no reset, and errors are logged.
     */
    protected void resetForTag(String source, String target,GitHandler gitHandler) {
        try {
            if (isTagSourceOrTarget(source, target)) {
                IndexDiffData indexDiff = gitHandler.getIndexDiffCacheEntry().getIndexDiff();
                if (indexDiff != null && indexDiff.hasChanges()) {
                    gitHandler.reset();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Returns false without asking when no tag is involved. Otherwise it asks on the UI thread,
     * resets only if the user confirms, and returns true whatever the answer.
     */
    protected boolean resetForTagWithPopup(String source, String target, GitHandler gitHandler) {
        // need to clean all the local modification for switch to tags
        if (!isTagSourceOrTarget(source, target)) {
            return false;
        }

        // Holds the dialog answer outside the lambda, because syncExec needs an effectively final
        // target.
        AtomicBoolean confirm = new AtomicBoolean();
        Display.getDefault().syncExec(() -> confirm.set(MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
                Messages.getString("CheckPending.title"), //$NON-NLS-1$
                Messages.getString("GitUIContentService.hasUncommittedFiles.dialog.useManualCommit.msg.tag")))); //$NON-NLS-1$
        if (confirm.get()) {
            try {
                gitHandler.reset();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return true;
    }

    /**
     * Get the shell of the active workbench window.
     * 
     * @return
     */
    protected Shell getShell() {
        // Requires an active workbench window; without one the call fails.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

}

/*
 * Offers a repository tree context action that discards the local Git changes of one selected
 * item, restoring its files to HEAD and deleting its untracked files. init enables the action only
 * for a single, non-deleted, editable repository element in a writable Git project that has
 * matching modified or missing entries among CommitManager's unstaged items. That lookup,
 * getSelectedFiles, also stores the item's property and its untracked conflict files in fields.
 * doRun confirms with the user, recomputes the matches, closes editors open on the item without
 * saving, and schedules a job that calls doReplace. doReplace works under the project's Git
 * scheduling rule, then fires file-change events and refreshes the index diff cache.
 */
package org.talend.repository.gitmerge.ui.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.core.op.DeletePathsOperation;
import org.eclipse.egit.ui.internal.branch.LaunchFinder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.repository.model.provider.GitContentServiceProviderManager;
import org.talend.core.service.ITCKUIService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.editorinput.ITalendCompareEditorInput;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.commit.IndexDiffDataCommitInfo;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.talend.TalendConflictItem;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.GitOperationUtils;
import org.talend.repository.gitprovider.core.EGitChangeType;
import org.talend.repository.gitprovider.core.GitChangedFile;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.IGitChangedFile;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.ui.actions.AContextualAction;

public class ResetItemAction extends AContextualAction {

    /**
     * Property of the selected node, set by getSelectedFiles; getRelatedEditorParts compares
     * editors against it, so it reads the value left by the last getSelectedFiles call.
     */
    private Property property;

    private static final String LABEL = Messages.getString("ResetItemAction.reset");

    /**
     * Filled as a side effect of getSelectedFiles with the untracked files of matched items.
     * run hands a copy of them to doReplace, which deletes those files.
     */
    private List<ConflictFile> untrackedFiles = new ArrayList<>();

    public ResetItemAction() {
        setText(LABEL);
        setImageDescriptor(GitMergeUtils.getImageDiscriptor("/icons/resetToLocal.gif")); //$NON-NLS-1$
    }

    /**
     * The node comes from the action's own selection when one is set, and from the passed
     * selection otherwise. getSelectedFiles is called during this check, so each enablement test
     * also refreshes property and untrackedFiles and may reload CommitManager.
     */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        ISelection initSelection = getSelection();
        if (initSelection == null) {
            repositoryNode = (RepositoryNode) selection.getFirstElement();
        } else {
            repositoryNode = (RepositoryNode) ((IStructuredSelection) initSelection).getFirstElement();
        }
        GITUtil gitUtil = new GITUtil();
        // Projects that are not Git projects never enable the action.
        if (!gitUtil.isGITProject()) {
            setEnabled(false);
            return;
        }
        GitHandler gitHandler = GitHandlerFactory.getHandler(gitUtil.getProject());
        int mode = gitHandler.getMode();
        // Read-only mode and RemoteHandler.NORMAL_MODE both disable the action; only other modes
        // continue to the item checks.
        if (GitHandler.READONLY_MODE == mode || RemoteHandler.NORMAL_MODE == mode) {
            setEnabled(false);
            return;
        }
        boolean enabled = false;
        // A multi-selection, or a node that is not a repository element, leaves enabled false.
        if (selection.size() == 1) {
            RepositoryNode node = repositoryNode;
            if (IRepositoryNode.ENodeType.REPOSITORY_ELEMENT == node.getType()) {
                if (node.getObject() == null) {
                    setEnabled(false);
                    return;
                }
                // An item with no matching modified or missing unstaged entry has nothing to
                // reset.
                if (getSelectedFiles().isEmpty()) {
                    setEnabled(false);
                    return;
                }
                enabled = true;
                // For routines this assignment replaces the earlier true, so built-in routines are
                // disabled; the checks after it can only turn the action off.
                if (node.getObject().getRepositoryObjectType() == ERepositoryObjectType.ROUTINES) {
                    Property property = node.getObject().getProperty();
                    RoutineItem item = (RoutineItem) property.getItem();
                    enabled = !item.isBuiltIn();
                }
                if (node.getObject().getRepositoryObjectType() == ERepositoryObjectType.SQLPATTERNS) {
                    Property property = node.getObject().getProperty();
                    SQLPatternItem item = (SQLPatternItem) property.getItem();
                    enabled = !item.isSystem();
                }
                // Deleted items stay disabled even when they have matching entries.
                if (node.getObject() != null && node.getObject().isDeleted()) {
                    enabled = false;
                }
                // Nodes whose content type is in this list are disabled, for example tables, views
                // and columns under a connection; add skips any type constant that is null.
                List<ERepositoryObjectType> disableTypes = new ArrayList<ERepositoryObjectType>();
                add(disableTypes, ERepositoryObjectType.REFERENCED_PROJECTS);
                add(disableTypes, ERepositoryObjectType.METADATA_CON_QUERY);
                add(disableTypes, ERepositoryObjectType.METADATA_CON_CDC);
                add(disableTypes, ERepositoryObjectType.METADATA_CON_TABLE);
                add(disableTypes, ERepositoryObjectType.METADATA_CON_VIEW);
                add(disableTypes, ERepositoryObjectType.METADATA_CON_COLUMN);
                add(disableTypes, ERepositoryObjectType.METADATA_CON_SYNONYM);
                add(disableTypes, ERepositoryObjectType.METADATA_SAP_IDOC);
                add(disableTypes, ERepositoryObjectType.METADATA_SAP_FUNCTION);

                Object contentType = node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
                if (contentType != null && disableTypes.contains(contentType)) {
                    enabled = false;
                }
                ITCKUIService tckService = ITCKUIService.get();

                // Disable action for TCK connections
                if (tckService != null && tckService.isTCKRepoistoryNode(node)
                        && !tckService.isTCKFamilyRepositoryNode(tckService.getTckParentIgnoreFolder(node))
                        && !ERepositoryObjectType.METADATA_CONNECTIONS.equals(node.getParent().getProperties(IRepositoryNode.EProperties.CONTENT_TYPE))) {
                    // Reached only for a TCK node whose parent from getTckParentIgnoreFolder is
                    // not a family node and whose direct parent's content type is not
                    // METADATA_CONNECTIONS.
                    enabled = false;
                }
            }
        }
        setEnabled(enabled);
    }

    /**
     * Confirms first and then hands the file work to a background Job, so the checkout does not
     * block the calling thread. Any exception raised before scheduling is reported, and in that
     * case no job is scheduled.
     */
    @Override
    public void doRun() {
        try {
            CommitManager commitManager = CommitManager.getInstance();
            GitHandler gitHandler = commitManager.getGitHandler();
            Repository repository = gitHandler.getRepository();
            // Returns the name of a running launch that uses this repository, or null; when one is
            // found, the confirmation message mentions it.
            String launchName = LaunchFinder.getRunningLaunchConfiguration(Collections.singleton(repository), null);
            String additMsg = ""; //$NON-NLS-1$
            if (launchName != null) {
                additMsg = "\n\n" + Messages.getString("StagingView.LaunchFinder.RunningLaunchMessage", launchName); //$NON-NLS-1$
            }
            String question = Messages.getString("StagingView.DiscardChangesAction.confirmActionMessage2", //$NON-NLS-1$
                    additMsg);
            MessageDialog dlg = new MessageDialog(Display.getDefault().getActiveShell(),
                    Messages.getString("StagingView.DiscardChangesAction.confirmActionTitle"), //$NON-NLS-1$
                    null, question, MessageDialog.CONFIRM, new String[] {
                            Messages.getString("StagingView.DiscardChangesAction.discardChangesButtonText"), //$NON-NLS-1$
                            IDialogConstants.CANCEL_LABEL }, 0);
            // Only the first button, the discard button, proceeds; any other result returns
            // without changes.
            if (dlg.open() != 0) {
                return;
            }

            // Recomputed at run time, which also refreshes property and untrackedFiles for the
            // item about to be reset.
            final Collection<AbstractCommitUIItem> files = getSelectedFiles();
            if (files.isEmpty() || repository == null) {
                return;
            }
            // Copied before the job starts, so a later getSelectedFiles call, which clears and
            // refills the field, cannot change what the job deletes.
            final List<ConflictFile> untracked = new ArrayList<>(untrackedFiles);

            // Editors on the item are closed without saving before its files change on disk; the
            // method returns true on both of its paths, so this check never stops the run.
            if (!closeRelatedEditors()) {
                return;
            }
            Job replaceJob = new Job(getText()) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // Always reports OK; failures inside doReplace are passed to ExceptionHandler
                    // rather than returned as the job status.
                    doReplace(monitor, files, untracked, commitManager, gitHandler);
                    return Status.OK_STATUS;
                }
            };
            replaceJob.addJobChangeListener(new JobChangeAdapter() {

                @Override
                public void done(IJobChangeEvent event) {
                    // Runs when the job finishes, whatever its result, so the Git content view is
                    // refreshed after the reset.
                    GitContentServiceProviderManager.getGitContentService().refresh();
                }
            });
            replaceJob.schedule();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Finds the unstaged commit UI items that belong to the selected node by walking
     * CommitManager's unstaged tree and filtering its leaves. After any exception it reports the
     * error and returns an empty list, so callers treat failures as nothing to reset.
     */
    private Collection<AbstractCommitUIItem> getSelectedFiles() {
        // Cleared first so that untracked files from an earlier selection never leak into this
        // result.
        untrackedFiles.clear();

        property = repositoryNode.getObject().getProperty();
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IViewPart viewPart = page.findView("org.talend.repository.gitmerge.ui.commit.TalendStagingView");
            CommitManager commitManager = CommitManager.getInstance();
            // When the staging view is open, the unstaged items are used as they are. Otherwise an
            // uninitialized manager is reloaded, and the next check then also refreshes the
            // unstaged items from the index diff data, so both steps can run in one call.
            if (viewPart == null && !commitManager.isInitialized()) {
                commitManager.reload(new NullProgressMonitor());
            }
            if (viewPart == null && commitManager.isInitialized()) {
                commitManager.refreshUnstaging(new NullProgressMonitor(), new IndexDiffDataCommitInfo(commitManager.getIndexDiffData()));
            }
            Collection<AbstractCommitUIItem> allItems = commitManager.getUnstagingUIItems();
            // Shared across the whole walk so that an item reachable from several roots is visited
            // and listed once.
            Set<AbstractCommitUIItem> recordedSet = new HashSet<>();
            List<AbstractCommitUIItem> leafUIItems = new ArrayList<AbstractCommitUIItem>();
            allItems.stream().forEach(uiItem -> {
                readAllLeaf(leafUIItems, uiItem, recordedSet);
            });

            return leafUIItems.stream().filter(item -> {
                AbstractCommitUIItem.State state = item.getState();
                // Only MODIFIED and MISSING leaves are candidates; every other state is dropped
                // before any property comparison.
                if (state != AbstractCommitUIItem.State.MODIFIED && state != AbstractCommitUIItem.State.MISSING) {
                    return false;
                }

                Item _item = null;
                AbstractConflictItem conflictItem = item.getConflictUIItem().getConflictItem();
                if (TalendConflictItem.class.isInstance(conflictItem)) {
                    TalendConflictItem confItem = TalendConflictItem.class.cast(conflictItem);
                    // The version from import is preferred, and the other version is used only
                    // when that is null; getRelatedEditorParts uses the same order.
                    _item = confItem.getSelfVersionItemFromImport();
                    if (_item == null) {
                        _item = confItem.getOthersVersionItem();
                    }
                }
                if (_item != null) {
                    Property _property = _item.getProperty();
                    // The id, version and label must all match, so a leaf with the same id and
                    // version but a different label is rejected.
                    if (property.getId().equals(_property.getId()) //
                            && property.getVersion().equals(_property.getVersion()) //
                            && property.getLabel().equals(_property.getLabel())) {
                        if (_item.getState() != null && property.getItem().getState() != null) {
                            // deleted items also have same id and version, need check path.
                            if (_item.getState().getPath().equals(property.getItem().getState().getPath())) {
                                // Untracked files of a matched item are collected as a side effect
                                // of the filter, so they are gathered while toList consumes the
                                // stream, before the method returns.
                                conflictItem.getConflictFiles().stream()
                                        .filter(cf -> cf.getCommitFileStatus() == CommitFileStatus.UNTRACKED)
                                        .forEach(cf -> untrackedFiles.add(cf));
                                return true;
                            }
                        }
                    }
                }
                return false;
            }).toList();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // Reached only after an exception, since the try block otherwise returns the filtered
        // list.
        return Collections.emptyList();
    }

    /**
     * Depth-first walk that appends each item node in visit order and still descends into its
     * children. Null items and items already in recordedSet end that branch, so repeated
     * references cannot be listed twice or walked again.
     */
    private void readAllLeaf(List<AbstractCommitUIItem> leafs, AbstractCommitUIItem parentItem, Set<AbstractCommitUIItem> recordedSet) {
        if (parentItem == null) {
            return;
        }
        if (recordedSet.contains(parentItem)) {
            return;
        }
        recordedSet.add(parentItem);
        if (parentItem.isItemNode()) {
            leafs.add(parentItem);
        }
        for (AbstractCommitUIItem childItem : parentItem.getChildren()) {
            readAllLeaf(leafs, childItem, recordedSet);
        }

    }

    /**
     * Closes every editor on the selected item with save set to false, so unsaved edits in those
     * editors are discarded along with the Git changes.
     */
    private boolean closeRelatedEditors() {
        Collection<IEditorPart> relatedEditorParts = getRelatedEditorParts();
        if (relatedEditorParts.isEmpty()) {
            return true;
        }
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        relatedEditorParts.stream().forEach(editorPart -> {
            activePage.closeEditor(editorPart, false);
        });
        return true;
    }

    /**
     * Matches editors by project technical label, id and version against the property stored by
     * getSelectedFiles; unlike getSelectedFiles it does not compare label or path. The HashSet
     * keeps each editor part once.
     */
    private Collection<IEditorPart> getRelatedEditorParts() {
        Collection<IEditorPart> editorParts = new HashSet<>();
        IEditorReference[] editorRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        if (editorRefs.length == 0) {
            return editorParts;
        }
        String projectName = ProjectManager.getInstance().getProject(property).getTechnicalLabel();

        for (IEditorReference editorRef : editorRefs) {
            // getEditor(false) does not restore the editor, so unrestored editors stay unopened
            // and are skipped.
            IEditorPart editor = editorRef.getEditor(false);
            // editors not yet restored have no part
            if (editor == null) {
                continue;
            }
            IEditorInput editorInput = editor.getEditorInput();

            Item editorItem = null;
            if (editorInput instanceof IRepositoryEditorInput) {
                editorItem = ((IRepositoryEditorInput) editorInput).getItem();
            } else if (editorInput instanceof ITalendCompareEditorInput) {
                AbstractConflictItem conflictItem = ((ITalendCompareEditorInput) editorInput).getConflictUIItem().getConflictItem();
                if (conflictItem instanceof TalendConflictItem) {
                    editorItem = ((TalendConflictItem) conflictItem).getSelfVersionItemFromImport();
                    if (editorItem == null) {
                        editorItem = ((TalendConflictItem) conflictItem).getOthersVersionItem();
                    }
                }
            }
            if (editorItem != null) {
                Property editorProperty = editorItem.getProperty();
                String editorProjectName = ProjectManager.getInstance().getProject(editorProperty).getTechnicalLabel();
                if (editorProjectName.equals(projectName) //
                        && editorProperty.getId().equals(this.property.getId()) //
                        && editorProperty.getVersion().equals(this.property.getVersion())) {
                    editorParts.add(editor);
                }
            }
        }
        return editorParts;
    }

    /**
     * Runs in the job's thread. The replace and the deletes run in one workspace operation under
     * the Git rule, and afterwards change events are fired and the index diff cache is refreshed
     * for the replaced paths.
     */
    private void doReplace(IProgressMonitor monitor, final Collection<AbstractCommitUIItem> files, final List<ConflictFile> untrackedFiles,
            CommitManager commitManager, GitHandler gitHandler) {
        // The default Git scheduling rule for the current project keeps other jobs using that rule
        // from running during the replace and delete.
        final ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(ProjectManager.getInstance().getCurrentProject());
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Collected before the replace, so the events below cover every conflict file of the reset
        // items.
        final Collection<ConflictFile> allConflictFiles = GitMergeUtils.getAllConflictFiles(files);
        final Collection<String> refreshFiles = new HashSet<>();
        try {
            workspace.run(new IWorkspaceRunnable() {

                @Override
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        /** reset conflict items to HEAD **/
                        Collection<AbstractConflictItem> items = new HashSet<AbstractConflictItem>();
                        // The HashSet keeps each conflict item once even when several leaves share
                        // it; UI items without a conflict UI item or conflict item are skipped.
                        files.stream().forEach(uiItem -> {
                            AbstractConflictUIItem conflictUIItem = uiItem.getConflictUIItem();
                            if (conflictUIItem == null) {
                                return;
                            }
                            AbstractConflictItem conflictItem = conflictUIItem.getConflictItem();
                            if (conflictItem != null) {
                                items.add(conflictItem);
                            }
                        });
                        GitOperationUtils.replaceWithHead(gitHandler, items);
                        // delete all untracked items
                        if (!untrackedFiles.isEmpty()) {
                            // Each untracked file is turned into its canonical path; a file whose
                            // canonical path throws IOException maps to null, is filtered out and
                            // is not deleted.
                            List<IPath> fullPaths = untrackedFiles.stream().map(cf -> {
                                try {
                                    return new Path(cf.getSelfVersionFile().getCanonicalPath());
                                } catch (IOException e) {
                                    return null;
                                }
                            }).filter(p -> Objects.nonNull(p)).collect(Collectors.toList());
                            new DeletePathsOperation(fullPaths).execute(monitor);
                        }
                    } catch (Exception e) {
                        // Failures inside the workspace operation are reported and swallowed, so
                        // workspace.run returns normally and the events below are still fired.
                        ExceptionHandler
                                .process(new Exception(Messages.getString("StagingView.checkoutFailed"), //$NON-NLS-1$
                                        e));
                    }
                }

            }, rule, 2, monitor);
            // Replaced conflict files are announced as MODIFY and deleted untracked files as
            // DELETE, each with the same old and new path.
            Collection<IGitChangedFile> changedFiles = new LinkedList<>();
            allConflictFiles.stream().forEach(conflictFile -> {
                String path = conflictFile.getConflictPath();
                // Only replaced paths go into refreshFiles. If workspace.run throws, this loop
                // never runs, refreshFiles stays empty and the finally skips the cache refresh.
                refreshFiles.add(path);
                GitChangedFile changedFile = new GitChangedFile(path, path);
                changedFile.setChangeType(EGitChangeType.MODIFY);
                changedFiles.add(changedFile);
            });
            untrackedFiles.stream().forEach(conflictFile -> {
                String path = conflictFile.getConflictPath();
                GitChangedFile changedFile = new GitChangedFile(path, path);
                changedFile.setChangeType(EGitChangeType.DELETE);
                changedFiles.add(changedFile);
            });
            gitHandler.getGitRepositoryFactory().fireFileChangedEvent(gitHandler, changedFiles);

        } catch (Exception e) {
            ExceptionHandler.process(new Exception(Messages.getString("StagingView.checkoutFailed"), e)); //$NON-NLS-1$
        } finally {
            // Refreshes the index diff cache for the replaced paths so the unstaged list reflects
            // the reset.
            if (!refreshFiles.isEmpty()) {
                try {
                    commitManager.getGitHandler().getIndexDiffCacheEntry().refreshFiles(refreshFiles);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Appends t only when it is non-null, so a null constant never enters the list that contains
     * is checked against.
     */
    private <T> void add(List<T> list, T t) {
        if (t != null) {
            list.add(t);
        }
    }
}

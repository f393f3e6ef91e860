/*
 * Discards the in-progress merge state and restores the local project after the user confirms. run
 * asks for confirmation and then calls reset, which makes sure the progress dialog is opened on
 * the UI thread. resetInNoneUIThread runs the MergeManager reset inside a forked, cancelable
 * progress dialog, then unloads relations and reloads the current project's data. Exceptions
 * raised in the worker are carried back to the calling thread through an ObjectBox and rethrown.
 * run then reports them either to the merge's conflict callback or to the general exception
 * handler.
 */
package org.talend.repository.gitmerge.ui.actions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.IConflictResolvedAction;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitmerge.ui.services.GitMergeResult;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.ui.utils.ObjectBox;

public class ResetAction extends Action {

    private static ImageDescriptor IMAGE_DESC = GitMergeUtils.getImageDiscriptor("/icons/resetToLocal.gif");

    private static final String LABEL = Messages.getString("actions.reset.label"); //$NON-NLS-1$

    private static final String DESC = Messages.getString("actions.reset.desc"); //$NON-NLS-1$

    public ResetAction() {
        super();
        setText(LABEL);
        setToolTipText(DESC);
        setImageDescriptor(IMAGE_DESC);
    }

    @Override
    public void run() {
        // Declining the dialog leaves the merge state untouched and closes no editors.
        boolean confirmed = MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                Messages.getString("actions.reset.confirm.label"), //$NON-NLS-1$
                Messages.getString("actions.reset.confirm.message")); //$NON-NLS-1$
        if (confirmed) {
            // Fetched before the try so that the outer finally can close the compare editors
            // whether or not the reset succeeds.
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            MergeManager mergeManager = MergeManager.getInstance();
            try {
                // The callback is fetched before reset runs so that a failure can still be
                // reported through it.
                IConflictResolvedAction conflictResolvedAction = mergeManager.getConflictResolvedAction();
                try {
                    reset();
                } catch (Exception e) {
                    // While a merge is in progress, a failure becomes a result marked
                    // EXCEPTION_OCCURS and goes to the conflict callback instead of the generic
                    // handler.
                    if (GitMergeUtils.getGitMergeUIService().isMerging()) {
                        GitMergeResult gitMergeResult = new GitMergeResult();
                        gitMergeResult.setException(e);
                        gitMergeResult.setOperationResult(AbstractMergeResult.OperationResult.EXCEPTION_OCCURS);
                        conflictResolvedAction.onConflictResolved(gitMergeResult);
                    } else {
                        ExceptionHandler.process(e);
                    }
                } finally {
                    // Runs after both success and failure, so the manager's status is cleared
                    // before the compare editors are closed.
                    mergeManager.clearStatusUnderRule();
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            } finally {
                GitMergeUtils.closeAllCompareEditors(workbenchWindow.getActivePage());
            }
        }
    }

    /**
     * When called on the UI thread (Display.getCurrent() is non-null), the work runs directly.
     * From any other thread it is pushed onto the UI thread with syncExec, which blocks until it
     * finishes, so the dialog is always created on the UI thread.
     */
    public static void reset() throws Exception {
        if (Display.getCurrent() != null) {
            resetInNoneUIThread();
        } else {
            final ObjectBox<Exception> excpt = new ObjectBox<Exception>();
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    try {
                        resetInNoneUIThread();
                    } catch (Exception e) {
                        // The Runnable cannot throw checked exceptions, so the failure is stored
                        // here and rethrown once syncExec has returned on the calling thread.
                        excpt.value = e;
                    }
                }
            });
            if (excpt.value != null) {
                throw excpt.value;
            }
        }
    }

    /**
     * Opens a ProgressMonitorDialog, so the callers shown here invoke it on the UI thread.
     */
    protected static void resetInNoneUIThread() throws Exception {
        final ObjectBox<Exception> excpt = new ObjectBox<Exception>();
        IRunnableWithProgress progress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // The length is unknown, so the dialog shows an indeterminate bar.
                monitor.beginTask(Messages.getString("actions.reset.running.message"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                try {
                    MergeManager.getInstance().reset(monitor);

                    Project current = ProjectManager.getInstance().getCurrentProject();
                    IProject eclipseProject = ResourceUtils.getProject(current);
                    // Relations cached before the reset are dropped before the project data is
                    // loaded again from the reset files.
                    RelationshipItemBuilder.getInstance().unloadRelations();
                    ProjectDataJsonProvider.loadProjectData(current.getEmfProject(), eclipseProject, 15);
                } catch (Exception e) {
                    // Caught here so it is not wrapped by the dialog; the same exception is
                    // rethrown unchanged after dialog.run returns.
                    excpt.value = e;
                }
            }
        };
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(GitMergeUtils.getShell());
        // fork true runs the runnable in a separate thread while the dialog keeps the UI
        // responsive, and cancelable true enables the Cancel button.
        dialog.run(true, true, progress);
        if (excpt.value != null) {
            throw excpt.value;
        }
    }
}

/*
 * Action that creates a Git tag. It opens a branch/tag dialog in tag mode; on OK it validates the
 * name and creates the tag inside a progress dialog on a worker thread. The checks run in a fixed
 * order: an empty name ends silently, then illegal characters, excess length and a clash with a
 * remote tag each show an error on the UI thread and stop. Only a name that passes all of them
 * reaches createNewTag.
 */
package org.talend.repository.gitprovider.ui.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUIContentServiceProviderManager;
import org.talend.repository.gitprovider.core.IGITUIContentService;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.dialog.CreateBranchTagDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class AddTagAction extends Action {

    public AddTagAction() {

        // Default text and image for the toolbar or menu entry.
        super("Add Tag", GitImages.getImageDescriptor(GitImages.IMAGE_TAG)); //$NON-NLS-1$
    }

    @Deprecated
    public AddTagAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    @Override
    public void run() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        // Display.getCurrent needs the UI thread, so run must be called from it.
        Shell shell = Display.getCurrent().getActiveShell();
        CreateBranchTagDialog connectionsDialog = new CreateBranchTagDialog(
                shell, "Source:", "Tag name:", "newTag", "New Tag");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        connectionsDialog.setCreateTag(true);

        int open = connectionsDialog.open();
        // 0 is the dialog's OK code; any other result ends the action without doing anything.
        if (open == 0) {
            final String sourceName = connectionsDialog.getSourceName();
            final String target = connectionsDialog.getTagName();
            final String msg = connectionsDialog.getMessage();

            final IGITUIContentService service = GitUIContentServiceProviderManager.getGitUIContentService();
            ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
            IRunnableWithProgress runnable = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // A null or empty name returns with no message.
                        if (target == null || target.equals("")) {
                            return;
                        }
                        if (gitHandler.checkIllegalCharacter(target)) {
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    String message = Messages.getString("AddTagAction.Illegal_Tag_Message"); //$NON-NLS-1$
                                    // The same message key is used for both the title and the
                                    // body.
                                    ExceptionMessageDialog.openError(Display.getDefault().getActiveShell(),
                                            Messages.getString("AddTagAction.Illegal_Tag_Message"), message, //$NON-NLS-1$
                                            new PersistenceException(message));
                                }
                            });
                            return;
                        }
                        if (gitHandler.checkBranchNameLengthExceeded(target)) {
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    service.throwErrorMessageBox(
                                            Messages.getString("AddTagAction.Tag_Name_Length_Exceed")); //$NON-NLS-1$
                                }
                            });
                            return;
                        }
                        if (gitHandler.checkConflictsWithRemoteTagName(target)) {
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {
                                    service.throwErrorMessageBox(
                                            Messages.getString("AddTagAction.Conflicts_With_Remote_Tag_Message")); //$NON-NLS-1$
                                }
                            });
                            return;
                        }
                        // UNKNOWN gives an indeterminate progress bar, since tag creation reports
                        // no count of steps.
                        monitor.beginTask(Messages.getString("AddTagAction.TaskCreatingTag"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

                        createNewTag(sourceName, target, msg, monitor);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    } finally {
                        // done is reached on every path, including the early returns after a
                        // failed check.
                        monitor.done();
                    }
                }
            };
            try {
                // Forked so the UI stays responsive, and not cancelable.
                progressDialog.run(true, false, runnable);
            } catch (InvocationTargetException e1) {
                ExceptionHandler.process(e1);
            } catch (InterruptedException e2) {
                ExceptionHandler.process(e2);
            }
        }
    }

    /**
     * synchronized on the action instance, so two runs of the same action cannot create tags at
     * the same time. It fetches the handler for the current project again and passes the name,
     * message and monitor to it.
     */
    private synchronized void createNewTag(String sourceName, String target, String msg, IProgressMonitor monitor)
            throws Exception {

        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(currentProject);
        gitHandler.createNewTag(sourceName, target, msg, false, monitor);

    }

}

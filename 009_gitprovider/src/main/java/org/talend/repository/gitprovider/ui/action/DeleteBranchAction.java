/*
 * Deletes the branch held in branch once the user confirms in a dialog. The Git ref itself is
 * deleted only when it is not the current branch, whether that branch is named bare, with
 * branches/ or with tags/, while the entry in the project preferences is removed either way.
 */
package org.talend.repository.gitprovider.ui.action;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.dialog.ConfirmDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class DeleteBranchAction extends AbstractAction {


    private static String text = "Delete Branch";

    public DeleteBranchAction() {
        super();
    }

    /**
     * Lets a caller fix the branch to delete when the action is built.
     */
    public DeleteBranchAction(String branch) {
        super();
        setBranch(branch);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void run() {
        final Project project = ProjectManager.getInstance().getCurrentProject();
        final GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        Shell shell = Display.getCurrent().getActiveShell();

        ConfirmDialog pamd = new ConfirmDialog(shell, Messages.getString("DeleteBranch.Title"), Messages.getString("DeleteBranch.Confirm"));

        int open = pamd.open();
        if (open == Dialog.OK) {
            try {
                String currentBranch = gitHandler.getCurrentBranch(project);
                // Example: with current branch branches/dev and branch dev, the ref is kept but
                // dev is still removed from the preferences.
                if(!currentBranch.equals(branch) && !currentBranch.equals("branches/" + branch) && !currentBranch.equals("tags/" + branch)) {
                	gitHandler.deleteBranch(branch);
                }
                gitHandler.deleteBranchFromPrefs(project, branch);
            } catch (Exception e1) {
                // Any failure is shown as a plain error dialog with the exception message and ends
                // the action.
                MessageDialog.openError(shell, "Error", e1.getMessage());
                return;
            }
        }
    }
}

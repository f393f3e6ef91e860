/*
 * Action that opens AllBranchesDialog for the Git handler, project and current branch given at
 * construction, then runs whichever action the dialog returns, if any.
 */
package org.talend.repository.gitprovider.ui.action;

import org.eclipse.jface.action.Action;
import org.talend.core.model.general.Project;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.dialog.AllBranchesDialog;

public class AllBranchesAction extends Action {

    private GitHandler gitHandler;

    private Project project;

    private String currentBranch;

    public AllBranchesAction(GitHandler gitHandler, Project project, String currentBranch) {
        super("All branches...", GitImages.getImageDescriptor(GitImages.IMAGE_BRANCHES)); //$NON-NLS-1$
        this.gitHandler = gitHandler;
        this.project = project;
        this.currentBranch = currentBranch;
    }

    @Override
    public void run() {
        AllBranchesDialog dialog = new AllBranchesDialog(gitHandler, project, currentBranch);
        dialog.open();
        // A null action means the dialog chose nothing, and the action ends there.
        Action action = dialog.getToBeExecutedAction();
        if (action != null) {
            action.run();
        }
    }

}

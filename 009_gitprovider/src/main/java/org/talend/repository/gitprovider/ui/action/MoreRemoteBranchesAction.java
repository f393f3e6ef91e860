/*
 * Opens a dialog listing the given remote branches and tags, then runs whichever action the dialog
 * selected, if any. The constructor only stores its arguments so that run can pass them to the
 * dialog unchanged.
 */
package org.talend.repository.gitprovider.ui.action;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.dialog.RemoteBranchesDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;

@Deprecated
public class MoreRemoteBranchesAction extends Action {

    private GitHandler gitHandler;
    private List<String> remoteBranches;
    private List<String> tags;
    private String currentBranch;
    private boolean isSupportRemoteMode;

    public MoreRemoteBranchesAction(GitHandler gitHandler, String currentBranch, List<String> remoteBranches, List<String> tags, boolean isSupportRemoteMode) {
        super(Messages.getString("MoreRemoteBranchesAction.remoteBranches.more")); //$NON-NLS-1$
        this.gitHandler = gitHandler;
        this.currentBranch = currentBranch;
        this.remoteBranches = remoteBranches;
        this.tags = tags;
        this.isSupportRemoteMode = isSupportRemoteMode;
    }

    @Override
    public void run() {
        RemoteBranchesDialog dialog = new RemoteBranchesDialog(DisplayUtils.getDefaultShell(), gitHandler, currentBranch, remoteBranches, tags, isSupportRemoteMode);
        dialog.open();
        // This is read after open returns, and it is null when the dialog closed without a choice.
        // The chosen action then runs synchronously on the same thread.
        AbstractAction toBeExecutedAction = dialog.getToBeExecutedAction();
        if (toBeExecutedAction != null) {
            toBeExecutedAction.run();
        }
    }

}

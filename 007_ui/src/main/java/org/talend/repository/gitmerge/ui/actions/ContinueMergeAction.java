/*
 * Finishes a merge once every conflict is resolved. It asks the git merge service whether a merge
 * is in progress and the merge manager whether all conflicts are resolved. When both hold, it asks
 * the user to confirm and then lets the merge manager continue the merge; otherwise it shows a
 * warning.
 */
package org.talend.repository.gitmerge.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class ContinueMergeAction extends Action {

    private static final ImageDescriptor IMAGE_DESC = GitMergeUtils
            .getImageDiscriptor("/icons/continueMerge.gif");

    private static final String LABEL = Messages.getString("actions.commitMerged.label");

    private static final String DESC = Messages.getString("actions.commitMerged.desc");

    public ContinueMergeAction() {

        this.setText(LABEL);
        this.setToolTipText(DESC);

        this.setImageDescriptor(IMAGE_DESC);
    }

    @Override
    public void run() {
        MergeManager mergeManager = MergeManager.getInstance();
        try {
            // Both checks must pass; if either is false, the warning branch runs and nothing is
            // changed.
            if (GitMergeUtils.getGitMergeUIService().isMerging() && mergeManager.isAllConflictResolved()) {

                boolean isAccept = MessageDialog.openConfirm(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        Messages.getString("actions.commitMerged.confirm.title"),
                        Messages.getString("actions.commitMerged.confirm.messages"));
                
                // Declining the confirmation leaves the merge state untouched.
                if (isAccept) {
                    mergeManager.continueMerge();
                }

            } else {
                MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        Messages.getString("actions.commitMerged.warning.title"),
                        Messages.getString("actions.commitMerged.warning.msg"));
            }
        } catch (Exception e) {
            // Errors from the checks, the dialogs or continueMerge are reported and not rethrown.
            ExceptionHandler.process(e);
        }
    }
}

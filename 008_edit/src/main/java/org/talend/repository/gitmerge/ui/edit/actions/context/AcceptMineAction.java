/*
 * Context-menu action that accepts the local side of the selected job diff. initAction takes the
 * JobDiff from the first element of a structured selection and enables the action only when
 * AcceptAction supports that diff; run then marks the conflict resolved and notifies the root
 * diff.
 */
package org.talend.repository.gitmerge.ui.edit.actions.context;

import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.repository.gitmerge.ui.edit.actions.AcceptAction;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

public class AcceptMineAction extends AcceptTheirsAction {

    public AcceptMineAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setText(Messages.getString("LocalAcceptCurrentJobDiff.label"));
    }


    @Override
    public void run() {
        // The local content is kept just by marking the conflict resolved, and fireChange on the
        // root diff lets listeners refresh.
        diffObject.setConflictResolved(true);
        diffObject.getRootDiff().fireChange();
    }

    @Override
    public void initAction(Object selection) {
        setText(Messages.getString("LocalAcceptCurrentJobDiff.label"));
        boolean isEnabled = false;

        if (selection instanceof StructuredSelection) {
            if (((StructuredSelection) selection).getFirstElement() instanceof JobDiff) {
                diffObject = (JobDiff) ((StructuredSelection) selection).getFirstElement();
                isEnabled = true;

            }
        }
        // && short-circuits, so the support check is skipped when no JobDiff was selected and
        // diffObject may still hold an earlier selection.
        setEnabled(isEnabled && AcceptAction.isSupportForExternalDataNode(diffObject));
    }
}

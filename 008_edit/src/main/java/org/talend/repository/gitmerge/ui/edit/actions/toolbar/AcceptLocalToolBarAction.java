/*
 * Toolbar action that accepts the local side of the selected job diff. initAction takes a JobDiff
 * directly, enables the action when AcceptAction supports it and picks a tooltip from the diff's
 * step and compare type. run marks the conflict resolved and fires change events on the root diff
 * and, when one was given, on a second diff's root.
 */
package org.talend.repository.gitmerge.ui.edit.actions.toolbar;

import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.actions.AcceptAction;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class AcceptLocalToolBarAction extends AcceptAction {

    /**
     * Optional extra diff whose root is also notified in run; only the two-argument initAction
     * sets it, so a later one-argument call keeps the previous value.
     */
    private JobDiff subDiff;

    public AcceptLocalToolBarAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_LEFT));
        setToolTipText(Messages.getString("AcceptLocalDesignAction.text"));
    }

    @Override
    public void run() {
        if (diffObject != null) {
            diffObject.setConflictResolved(true);
            diffObject.getRootDiff().fireChange();
            // The second fireChange refreshes views tied to the sub-diff's root.
            if (this.subDiff != null) {
                // when click the accept Left/Right, when it'need to refresh design, should fire more.
                this.subDiff.getRootDiff().fireChange();
            }
        }
    }

    public void initAction(Object selection) {
        // Starts disabled, so any selection that is not a JobDiff leaves the action off.
        setEnabled(false);
        if (selection instanceof JobDiff) {
            diffObject = (JobDiff) selection;
            setEnabled(AcceptAction.isSupportForExternalDataNode(diffObject));
            if (CompareType.DESIGN_STEP.equals(diffObject.getStepType())) {
                setToolTipText(Messages.getString("AcceptLocalToolBarAction.Design")); //$NON-NLS-1$
            } else {
                setToolTipText(Messages.getString("AcceptLocalToolBarAction.Parameters")); //$NON-NLS-1$
            }
            // Compare type wins over step type: an external-data or whole-job-design diff replaces
            // the tooltip set just above.
            if (CompareType.EXTERNAL_DATA == diffObject.getCompareType()) {
                setToolTipText(Messages.getString("AcceptGuiParameters.local.text"));
            } else if (CompareType.JOB_DESIGN_UNIT == diffObject.getCompareType()) {
                setToolTipText(Messages.getString("AcceptLocalToolBarAction.all")); //$NON-NLS-1$
            }
        }
    }

    public void initAction(Object selection, JobDiff subDiff) {
        initAction(selection);
        this.subDiff = subDiff;
    }

}

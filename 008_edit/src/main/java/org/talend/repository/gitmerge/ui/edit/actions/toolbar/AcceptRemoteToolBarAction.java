/*
 * Toolbar action that accepts the other branch's side of the selected job diff by delegating to an
 * AcceptTheirsAction built with the same configuration. initAction first lets the delegate read
 * the selection, then sets enablement and a tooltip from the diff's step and compare type. run
 * calls the delegate and also fires a change on an optional second diff's root.
 */
package org.talend.repository.gitmerge.ui.edit.actions.toolbar;

import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.actions.AcceptAction;
import org.talend.repository.gitmerge.ui.edit.actions.context.AcceptTheirsAction;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class AcceptRemoteToolBarAction extends AcceptAction {

    /**
     * Only the two-argument initAction assigns this, so a one-argument call keeps any earlier
     * value.
     */
    private JobDiff subDiff;

    private AcceptTheirsAction acceptTheirAction;

    public AcceptRemoteToolBarAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_RIGHT));
        acceptTheirAction = new AcceptTheirsAction(compareConfiguration);
    }

    @Override
    public void run() {
        // The delegate acts on the diff it captured in its own initAction, so initAction must be
        // called before run.
        acceptTheirAction.run();
        if (this.subDiff != null) {
            // when click the accept Left/Right, when it'need to refresh design, should fire more.
            this.subDiff.getRootDiff().fireChange();
        }
    }

    public void initAction(Object selection) {
        acceptTheirAction.initAction(selection);
        // Copies the delegate's enabled state for selections that are not a JobDiff; for a JobDiff
        // the support check below replaces it.
        setEnabled(acceptTheirAction.isEnabled());
        if (selection instanceof JobDiff) {
            JobDiff diffObject = (JobDiff) selection;
            setEnabled(AcceptAction.isSupportForExternalDataNode(diffObject));
            if (CompareType.DESIGN_STEP == diffObject.getStepType()) {
                setToolTipText(Messages.getString("AcceptRemoteToolBarAction.Design")); //$NON-NLS-1$
            } else {
                setToolTipText(Messages.getString("AcceptRemoteToolBarAction.Parameters")); //$NON-NLS-1$
            }
            // As in the local toolbar action, the compare type overrides the step-type tooltip for
            // external-data and whole-job-design diffs.
            if (CompareType.EXTERNAL_DATA == diffObject.getCompareType()) {
                setToolTipText(Messages.getString("AcceptGuiParameters.remote.text"));
            } else if (CompareType.JOB_DESIGN_UNIT == diffObject.getCompareType()) {
                setToolTipText(Messages.getString("AcceptRemoteToolBarAction.all")); //$NON-NLS-1$
            }
        }
    }

    public void initAction(Object selection, JobDiff subDiff) {
        initAction(selection);
        this.subDiff = subDiff;
    }
}

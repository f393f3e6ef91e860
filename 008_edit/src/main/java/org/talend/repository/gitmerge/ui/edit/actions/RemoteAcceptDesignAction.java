/*
 * Resolves the job design in favour of the remote side, or, once the design is accepted, takes the
 * remote version of one EXTERNAL_DATA diff. It mirrors the local design action: initAction records
 * the JobDiff and sets enablement and tooltip, and run executes AcceptRemoteDesignCommand or
 * AcceptExternalDataCommand, the latter built from the diff alone, on the editor's command stack
 * when one exists.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptExternalDataCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.design.AcceptRemoteDesignCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class RemoteAcceptDesignAction extends AcceptAction {

    public RemoteAcceptDesignAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_RIGHT));
        setToolTipText(Messages.getString("AcceptDesignAction.text")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        // Falls back to the structure root when no diff was recorded, so the command acts on the
        // root of the comparison.
        if (diffObject == null) {
            diffObject = compareConfiguration.getStructrueRoot();
        }

        if (diffObject != null) {
            Command command = null;
            if (compareConfiguration.isJobDesignAccepted() && CompareType.EXTERNAL_DATA == diffObject.getCompareType()) {
                command = new AcceptExternalDataCommand(diffObject);
            } else {
                command = new AcceptRemoteDesignCommand(compareConfiguration, diffObject);
            }
            EditDomain editDomain = compareConfiguration.getEditorDomain();
            // Without an editor domain the command executes directly and is recorded on no stack.
            if (editDomain != null) {
                editDomain.getCommandStack().execute(command);
            } else {
                command.execute();
            }
            diffObject.getRootDiff().fireChange();
        }
    }

    /**
     * Same enablement rules as the local design action: the design choice only while a DESIGN_STEP
     * exists and the design is not yet accepted, afterwards only EXTERNAL_DATA diffs with the
     * remote tooltip; selections that are not a JobDiff keep it disabled.
     */
    public void initAction(Object selection) {
        setEnabled(false);
        setToolTipText(Messages.getString("AcceptDesignAction.text")); //$NON-NLS-1$

        if (selection instanceof JobDiff) {
            JobDiff diff = (JobDiff) selection;
            if (hasJobDesignDiff(diff.getRootDiff()) && !compareConfiguration.isJobDesignAccepted()) {
                diffObject = diff;
                setEnabled(true);
            } else if (compareConfiguration.isJobDesignAccepted() && CompareType.EXTERNAL_DATA == diff.getCompareType()) {
                diffObject = diff;
                setEnabled(true);
                setToolTipText(Messages.getString("AcceptGuiParameters.remote.text")); //$NON-NLS-1$
            } else {
                setEnabled(false);
            }

        }
    }

    /**
     * True only if a direct child of the root's first child is a DESIGN_STEP; for example root →
     * unit → [PARAMS_STEP, DESIGN_STEP] gives true, while a root without children gives false.
     */
    private boolean hasJobDesignDiff(JobDiff root) {
        IDiffElement[] children = root.getChildren();
        if (children.length > 0) {
            IDiffElement jobDesignUnit = children[0];
            if (jobDesignUnit instanceof JobDiff) {
                for (IDiffElement child : ((JobDiff) jobDesignUnit).getChildren()) {
                    if (child instanceof JobDiff) {
                        if (CompareType.DESIGN_STEP == ((JobDiff) child).getCompareType()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}

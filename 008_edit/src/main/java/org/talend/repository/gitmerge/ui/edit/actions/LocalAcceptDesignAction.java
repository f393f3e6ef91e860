/*
 * Resolves the job design in favour of the local side, or, once the design is accepted, keeps the
 * local version of one EXTERNAL_DATA diff. initAction receives the JobDiff itself, records it in
 * diffObject and decides whether the action is enabled; run builds the matching command and
 * executes it on the editor's command stack when there is one, then notifies the diff's root.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptLocalDesignCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptExternalDataCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class LocalAcceptDesignAction extends AcceptAction {

    public LocalAcceptDesignAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_LEFT));
        setToolTipText(Messages.getString("AcceptLocalDesignAction.text")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        // With nothing recorded by initAction, the structure root of the comparison is used
        // instead.
        if (diffObject == null) {
            diffObject = compareConfiguration.getStructrueRoot();
        }
        if (diffObject != null) {
            Command command = null;
            // The external-data command receives the element on the left side of the diff's
            // parent, cast to INode, together with the node returned by getOriginalNode; the left
            // side matches the ACCEPT_LEFT image this action shows.
            if (compareConfiguration.isJobDesignAccepted() && CompareType.EXTERNAL_DATA == diffObject.getCompareType()) {
                INode originalNode = getOriginalNode(diffObject);
                command = new AcceptExternalDataCommand(diffObject,
                        (INode) diffObject.getParent().getLeft().getElement(), originalNode);
            } else {
                // Keeping the local design changes no model data. It only sets the accepted flags
                // and marks the DESIGN_STEP resolved; undo clears them again.
                command = new AcceptLocalDesignCommand(compareConfiguration, diffObject);
            }
            EditDomain editDomain = compareConfiguration.getEditorDomain();
            // Without an editor domain the command runs directly and is kept on no stack, so it
            // cannot be undone from the editor.
            if (editDomain != null) {
                editDomain.getCommandStack().execute(command);
            } else {
                command.execute();
            }
            diffObject.getRootDiff().fireChange();
        }
    }

    /**
     * A design decision is offered only while the diff's root holds a DESIGN_STEP and the design
     * is not yet accepted; after acceptance only EXTERNAL_DATA diffs enable the action, with their
     * own tooltip. Selections that are not a JobDiff leave it disabled and diffObject unchanged.
     */
    public void initAction(Object selection) {
        setEnabled(false);
        setToolTipText(Messages.getString("AcceptLocalDesignAction.text")); //$NON-NLS-1$
        if (selection instanceof JobDiff) {
            JobDiff diff = (JobDiff) selection;
            if (hasJobDesignDiff(diff.getRootDiff()) && !compareConfiguration.isJobDesignAccepted()) {
                diffObject = diff;
                setEnabled(true);
            } else if (compareConfiguration.isJobDesignAccepted() && CompareType.EXTERNAL_DATA == diff.getCompareType()) {
                diffObject = diff;
                setEnabled(true);
                setToolTipText(Messages.getString("AcceptGuiParameters.local.text")); //$NON-NLS-1$
            } else {
                setEnabled(false);
            }
        }
    }

    /**
     * Only the root's first child is treated as the job design unit and only its direct children
     * are checked, so a root with no children, or a DESIGN_STEP nested deeper, gives false.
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

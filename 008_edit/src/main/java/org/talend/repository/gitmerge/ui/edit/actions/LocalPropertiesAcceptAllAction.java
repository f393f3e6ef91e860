/*
 * Marks a property-level diff as resolved while keeping the local values: the command built in
 * getResolveCommand only sets the conflict-resolved flag and fires change events, touching no
 * model data. initAction stores the diffs and enables the action for job settings, parameters,
 * schema or contexts once the job design has been accepted; run then executes the command on the
 * editor's stack when available, or directly otherwise.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class LocalPropertiesAcceptAllAction extends PropertiesAction {

    public LocalPropertiesAcceptAllAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_LEFT));
        setToolTipText(Messages.getString("LocalPropertiesAcceptAllAction.text")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        Command command = null;
        if (diffObject != null) {
            command = getResolveCommand();
        }
        if (command != null) {
            EditDomain editDomain = compareConfiguration.getEditorDomain();
            if (editDomain != null) {
                editDomain.getCommandStack().execute(command);
            } else {
                command.execute();
            }
        }

    }

    @Override
    public void initAction(JobDiff jobDiff, JobDiff subDiff) {
        setEnabled(false);
        // Until the design is accepted the method returns before storing the diffs, so diffObject
        // and subDiff keep whatever an earlier call left.
        if (!compareConfiguration.isJobDesignAccepted()) {
            return;
        }
        diffObject = jobDiff;
        this.subDiff = subDiff;
        CompareType parentType = diffObject.getCompareType();

        if (CompareType.JOB_SETTINGS == parentType || CompareType.PARAMETERS == parentType
                || CompareType.SCHEMA == parentType || CompareType.CONTEXTS == parentType) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    /**
     * The command reads diffObject and subDiff when it executes, not when it is built; the sub
     * diff's root is notified as well when a sub diff was given.
     */
    private Command getResolveCommand() {
        return new Command() {

            @Override
            public void execute() {
                diffObject.setConflictResolved(true);
                diffObject.getRootDiff().fireChange();
                if (subDiff != null) {
                    subDiff.getRootDiff().fireChange();
                }
            }
        };
    }
}

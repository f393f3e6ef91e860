/*
 * Builds and runs the accept command that matches the selected diff's compare type: contexts, job
 * settings, parameters or schema. initAction must run first. It stores the diff and sub-diff that
 * run reads, and it enables the action only when the configuration reports the job design accepted
 * and the type is one of those four. run goes through the editor domain's command stack when there
 * is one, and otherwise executes the command directly. It then notifies the sub-diff so its view
 * refreshes.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptElementParamsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptJobSettingCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptNodeSchemaCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class RemotePropertiesAcceptAllAction extends PropertiesAction {

    public RemotePropertiesAcceptAllAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        this.setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_RIGHT));
        this.setToolTipText(Messages.getString("AcceptAllAction.text"));
    }

    @Override
    public void run() {
        // Stays null for any other compare type, and then nothing is executed or fired.
        Command command = null;

        if (diffObject != null) {
            CompareType parentType = diffObject.getCompareType();
            switch (parentType) {
            case CONTEXTS:
                command = new AcceptContextsCommand(diffObject);
                break;
            case JOB_SETTINGS:
                command = new AcceptJobSettingCommand(diffObject);
                break;
            case PARAMETERS:
                command = new AcceptElementParamsCommand(diffObject);
                break;
            case SCHEMA:
                command = new AcceptNodeSchemaCommand(diffObject);
                break;

            default:
                break;
            }
        }

        if (command != null) {
            // Executing through the GEF command stack lets the editor track the command for undo;
            // without a domain the command runs once and is untracked.
            EditDomain editDomain = compareConfiguration.getEditorDomain();
            if (editDomain != null) {
                editDomain.getCommandStack().execute(command);
            } else {
                command.execute();
            }
            // subDiff can be null if initAction received none; in that case the change
            // notification is skipped.
            if (subDiff != null) {
                subDiff.fireChange();
            }
        }

    }

    @Override
    public void initAction(JobDiff jobDiff, JobDiff subDiff) {
        // Disabled up front so that the early return below leaves the action off and leaves the
        // fields from any earlier call untouched.
        this.setEnabled(false);

        if (!compareConfiguration.isJobDesignAccepted()) {
            return;
        }

        this.diffObject = jobDiff;
        this.subDiff = subDiff;

        // jobDiff must be non-null here; the types enabled match exactly the four cases run builds
        // a command for.
        CompareType parentType = diffObject.getCompareType();
        if (CompareType.JOB_SETTINGS != parentType
                && CompareType.PARAMETERS != parentType
                && CompareType.SCHEMA != parentType
                && CompareType.CONTEXTS != parentType) {
            this.setEnabled(false);
        } else {
            this.setEnabled(true);
        }

    }

}

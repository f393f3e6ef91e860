/*
 * Accept-local action for a properties diff. Rather than changing the model, it marks the selected
 * sub-diff as conflict-resolved and notifies the root diffs. initAction must run first; while
 * either diff is unset, run does nothing. When the editor has an edit domain, the marking runs
 * through its command stack so it can be undone; otherwise it executes directly.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class LocalPropertiesAcceptCurrentAction extends PropertiesAction {

    public LocalPropertiesAcceptCurrentAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_LEFT));
        setToolTipText(Messages.getString("LocalPropertiesAcceptCurrentAction.text"));
    }

    @Override
    public void run() {
        Command command = null;
        if (subDiff != null && diffObject != null) {
            command = getResolveCommand();
        }
        if (command != null) {
            EditDomain editDomain = this.compareConfiguration.getEditorDomain();
            if (editDomain != null) {
                editDomain.getCommandStack().execute(command);
            } else {
                command.execute();
            }
        }
    }

    @Override
    public void initAction(JobDiff rootDiff, JobDiff currentDiff) {
        // JFace fires an enabled change only when the value differs, so toggling off and on makes
        // sure listeners are notified even when the action was already enabled.
        setEnabled(false);
        setEnabled(true);
        this.diffObject = rootDiff;
        this.subDiff = currentDiff;
    }

    private Command getResolveCommand() {
        return new Command() {

            @Override
            public void execute() {
                LocalPropertiesAcceptCurrentAction.this.subDiff.setConflictResolved(true);
                LocalPropertiesAcceptCurrentAction.this.subDiff.getRootDiff().fireChange();

                // Both roots are notified: the root of the sub-diff and the root of the diff
                // passed to initAction.
                LocalPropertiesAcceptCurrentAction.this.diffObject.getRootDiff().fireChange();
            }
        };
    }
}

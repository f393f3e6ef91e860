/*
 * Accept-remote action for a properties diff. run picks a GEF command by the compare type of the
 * selected sub-diff and executes it, through the editor's command stack when there is one and
 * directly otherwise. Context parameters may first need the user to choose context groups in a
 * dialog, and context groups are refused while their parent has no unique name. After any attempt,
 * the local process of the root diff is checked again.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IContext;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextGroupCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextParamCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptColumnPropertyCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptSelectedColumnCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptSelectedParamCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ContextUtils;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.MetadataTableUtils;
import org.talend.repository.gitmerge.ui.edit.actions.dialog.AcceptRemoteContextDialog;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

public class RemotePropertiesAcceptCurrentAction extends PropertiesAction {

    public RemotePropertiesAcceptCurrentAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setImageDescriptor(ImageProvider.getImageDesc(EGitMergeImage.ACCEPT_RIGHT));
        setToolTipText(Messages.getString("AcceptCurrentChangeAction.text"));
    }

    @Override
    public void run() {
        Command command = null;
        if (subDiff != null && diffObject != null) {
            CompareType type = this.subDiff.getCompareType();
            // A type not listed here leaves the command null, so nothing is executed.
            switch (type) {
            case JOB_SETTINGS_EXTRA:
            case JOB_SETTINGS_STATS_LOGS:
            case JOB_SETTINGS_DEPLOYMENT:
            case JOB_SETTINGS_OTHERS:
                // Each child of a job settings category becomes its own parameter command. All of
                // them are wrapped in one compound command, so a single undo reverts the whole
                // category.
                IDiffElement[] children = this.subDiff.getChildren();
                command = new CompoundCommand();
                for (IDiffElement child : children) {
                    JobDiff jobsettingDiff = (JobDiff) child;
                    AcceptSelectedParamCommand settingCommand =
                            new AcceptSelectedParamCommand(this.diffObject, jobsettingDiff);
                    ((CompoundCommand) command).add(settingCommand);
                }
                break;
            case PARAMETERS:
                command = new AcceptSelectedParamCommand(this.diffObject, this.subDiff);
                break;
            case METADATA_COLUMN:
                // the warning is informative only, the column is accepted anyway
                warnIfDuplicatedColumn();
                // The return value of the duplicate check is not used: a warning is shown where
                // the check finds a clash, and the column command is built either way.
                command = new AcceptSelectedColumnCommand(this.diffObject, this.subDiff);
                break;
            case COLUMN_PREOPERTY:
                warnIfDuplicatedColumn();
                command = new AcceptColumnPropertyCommand(this.diffObject, this.subDiff);
                break;
            case CONTEXT_PARAM:
                // Copies of the local and remote context lists are passed on, so any change
                // ContextUtils makes to these lists does not reach the context managers.
                List<IContext> localContextList =
                        new ArrayList<>(this.subDiff.getLeft().getProcess().getContextManager()
                                .getListContext());
                List<IContext> remoteContextList =
                        new ArrayList<>(this.subDiff.getRight().getProcess().getContextManager()
                                .getListContext());
                List<IContext> sameGroupAsRemote =
                        ContextUtils.removeSameGroups(localContextList, remoteContextList);
                List<IContext> contextToAdd = new ArrayList<>();
                List<IContext> contextToRemove = new ArrayList<>();
                boolean doit = true;
                // No dialog is needed when every remaining local context matched a remote group
                // and no remote context is left. For example, with 2 matches, 2 local contexts and
                // an empty remote list, the command is built with empty add and remove lists.
                boolean sameGroups = sameGroupAsRemote.size() == localContextList.size()
                        && remoteContextList.isEmpty();
                if (!sameGroups) {
                    // The matched local groups are preselected in the dialog. If the dialog is
                    // cancelled, doit becomes false and no command is built.
                    AcceptRemoteContextDialog dialog =
                            new AcceptRemoteContextDialog(null, localContextList, remoteContextList, true);
                    dialog.setDefaultLocalSelection(sameGroupAsRemote);
                    if (dialog.open() == dialog.OK) {
                        contextToAdd.addAll(dialog.getContextGroupsToAdd());
                        contextToRemove.addAll(dialog.getContextGroupsToRemove());
                    } else {
                        doit = false;
                    }
                }
                if (doit) {
                    command =
                            new AcceptContextParamCommand(this.diffObject, this.subDiff, contextToAdd, contextToRemove);
                }
                break;
            case CONTEXT_GROUP:
                // A null unique name on the parent of the left element blocks the group command
                // and shows a warning. In that case only the process check below still runs.
                if (this.subDiff.getLeft().getParent().getUniqueName() == null) {
                    MessageDialog
                            .openWarning(
                                    null,
                                    "Warning", "This operation is not valid ,please accept the parameter first!"); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                } else {
                    command = new AcceptContextGroupCommand(this.diffObject, this.subDiff);
                }
                break;
            default:
            }
        }
        // Going through the command stack makes the accept undoable in the editor; without an edit
        // domain, the command executes once and is not recorded.
        if (command != null) {
            EditDomain editDomain = this.compareConfiguration.getEditorDomain();
            if (editDomain != null) {
                editDomain.getCommandStack().execute(command);
            } else {
                command.execute();
            }
        }

        // Runs even when no command was built, as long as diffObject is set.
        if (this.diffObject != null) {
            this.diffObject.getRootDiff().getLeft().getProcess().checkProcess();
        }
    }

    /**
     * Returns true at once when the local and remote columns share a label. Otherwise it validates
     * the remote label against the local table and returns false only when the validator reports
     * an error, after showing the duplicated-column warning.
     */
    private boolean warnIfDuplicatedColumn() {
        IMetadataColumn remoteColumn = (IMetadataColumn) subDiff.getRight().getElement();
        if (remoteColumn != null) {
            IMetadataColumn localColumn = (IMetadataColumn) subDiff.getLeft().getElement();
            if (localColumn != null && localColumn.getLabel().equals(remoteColumn.getLabel())) {
                return true;
            }
            IMetadataTable localTable = (IMetadataTable) subDiff.getLeft().getElementOwner();
            if (localTable != null) {
                String errorMessage =
                        MetadataTableUtils.validateNewColumnLabel(localTable, remoteColumn, remoteColumn.getLabel());
                if (errorMessage != null) {
                    MessageDialog.openWarning(
                            null,
                            "Warning",
                            Messages.getString("RemotePropertiesAcceptCurrentAction.duplicatedColumn",
                                    remoteColumn.getLabel()));

                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void initAction(JobDiff jobDiff, JobDiff currentDiff) {
        // The off-and-on toggle makes JFace fire an enabled change even when the action was
        // already enabled.
        setEnabled(false);
        setEnabled(true);
        this.diffObject = jobDiff;
        this.subDiff = currentDiff;
    }
}

/*
 * Applies the right-hand (remote) side of a selected job diff to the local job in a git merge
 * compare view by running accept commands on a GEF command stack. initAction stores the selected
 * JobDiff, and run walks that diff tree through acceptChangeFromRemote and executeCommands, which
 * choose a command by the diff's compare type and step type. Connection changes in the design step
 * are first checked against the local node graph. If a remote connection cannot be applied alone,
 * the user is asked to accept the whole remote design instead. Every command runs with change
 * firing off, and run refreshes the process and diff views once all commands are done.
 */
package org.talend.repository.gitmerge.ui.edit.actions.context;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.model.process.ConnectionManager;
import org.talend.repository.gitmerge.ui.edit.actions.AcceptAction;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptRoutineDependenciesCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.connection.AcceptConnectionCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.design.AcceptRemoteDesignCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptNodeSchemaCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.node.AcceptComponentDesignCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.notes.AcceptNoteCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptElementParamsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptExternalDataCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptJobSettingCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

public class AcceptTheirsAction extends AcceptAction {

    /**
     * The label set here is set again by initAction each time the selection changes.
     */
    public AcceptTheirsAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setText(Messages.getString("RemoteAcceptCurrentJobDiff.label")); //$NON-NLS-1$
    }

    /**
     * Uses the editor's command stack when there is an edit domain, so the accepted changes join
     * the editor's undo history. Without one, a fresh stack still executes the commands, but they
     * are not part of any editor history. The process check and the change events run once after
     * every command, because each command is built with setFireChange(false).
     */
    @Override
    public void run() {
        EditDomain editDomain = compareConfiguration.getEditorDomain();
        CommandStack commandStack = null;
        if (editDomain != null) {
            commandStack = editDomain.getCommandStack();
        } else {
            commandStack = new CommandStack();
        }
        // Change events are fired here rather than by each command, so views refresh once per
        // action instead of once per accepted element.
        acceptChangeFromRemote(commandStack, this.diffObject);
        this.diffObject.getRootDiff().getLeft().getProcess().checkProcess();
        this.diffObject.getRootDiff().fireChange();
        if (compareConfiguration.getSubRoot() != null) {
            compareConfiguration.getSubRoot().fireChange();
        }

    }

    /**
     * A JOB_DESIGN_UNIT diff is never dispatched itself: each direct child is dispatched with its
     * own compare and step types. Any other diff is dispatched directly. Container types in the
     * non-design step call back into this method, so the recursion follows the diff tree down to
     * its leaf changes.
     */
    private void acceptChangeFromRemote(CommandStack commandStack, JobDiff jobDiff) {
        CompareType compareType = jobDiff.getCompareType();
        if (CompareType.JOB_DESIGN_UNIT == compareType) {
            for (IDiffElement diff : jobDiff.getChildren()) {
                JobDiff childDiff = (JobDiff) diff;
                executeCommands(commandStack, childDiff, childDiff.getCompareType(), childDiff.getStepType());
            }
        } else {
            executeCommands(commandStack, jobDiff, jobDiff.getCompareType(), jobDiff.getStepType());
        }
    }

    /**
     * The step type picks the switch: DESIGN_STEP covers graphical elements (connections, nodes,
     * notes, connectors, components), and every other step covers parameters, schemas, contexts,
     * routines and settings. A compare type that is not listed in the chosen switch does nothing.
     */
    private void executeCommands(CommandStack commandStack, JobDiff jobDiff, CompareType type, CompareType stepType) {
        if (stepType == CompareType.DESIGN_STEP) {
            switch (type) {
            case CONNECITON:
                // A single connection either forces the whole remote design to be accepted, or is
                // accepted alone after its endpoints are checked.
                boolean needAcceptDesign = false;
                if (needAcceptDesign(jobDiff)) {
                    needAcceptDesign = true;
                }
                if (needAcceptDesign) {
                    // The nearest DESIGN_STEP ancestor supplies the design diff. If there is none,
                    // no dialog opens and nothing is applied. If the user declines the
                    // confirmation, the connection change is also left unapplied.
                    JobDiff jobDesginDiff = getJobDesginDiff(jobDiff);
                    if (jobDesginDiff != null) {
                        boolean openConfirm = MessageDialog.openConfirm(null, "Confirm", Messages
                                .getString("AcceptThiresAction.acceptAcction.diffSourceTarget1"));
                        if (openConfirm) {
                            AcceptRemoteDesignCommand acceptAllDesgin = new AcceptRemoteDesignCommand(compareConfiguration,
                                    jobDesginDiff);
                            acceptAllDesgin.setFireChange(false);
                            commandStack.execute(acceptAllDesgin);
                        }
                    }
                } else {
                    // canAcceptConnection shows its own warning when it returns false, so this
                    // path gives feedback even though no command runs.
                    if (canAcceptConnection(jobDiff)) {
                        AcceptConnectionCommand acceptConnCommand = new AcceptConnectionCommand(jobDiff);
                        acceptConnCommand.setFireChange(false);
                        commandStack.execute(acceptConnCommand);
                    }
                }
                break;
            case NODE:
                AcceptComponentDesignCommand acceptComponent = new AcceptComponentDesignCommand(jobDiff);
                acceptComponent.setFireChange(false);
                commandStack.execute(acceptComponent);
                break;
            case NOTE:
                AcceptNoteCommand acceptNote = new AcceptNoteCommand(jobDiff);
                // In the design step the note command gets setAcceptParam(false). The NOTE and
                // NOTES cases of the other step leave that setting at its default.
                acceptNote.setAcceptParam(false);
                acceptNote.setFireChange(false);
                commandStack.execute(acceptNote);
                break;
            case CONNECTORS:
                // One child connection that needs the whole design is enough to ask once for the
                // whole group. Otherwise the connections are applied all or none.
                boolean acceptDesign = false;
                for (IDiffElement child : jobDiff.getChildren()) {
                    JobDiff connectionDiff = (JobDiff) child;
                    if (needAcceptDesign(connectionDiff)) {
                        acceptDesign = true;
                        break;
                    }
                }
                if (acceptDesign) {
                    JobDiff jobDesginDiff = getJobDesginDiff(jobDiff);
                    if (jobDesginDiff != null) {
                        boolean openConfirm = MessageDialog.openConfirm(null, "Confirm", Messages
                                .getString("AcceptThiresAction.acceptAcction.diffSourceTarget1"));
                        if (openConfirm) {
                            AcceptRemoteDesignCommand acceptAllDesgin = new AcceptRemoteDesignCommand(compareConfiguration,
                                    jobDesginDiff);
                            acceptAllDesgin.setFireChange(false);
                            commandStack.execute(acceptAllDesgin);
                        }
                    }
                } else {
                    // The check loop stops at the first connection whose endpoints are missing, so
                    // only one warning is shown. Example: with three children where the second
                    // lacks its local target, the warning names that connection and none of the
                    // three are applied. With no children the flag stays true and the apply loop
                    // below does nothing.
                    boolean canAcceptConnections = true;
                    for (IDiffElement child : jobDiff.getChildren()) {
                        JobDiff connectionDiff = (JobDiff) child;
                        canAcceptConnections = canAcceptConnection(connectionDiff);
                        if (!canAcceptConnections) {
                            break;
                        }
                    }
                    if (canAcceptConnections) {
                        for (IDiffElement child : jobDiff.getChildren()) {
                            JobDiff connectionDiff = (JobDiff) child;
                            AcceptConnectionCommand acceptConnCommand = new AcceptConnectionCommand(connectionDiff);
                            acceptConnCommand.setFireChange(false);
                            commandStack.execute(acceptConnCommand);
                        }
                    }
                }
                break;
            case NOTES:
                for (IDiffElement child : jobDiff.getChildren()) {
                    JobDiff designNoteDiff = (JobDiff) child;
                    acceptNote = new AcceptNoteCommand(designNoteDiff);
                    acceptNote.setAcceptParam(false);
                    acceptNote.setFireChange(false);
                    commandStack.execute(acceptNote);
                }
                break;
            // Selecting the design step itself replaces the whole design with the remote one, with
            // no confirmation dialog.
            case DESIGN_STEP:
                AcceptRemoteDesignCommand acceptRemoteCommand = new AcceptRemoteDesignCommand(compareConfiguration, jobDiff);
                acceptRemoteCommand.setFireChange(false);
                commandStack.execute(acceptRemoteCommand);
                break;

            case COMPONENTS:
                for (IDiffElement child : jobDiff.getChildren()) {
                    JobDiff designComponentDiff = (JobDiff) child;
                    acceptComponent = new AcceptComponentDesignCommand(designComponentDiff);
                    acceptComponent.setFireChange(false);
                    commandStack.execute(acceptComponent);
                }
                break;
            }
        } else {
            // COMPONENTS, NODE, CONNECTORS and PARAMS_STEP only recurse into their children, while
            // the leaf types each issue one command. Example: a NODE diff with a PARAMETERS child
            // and then a SCHEMA child runs AcceptElementParamsCommand and then
            // AcceptNodeSchemaCommand, in child order.
            switch (type) {
            case DEPENDET_ROUTINE:
                AcceptRoutineDependenciesCommand routineCommad = new AcceptRoutineDependenciesCommand(jobDiff);
                routineCommad.setFireChange(false);
                commandStack.execute(routineCommad);
                break;
            case COMPONENTS:
                for (IDiffElement componentDiff : jobDiff.getChildren()) {
                    JobDiff nodeDiff = (JobDiff) componentDiff;
                    acceptChangeFromRemote(commandStack, nodeDiff);
                }
                break;
            case NODE:
                for (IDiffElement nodeChild : jobDiff.getChildren()) {
                    JobDiff paramOrSchema = (JobDiff) nodeChild;
                    acceptChangeFromRemote(commandStack, paramOrSchema);
                }
                break;
            case PARAMETERS:
                AcceptElementParamsCommand paramCommand = new AcceptElementParamsCommand(jobDiff);
                paramCommand.setFireChange(false);
                commandStack.execute(paramCommand);
                break;
            case SCHEMA:
                AcceptNodeSchemaCommand schemaCommand = new AcceptNodeSchemaCommand(jobDiff);
                schemaCommand.setFireChange(false);
                commandStack.execute(schemaCommand);
                break;
            case CONNECTORS:
                for (IDiffElement childDiff : jobDiff.getChildren()) {
                    JobDiff connectionDiff = (JobDiff) childDiff;
                    acceptChangeFromRemote(commandStack, connectionDiff);
                }
                break;
            // Outside the design step a connection diff accepts only its parameters, so no
            // endpoint checks are made here.
            case CONNECITON:
                AcceptElementParamsCommand connectionParamsCommand = new AcceptElementParamsCommand(jobDiff);
                connectionParamsCommand.setFireChange(false);
                commandStack.execute(connectionParamsCommand);
                break;
            case NOTES:
                AcceptNoteCommand acceptNote;
                for (IDiffElement noteDiff : jobDiff.getChildren()) {
                    JobDiff noteJobDiff = (JobDiff) noteDiff;
                    acceptNote = new AcceptNoteCommand(noteJobDiff);
                    acceptNote.setFireChange(false);
                    commandStack.execute(acceptNote);
                }
                break;
            case NOTE:
                acceptNote = new AcceptNoteCommand(jobDiff);
                acceptNote.setFireChange(false);
                commandStack.execute(acceptNote);
                break;
            case EXTERNAL_DATA:
                AcceptExternalDataCommand externalCommand = new AcceptExternalDataCommand(jobDiff);
                externalCommand.setFireChange(false);
                commandStack.execute(externalCommand);
                break;
            case PARAMS_STEP:
                for (IDiffElement child : jobDiff.getChildren()) {
                    JobDiff categoryDiff = (JobDiff) child;
                    acceptChangeFromRemote(commandStack, categoryDiff);
                }
                break;
            case CONTEXTS:
                AcceptContextsCommand contextCommand = new AcceptContextsCommand(jobDiff);
                contextCommand.setFireChange(false);
                commandStack.execute(contextCommand);
                break;
            // DEPENDET_ROUTINE issues one command for the diff itself, whereas
            // ROUTINE_DEPENDENCIES issues one command per child.
            case ROUTINE_DEPENDENCIES:
                for (IDiffElement child : jobDiff.getChildren()) {
                    JobDiff routienDiff = (JobDiff) child;
                    routineCommad = new AcceptRoutineDependenciesCommand(routienDiff);
                    routineCommad.setFireChange(false);
                    commandStack.execute(routineCommad);
                }
                break;
            case JOB_SETTINGS:
                AcceptJobSettingCommand acceptSettings = new AcceptJobSettingCommand(jobDiff);
                acceptSettings.setFireChange(false);
                commandStack.execute(acceptSettings);
                break;
            }
        }
    }

    /**
     * Returns true when the remote connection cannot be applied on its own and the whole design has to be accepted.
     */
    private boolean needAcceptDesign(JobDiff jobDiff) {
        // Only kinds 2 and 3 are inspected, and every other kind returns false. The right element
        // is read as the remote connection for both kinds, but only kind 3 reads a local
        // connection from the left element.
        if (jobDiff.getKind() == 3 || jobDiff.getKind() == 2) {
            IConnection localConnection = null;
            IConnection remoteConnection = (IConnection) jobDiff.getRight().getElement();
            String remoteSourceName = remoteConnection.getSource().getUniqueName();
            String remoteTargetName = remoteConnection.getTarget().getUniqueName();
            boolean switchSourceTarget = false;
            // If both endpoint names changed, the only case that escapes a forced design accept is
            // an exact swap. Example: local A→B against remote B→A sets switchSourceTarget. Remote
            // C→D returns true. Remote A→C changes only the target, so it falls through to the
            // connection checks below.
            if (jobDiff.getKind() == 3) {
                localConnection = (IConnection) jobDiff.getLeft().getElement();
                if (localConnection != null) {
                    // check is changed source or target
                    String localSourceName = localConnection.getSource().getUniqueName();
                    String localTargetName = localConnection.getTarget().getUniqueName();
                    if (!localSourceName.equals(remoteSourceName) && !localTargetName.equals(remoteTargetName)) {
                        if (localSourceName.equals(remoteTargetName) && localTargetName.equals(remoteSourceName)) {
                            switchSourceTarget = true;
                        }
                        if (!switchSourceTarget) {
                            return true;
                        }
                    }
                }
            }
            // localconnection is source target
            INode sourceNode = null;
            INode targetNode = null;
            if (localConnection != null) {
                sourceNode = localConnection.getSource();
                targetNode = localConnection.getTarget();
            }
            // compare to acceptNew
            IProcess2 localProcess = jobDiff.getRootDiff().getLeft().getProcess();
            INode newSource = null;
            INode newTarget = null;
            for (INode localNode : localProcess.getGraphicalNodes()) {
                if (localNode.getUniqueName().equals(remoteSourceName)) {
                    newSource = localNode;
                }
                if (localNode.getUniqueName().equals(remoteTargetName)) {
                    newTarget = localNode;
                }
                if (newSource != null && newTarget != null) {
                    break;
                }
            }
            if (newSource != null && newTarget != null) {
                String connectorName = remoteConnection.getConnectorName();
                EConnectionType lineStyle = remoteConnection.getLineStyle();
                if (!switchSourceTarget) {
                    // Nodes are compared by identity, so only an endpoint that actually moved is
                    // validated. When there is no local connection, both node fields are null, so
                    // both checks run with newSource standing in as the old source and as the
                    // source. A rejection from either ConnectionManager check forces the whole
                    // design.
                    if (sourceNode != newSource) {
                        INode oldSource = sourceNode;
                        if (sourceNode == null) {
                            oldSource = newSource;
                        }
                        boolean canConnectToSource = ConnectionManager.canConnectToSource(oldSource, newSource, newTarget,
                                lineStyle, connectorName, remoteConnection.getName());
                        if (!canConnectToSource) {
                            return true;
                        }
                    }
                    if (targetNode != newTarget) {
                        INode source = sourceNode;
                        if (sourceNode == null) {
                            source = newSource;
                        }
                        boolean canConnectToTarget = ConnectionManager.canConnectToTarget(source, null, newTarget, lineStyle,
                                connectorName, remoteConnection.getName());
                        if (!canConnectToTarget) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    // checkout old
                    int maxOutput = newSource.getConnectorFromName(connectorName).getMaxLinkOutput();
                    // The connection that carries the remote connection's unique name is removed
                    // from each copied list, so the link being reversed is not counted against its
                    // own limit.
                    List<? extends IConnection> outgoingConnections = new ArrayList<>(newSource
                            .getOutgoingConnections(lineStyle));
                    for (IConnection connection : newSource.getOutgoingConnections(lineStyle)) {
                        if (connection.getUniqueName().equals(remoteConnection.getUniqueName())) {
                            outgoingConnections.remove(connection);
                        }
                    }
                    int maxInput = newTarget.getConnectorFromName(connectorName).getMaxLinkInput();
                    List<? extends IConnection> inComingConnections = new ArrayList<>(newTarget
                            .getIncomingConnections(lineStyle));
                    for (IConnection connection : newTarget.getIncomingConnections(lineStyle)) {
                        if (connection.getUniqueName().equals(remoteConnection.getUniqueName())) {
                            inComingConnections.remove(connection);
                        }
                    }
                    // A limit of -1 skips that check. Example: maxOutput 1 with one other outgoing
                    // connection of that style gives a size of 1, equal to the limit, so the
                    // method returns true and the whole design is required.
                    if ((maxOutput != -1 && outgoingConnections.size() == maxOutput)
                            || (maxInput != -1 && inComingConnections.size() == maxInput)) {
                        return true;
                    } else {
                        return false;
                    }
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true for any kind other than 2 and 3. For those two kinds, both endpoints of the
     * remote connection must exist among the local graphical nodes by unique name. When one is
     * missing, a warning dialog opens and the method returns false. This method is called only
     * after needAcceptDesign has returned false.
     */
    private boolean canAcceptConnection(JobDiff jobDiff) {
        if (jobDiff.getKind() == 2 || jobDiff.getKind() == 3) {
            IProcess2 localProcess = jobDiff.getRootDiff().getLeft().getProcess();
            IConnection connection = (IConnection) jobDiff.getRight().getElement();
            String sourceUniqueName = connection.getSource().getUniqueName();
            String targetUniqueName = connection.getTarget().getUniqueName();
            String errorMessage = "";//$NON-NLS-1$
            boolean sourceFound = false;
            boolean targetFound = false;
            for (INode localNode : localProcess.getGraphicalNodes()) {
                if (localNode.getUniqueName().equals(sourceUniqueName)) {
                    sourceFound = true;
                }
                if (localNode.getUniqueName().equals(targetUniqueName)) {
                    targetFound = true;
                }
                if (sourceFound && targetFound) {
                    break;
                }
            }
            // The messages are concatenated. Example: if the source is found but the target is
            // missing, the text is the targetCheck message followed by the acceptComponent suffix.
            if (!sourceFound) {
                errorMessage = Messages.getString("AcceptThiresAction.acceptAcction.sourceCheck", sourceUniqueName, //$NON-NLS-1$
                        connection.getUniqueName());
            }
            if (!targetFound) {
                errorMessage += Messages.getString("AcceptThiresAction.acceptAcction.targetCheck", targetUniqueName, //$NON-NLS-1$
                        connection.getUniqueName());

            }
            // The suffix is added only when at least one endpoint check failed, so the empty
            // string marks that nothing is missing.
            if (!"".equals(errorMessage)) { //$NON-NLS-1$
                errorMessage += Messages.getString("AcceptThiresAction.acceptAcction.acceptComponent");//$NON-NLS-1$
            }
            if (sourceFound && targetFound) {
                return true;
            }
            MessageDialog.openWarning(null, "Warning", errorMessage);//$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * Walks up the parent chain recursively, returning the diff itself when it is a DESIGN_STEP.
     * It returns null when the root is reached without finding one.
     */
    private JobDiff getJobDesginDiff(JobDiff jobDiff) {
        if (jobDiff.getCompareType() == CompareType.DESIGN_STEP) {
            return jobDiff;
        } else if (jobDiff.getParent() != null) {
            return getJobDesginDiff(jobDiff.getParent());
        } else {
            return null;
        }
    }

    /**
     * Accepts either a StructuredSelection, of which only the first element is used, or a JobDiff
     * passed directly. Any other selection disables the action and keeps the previous diffObject.
     */
    public void initAction(Object selection) {
        setText(Messages.getString("RemoteAcceptCurrentJobDiff.label")); //$NON-NLS-1$
        boolean isEnabled = false;
        if (selection instanceof StructuredSelection) {
            Object firstElement = ((StructuredSelection) selection).getFirstElement();
            if (firstElement instanceof JobDiff) {
                this.diffObject = (JobDiff) firstElement;
                isEnabled = true;
            }
        } else if (selection instanceof JobDiff) {
            this.diffObject = (JobDiff) selection;
            isEnabled = true;
        }
        // Because && short-circuits, the external-data support check runs only when a JobDiff was
        // found. The check then decides whether the action is enabled.
        setEnabled(isEnabled && AcceptAction.isSupportForExternalDataNode(this.diffObject));

    }

}

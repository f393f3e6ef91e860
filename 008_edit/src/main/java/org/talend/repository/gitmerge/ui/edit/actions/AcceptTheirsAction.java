/*
 * Applies the remote side of the selected job diff by walking the diff tree according to each
 * node's CompareType and executing one accept command per leaf on a GEF command stack. initAction
 * must run first: it stores the selected JobDiff in diffObject and sets enablement, and run then
 * feeds that diff to acceptChangeFromRemote. Container types (components, connectors, nodes, the
 * parameters step) only recurse into their children, while leaf types each build a matching accept
 * command. Every command is created with fire-change turned off, and run sends the change
 * notifications once, after the whole subtree has been applied.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptElementParamsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptExternalDataCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptJobSettingCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptNodeSchemaCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.notes.AcceptNoteCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.design.AcceptRemoteDesignCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptRoutineDependenciesCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

public class AcceptTheirsAction extends AcceptAction {

    public AcceptTheirsAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setText(Messages.getString("RemoteAcceptCurrentJobDiff.label")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        // The editor domain's stack puts the commands on the editor's undo history; without a
        // domain a fresh local stack still executes them and is then dropped.
        EditDomain editDomain = compareConfiguration.getEditorDomain();
        CommandStack commandStack = null;
        if (editDomain != null) {
            commandStack = editDomain.getCommandStack();
        } else {
            commandStack = new CommandStack();
        }
        acceptChangeFromRemote(commandStack, diffObject);
        // One notification on the root, and on the sub root when one is configured, takes the
        // place of the per-command notifications disabled in acceptChangeFromRemote, so listeners
        // hear once per run rather than once per command.
        diffObject.getRootDiff().fireChange();
        if (compareConfiguration.getSubRoot() != null) {
            compareConfiguration.getSubRoot().fireChange();
        }
    }

    /**
     * Recursive dispatch on the diff's CompareType; the same stack is passed down, so every
     * command of one run lands on it in tree order. Types not listed reach default and are
     * ignored.
     */
    private void acceptChangeFromRemote(final CommandStack commandStack, final JobDiff jobDiff) {
        CompareType type = jobDiff.getCompareType();
        switch (type) {
        case DESIGN_STEP:
            AcceptRemoteDesignCommand acceptDesign = new AcceptRemoteDesignCommand(compareConfiguration, jobDiff);
            acceptDesign.setFireChange(false);
            commandStack.execute(acceptDesign);
            break;
        case PARAMS_STEP:
            // handle properties
            JobDiff jobDesignUnit = jobDiff.getJobDesignUnit();
            // The PARAMS_STEP node itself is not applied: the code searches the job design unit's
            // children for a PARAMS_STEP diff with exactly one child, takes that child as the
            // holder of the parameter categories and recurses into each category. If several
            // children match, the last one wins; if none match or the holder is empty, nothing is
            // applied.
            if (jobDesignUnit.getChildren().length > 0) {
                JobDiff paramsDiff = null;
                for (IDiffElement child : jobDesignUnit.getChildren()) {
                    JobDiff diff = (JobDiff) child;
                    if (diff.getCompareType() == CompareType.PARAMS_STEP && diff.getChildren().length == 1) {
                        paramsDiff = (JobDiff) diff.getChildren()[0];
                    }
                }
                if (paramsDiff != null && paramsDiff.getChildren().length > 0) {
                    for (IDiffElement child : paramsDiff.getChildren()) {
                        JobDiff categoryDiff = (JobDiff) child;
                        acceptChangeFromRemote(commandStack, categoryDiff);
                    }
                }
            }
            break;
        case CONTEXTS:
            AcceptContextsCommand contextCommand = new AcceptContextsCommand(jobDiff);
            contextCommand.setFireChange(false);
            commandStack.execute(contextCommand);
            break;
        // Each routine child gets its own command, the same command the DEPENDET_ROUTINE case
        // builds for a single diff.
        case ROUTINE_DEPENDENCIES:
            for (IDiffElement child : jobDiff.getChildren()) {
                JobDiff routienDiff = (JobDiff) child;
                AcceptRoutineDependenciesCommand routineCommad = new AcceptRoutineDependenciesCommand(routienDiff);
                routineCommad.setFireChange(false);
                commandStack.execute(routineCommad);
            }
            break;
        case JOB_SETTINGS:
            AcceptJobSettingCommand acceptSettings = new AcceptJobSettingCommand(jobDiff);
            acceptSettings.setFireChange(false);
            commandStack.execute(acceptSettings);
            break;
        // COMPONENTS, CONNECTORS and NODE are only containers whose children are dispatched again;
        // for example a COMPONENTS diff with two NODE children, each holding a PARAMETERS and a
        // SCHEMA child, ends up executing four commands.
        case COMPONENTS:
            for (IDiffElement componentDiff : jobDiff.getChildren()) {
                JobDiff nodeDiff = (JobDiff) componentDiff;
                acceptChangeFromRemote(commandStack, nodeDiff);
            }
            break;
        case CONNECTORS:
            for (IDiffElement childDiff : jobDiff.getChildren()) {
                JobDiff connectionDiff = (JobDiff) childDiff;
                acceptChangeFromRemote(commandStack, connectionDiff);
            }
            break;
        case NOTES:
            for (IDiffElement noteDiff : jobDiff.getChildren()) {
                AcceptNoteCommand acceptNote = new AcceptNoteCommand((JobDiff) noteDiff);
                acceptNote.setFireChange(false);
                commandStack.execute(acceptNote);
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
        case EXTERNAL_DATA:
            AcceptExternalDataCommand externalCommand = new AcceptExternalDataCommand(jobDiff);
            externalCommand.setFireChange(false);
            commandStack.execute(externalCommand);
            break;
        case DEPENDET_ROUTINE:
            AcceptRoutineDependenciesCommand routineCommad = new AcceptRoutineDependenciesCommand(jobDiff);
            routineCommad.setFireChange(false);
            commandStack.execute(routineCommad);
            break;
        // A CONNECITON diff is handled by the same element-parameters command as PARAMETERS.
        case CONNECITON:
            AcceptElementParamsCommand connectionParamsCommand = new AcceptElementParamsCommand(jobDiff);
            connectionParamsCommand.setFireChange(false);
            commandStack.execute(connectionParamsCommand);
            break;
        case NOTE:
            AcceptNoteCommand acceptNote = new AcceptNoteCommand(jobDiff);
            acceptNote.setFireChange(false);
            commandStack.execute(acceptNote);
            break;
        default:
            break;
        }
    }

    /**
     * Starts disabled with the default label and decides again on each call. Only a
     * StructuredSelection whose first element is a JobDiff changes anything; any other selection
     * leaves the action disabled and diffObject as it was. A DESIGN_STEP gets the design label and
     * is enabled only until the job design is accepted, while every other type is enabled only
     * after it has been accepted, so the design decision has to come first. diffObject is stored
     * even when the action stays disabled.
     */
    public void initAction(Object selection) {
        setEnabled(false);
        setText(Messages.getString("RemoteAcceptCurrentJobDiff.label")); //$NON-NLS-1$
        if (selection instanceof StructuredSelection) {
            Object firstElement = ((StructuredSelection) selection).getFirstElement();
            if (firstElement instanceof JobDiff) {
                diffObject = (JobDiff) firstElement;
                CompareType compareType = diffObject.getCompareType();
                if (compareType == CompareType.DESIGN_STEP) {
                    setText(Messages.getString("RemoteAcceptCurrentJobDiff.design.label")); //$NON-NLS-1$
                    if (!compareConfiguration.isJobDesignAccepted()) {
                        setEnabled(true);
                    }

                } else {
                    if (compareConfiguration.isJobDesignAccepted()) {
                        setEnabled(true);
                    }
                }
            }
        }
    }

}

/*
 * Provides an action that settles a job comparison on the local side, extending AcceptTheirsAction
 * and reusing its inherited compareConfiguration and diffObject. initAction must run first: it
 * stores the selected JobDiff and enables the action from its compare type and the configuration's
 * design-accepted flag. run then executes a single resolve command that sets those flags and
 * refreshes the diff tree. The private acceptChangeFromLocal walks a JobDiff tree by CompareType,
 * recursing through container steps. At each leaf it executes one accept command, built from the
 * left-side element and its counterpart found through the inherited getOriginal* lookups.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.ui.editor.notes.Note;
import org.talend.repository.gitmerge.ui.edit.actions.commands.context.AcceptContextsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptElementParamsCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptExternalDataCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.param.AcceptJobSettingCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptLocalDesignCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.metadata.AcceptNodeSchemaCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.notes.AcceptNoteCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptRoutineDependenciesCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.NoteDiffElement;

/**
 * Only the menu text, run, initAction and the local-side tree walk are defined here, and
 * enablement is the reverse of the usual gate.
 */
public class AcceptMineAction extends AcceptTheirsAction {

    /**
     * The label is set here and again on every initAction call, so the text is correct before any
     * selection is seen.
     */
    public AcceptMineAction(GitCompareConfiguration compareConfiguration) {
        super(compareConfiguration);
        setText(Messages.getString("LocalAcceptCurrentJobDiff.label")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        // The editor's command stack is preferred, so the resolve step lands on the stack the
        // editor already uses.
        EditDomain editDomain = compareConfiguration.getEditorDomain();
        CommandStack commandStack = null;
        if (editDomain != null) {
            commandStack = editDomain.getCommandStack();
        } else {
            // Without an edit domain, a fresh stack is created just for this call, so the executed
            // command is not kept on any stack shared with the editor.
            commandStack = new CommandStack();
        }

        // The resolve command reads diffObject when it executes, so initAction must have stored a
        // selection first.
        commandStack.execute(getResolveCommand());
    }

    /**
     * Dispatches on the diff's CompareType. Container types (PARAMS_STEP, COMPONENTS, CONNECTORS,
     * NODE) recurse into their children, while leaf types build one accept command, pass
     * setFireChange(false) to it and execute it on the given stack. ROUTINE_DEPENDENCIES and NOTES
     * both recurse and build commands, running one command per child. Types not listed fall to
     * default and do nothing.
     */
    private void acceptChangeFromLocal(CommandStack commandStack, JobDiff jobDiff) {
        CompareType type = jobDiff.getCompareType();
        switch (type) {
        case DESIGN_STEP:
            AcceptLocalDesignCommand acceptDesign = new AcceptLocalDesignCommand(compareConfiguration,
                    jobDiff);
            acceptDesign.setFireChange(false);
            commandStack.execute(acceptDesign);
            break;
        case PARAMS_STEP:
            // The params subtree is not taken from this diff but searched for among the job design
            // unit's steps.
            JobDiff jobDesignUnit = jobDiff.getJobDesignUnit();
            if (jobDesignUnit.getChildren().length > 0) {
                JobDiff paramsDiff = null;
                for (IDiffElement steps : jobDesignUnit.getChildren()) {
                    JobDiff diff = (JobDiff) steps;
                    // A params step counts only with exactly one child, which becomes paramsDiff.
                    // For example, steps [DESIGN_STEP, PARAMS_STEP with 1 child] give that child,
                    // while a PARAMS_STEP with 2 children is passed over. If several steps match,
                    // the last one wins.
                    if (diff.getCompareType() == CompareType.PARAMS_STEP && diff.getChildren().length == 1) {
                        paramsDiff = (JobDiff) diff.getChildren()[0];
                    }
                }
                // Each category under the chosen params diff is sent back through this method,
                // normally reaching the JOB_SETTINGS, CONTEXTS or similar cases.
                if (paramsDiff.getChildren().length > 0) {
                    for (IDiffElement child : paramsDiff.getChildren()) {
                        JobDiff categoryDiff = (JobDiff) child;
                        acceptChangeFromLocal(commandStack, categoryDiff);
                    }
                }
            }
            break;
        case CONTEXTS:
            // Contexts are applied against the original process held by the configuration, not
            // against an element of the diff.
            AcceptContextsCommand contextCommand = new AcceptContextsCommand(jobDiff, compareConfiguration.getOriginalProcess());
            contextCommand.setFireChange(false);
            commandStack.execute(contextCommand);
            break;
        case ROUTINE_DEPENDENCIES:

            // The same routine command as the DEPENDET_ROUTINE case is run for each child, each
            // paired with its own original routine.
            for (IDiffElement child : jobDiff.getChildren()) {
                JobDiff routienDiff = (JobDiff) child;
                RoutinesParameterType originalRoutine = getOriginalRoutine(routienDiff);
                AcceptRoutineDependenciesCommand routineCommad = new AcceptRoutineDependenciesCommand(routienDiff,
                        originalRoutine);
                routineCommad.setFireChange(false);
                commandStack.execute(routineCommad);
            }
            break;
        case JOB_SETTINGS:
            // The left side's process is the source, and the configuration's original process is
            // the target.
            AcceptJobSettingCommand acceptSettings = new AcceptJobSettingCommand(jobDiff, jobDiff.getLeft().getProcess(),
                    compareConfiguration.getOriginalProcess());
            acceptSettings.setFireChange(false);
            commandStack.execute(acceptSettings);
            break;
        case COMPONENTS:
            for (IDiffElement componentDiff : jobDiff.getChildren()) {
                JobDiff nodeDiff = (JobDiff) componentDiff;
                acceptChangeFromLocal(commandStack, nodeDiff);
            }
            break;
        case CONNECTORS:
            for (IDiffElement childDiff : jobDiff.getChildren()) {
                JobDiff connectionDiff = (JobDiff) childDiff;
                acceptChangeFromLocal(commandStack, connectionDiff);
            }
            break;
        case NOTES:
            for (IDiffElement child : jobDiff.getChildren()) {
                JobDiff noteDiff = (JobDiff) child;
                Note originalNote = getOriginalNote(noteDiff);
                AcceptNoteCommand acceptNote = new AcceptNoteCommand(noteDiff,
                        ((NoteDiffElement) noteDiff.getLeft()).getElement(), originalNote);
                acceptNote.setFireChange(false);
                commandStack.execute(acceptNote);
            }
            break;
        case NODE:
            for (IDiffElement nodeChild : jobDiff.getChildren()) {
                JobDiff paramOrSchema = (JobDiff) nodeChild;
                acceptChangeFromLocal(commandStack, paramOrSchema);
            }
            break;
        case PARAMETERS:
            // The parameter owner on the left side is paired with the matching element that
            // getOriginalElement finds.
            IElement originalNode = getOriginalElement(jobDiff);
            AcceptElementParamsCommand paramCommand = new AcceptElementParamsCommand(jobDiff,
                    (IElement) jobDiff.getLeft().getElementOwner(), originalNode);
            paramCommand.setFireChange(false);
            commandStack.execute(paramCommand);
            break;
        case SCHEMA:
            IMetadataTable originalTable = getOriginalTable(jobDiff);
            // The left element is the schema table, and its owner is the node. Both are cast, so a
            // left side of another kind fails here.
            AcceptNodeSchemaCommand schemaCommand = new AcceptNodeSchemaCommand(jobDiff, (INode) jobDiff.getLeft()
                    .getElementOwner(), (IMetadataTable) jobDiff.getLeft().getElement(), originalTable);
            schemaCommand.setFireChange(false);
            commandStack.execute(schemaCommand);
            break;
        case EXTERNAL_DATA:
            INode originalNode1 = getOriginalNode(jobDiff);
            // Unlike the other leaves, the node comes from the parent diff's left element, because
            // external data sits below its node diff.
            AcceptExternalDataCommand externalCommand = new AcceptExternalDataCommand(jobDiff, (INode) jobDiff.getParent().getLeft()
                    .getElement(), originalNode1);
            externalCommand.setFireChange(false);
            commandStack.execute(externalCommand);
            break;
        case DEPENDET_ROUTINE:
            RoutinesParameterType originalRoutine = getOriginalRoutine(jobDiff);
            AcceptRoutineDependenciesCommand routineCommad = new AcceptRoutineDependenciesCommand(jobDiff, originalRoutine);
            routineCommad.setFireChange(false);
            commandStack.execute(routineCommad);
            break;
        // A connection reuses the element-parameter command, with the left connection paired to
        // the original one.
        case CONNECITON:
            IConnection originalConnection = getOriginalConnection(jobDiff);
            AcceptElementParamsCommand connectionParamsCommand = new AcceptElementParamsCommand(jobDiff,
                    (IConnection) jobDiff.getLeft().getElement(), originalConnection);
            connectionParamsCommand.setFireChange(false);
            commandStack.execute(connectionParamsCommand);
            break;
        case NOTE:
            Note originalNote = getOriginalNote(jobDiff);
            AcceptNoteCommand acceptNote = new AcceptNoteCommand(jobDiff,
                    ((NoteDiffElement) jobDiff.getLeft()).getElement(), originalNote);
            acceptNote.setFireChange(false);
            commandStack.execute(acceptNote);
            break;
        default:
            break;
        }
    }

    /**
     * Marks the job design as accepted and the selected diff as resolved, then refreshes the diff tree.
     */
    private Command getResolveCommand() {
        // Only execute is given, so the GEF Command defaults apply to undo and redo.
        return new Command() {

            @Override
            public void execute() {
                compareConfiguration.setJobDesignAccepted(true);
                // The design flag is set before the refresh events fire, so listeners that read it
                // see the new state.
                diffObject.setConflictResolved(true);
                diffObject.getRootDiff().fireChange();
                // The sub root is optional. When present, it is refreshed after the root diff.
                if (compareConfiguration.getSubRoot() != null) {
                    compareConfiguration.getSubRoot().fireChange();
                }
            }
        };
    }

    /**
     * Init action before show.
     */
    @Override
    public void initAction(Object selection) {
        // The action starts disabled on every call, so it remains disabled for empty selections,
        // non-structured selections and elements that are not JobDiffs.
        setEnabled(false);
        // default string
        setText(Messages.getString("LocalAcceptCurrentJobDiff.label")); //$NON-NLS-1$
        if (selection instanceof StructuredSelection) {
            Object firstElement = ((StructuredSelection) selection).getFirstElement();
            if (firstElement instanceof JobDiff) {
                // The selection is kept in the inherited field that the resolve command later
                // reads in run.
                diffObject = (JobDiff) firstElement;

                CompareType compareType = diffObject.getCompareType();
                if (compareType == CompareType.DESIGN_STEP) {
                    setText(Messages.getString("LocalAcceptCurrentJobDiff.design.label")); //$NON-NLS-1$
                    // the design node is only enabled while the job design is not yet accepted
                    if (!compareConfiguration.isJobDesignAccepted()) {
                        setEnabled(true);
                    }
                }
                // other nodes are only enabled once the job design is accepted
                else {
                    // For example, a CONTEXTS node with the design not yet accepted stays
                    // disabled. After the design step is accepted, the same node is enabled and
                    // the design node is disabled.
                    if (compareConfiguration.isJobDesignAccepted()) {
                        setEnabled(true);
                    }
                }
            }
        }
    }
}

/*
 * Accepts the whole remote design of a job in one step. execute finds the design step, runs a
 * component, connection or note accept command for each child of the matching groups in that
 * order, marks the step resolved, and records in the compare configuration that the design was
 * decided for the remote side. The sub-commands run with notifications off so the viewers are told
 * once at the end.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.design;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.connection.AcceptConnectionCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.node.AcceptComponentDesignCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.notes.AcceptNoteCommand;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Accepts the whole remote design: every component, then every connection, then every note of the design step takes
 * its remote form, and the design counts as chosen.
 */
public class AcceptRemoteDesignCommand extends AcceptCommand {

    /**
     * Shared with the compare editor; the design flags set here are the opposite choice of
     * AcceptLocalDesignCommand.
     */
    private final GitCompareConfiguration compareConfiguration;

    public AcceptRemoteDesignCommand(GitCompareConfiguration compareConfiguration, JobDiff jobDiff) {
        this.compareConfiguration = compareConfiguration;
        this.jobDiff = jobDiff;
    }

    /**
     * The sub-commands are created, run and dropped inside execute, so nothing is kept to reverse
     * them.
     */
    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void execute() {
        // The node passed in may be the design step itself or any node that has a design unit.
        JobDiff designStep = getDesignStep(jobDiff);
        if (designStep != null) {
            // Components go first, because connections look up local components by unique name and
            // should see them as the component step left them.
            accept(designStep, CompareType.COMPONENTS);
            accept(designStep, CompareType.CONNECTORS);
            accept(designStep, CompareType.NOTES);
            // The whole step is marked resolved after its children.
            designStep.setConflictResolved(true);
        }
        // The flags are set even when no design step was found.
        compareConfiguration.setJobDesignAccepted(true);
        compareConfiguration.setAcceptLocalDesign(false);
        // One notification covers all the sub-commands, which were run with fireChange off.
        if (fireChange) {
            jobDiff.getRootDiff().fireChange();
        }
    }

    /** The design step: the node itself, else the one of its job design unit. */
    static JobDiff getDesignStep(JobDiff diff) {
        // Returns the node itself when it is a design step, else the first design-step child of
        // its job design unit, else null.
        if (diff.getCompareType() == CompareType.DESIGN_STEP) {
            return diff;
        }
        // Every child of the design unit is cast to JobDiff.
        JobDiff designUnit = diff.getJobDesignUnit();
        if (designUnit != null) {
            for (IDiffElement child : designUnit.getChildren()) {
                if (((JobDiff) child).getCompareType() == CompareType.DESIGN_STEP) {
                    return (JobDiff) child;
                }
            }
        }
        return null;
    }

    /**
     * Handles every child of every group of the given type; children of other groups are skipped.
     */
    private void accept(JobDiff designStep, CompareType groupType) {
        for (IDiffElement group : designStep.getChildren()) {
            if (((JobDiff) group).getCompareType() != groupType) {
                continue;
            }
            for (IDiffElement child : ((JobDiff) group).getChildren()) {
                JobDiff diff = (JobDiff) child;
                AcceptCommand command;
                if (groupType == CompareType.COMPONENTS) {
                    command = new AcceptComponentDesignCommand(diff);
                } else if (groupType == CompareType.CONNECTORS) {
                    command = new AcceptConnectionCommand(diff);
                } else {
                    // Note commands are built with setAcceptParam(false); the other two command
                    // types need no extra setting.
                    AcceptNoteCommand noteCommand = new AcceptNoteCommand(diff);
                    noteCommand.setAcceptParam(false);
                    command = noteCommand;
                }
                // Each sub-command resolves its own node while leaving viewer notification to
                // execute.
                command.setFireChange(false);
                command.execute();
            }
        }
    }
}

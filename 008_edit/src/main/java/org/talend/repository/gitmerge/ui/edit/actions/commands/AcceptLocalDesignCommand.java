/*
 * Records that the local job design was chosen, leaving the local job itself untouched. execute
 * sets both design flags on the compare configuration and marks the design-step children of the
 * job's design unit as resolved; undo clears all of this again. Viewers are notified only when
 * fireChange is on.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Keeps the local design: nothing of the local job changes; the design counts as chosen (the local one) and the
 * design step as resolved.
 */
public class AcceptLocalDesignCommand extends AcceptCommand {

    /**
     * Shared with the compare editor; its two design flags are what this command really changes.
     */
    private final GitCompareConfiguration compareConfiguration;

    /**
     * The command node only gives access to the design unit; it is not itself marked resolved.
     */
    public AcceptLocalDesignCommand(GitCompareConfiguration compareConfiguration, JobDiff jobDiff) {
        this.compareConfiguration = compareConfiguration;
        this.jobDiff = jobDiff;
    }

    @Override
    public void execute() {
        // The job design counts as decided, and the decision is the local side;
        // AcceptRemoteDesignCommand sets the same first flag but clears the second.
        compareConfiguration.setJobDesignAccepted(true);
        compareConfiguration.setAcceptLocalDesign(true);
        // Without a design unit only the flags change.
        JobDiff designUnit = jobDiff.getJobDesignUnit();
        if (designUnit != null) {
            for (IDiffElement child : designUnit.getChildren()) {
                // Every child is cast to JobDiff; only DESIGN_STEP children are marked, so other
                // steps of the unit stay as they are.
                if (((JobDiff) child).getCompareType() == CompareType.DESIGN_STEP) {
                    ((JobDiff) child).setConflictResolved(true);
                }
            }
        }
        // Left off when a larger action runs several commands and notifies the viewers once at the
        // end.
        if (fireChange) {
            jobDiff.getRootDiff().fireChange();
        }
    }

    @Override
    public void undo() {
        // Undo resets both flags to false rather than to their earlier values.
        compareConfiguration.setJobDesignAccepted(false);
        compareConfiguration.setAcceptLocalDesign(false);
        JobDiff designUnit = jobDiff.getJobDesignUnit();
        if (designUnit != null) {
            for (IDiffElement child : designUnit.getChildren()) {
                if (((JobDiff) child).getCompareType() == CompareType.DESIGN_STEP) {
                    ((JobDiff) child).setConflictResolved(false);
                }
            }
        }
        if (fireChange) {
            jobDiff.getRootDiff().fireChange();
        }
    }
}

/*
 * Makes one routine dependency of the local job match a source routine, by default the remote one.
 * execute compares the source with the routine the local node holds and either removes the local
 * one, adds a copy of the source, or changes nothing; in all three cases it marks the node
 * resolved. It records what it removed or added so that undo can reverse exactly that.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands;

import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.RoutineDiffElement;

/**
 * Accepts the remote side of one routine dependency (or with the second constructor, the original one): a
 * dependency the source lacks is removed from the local job, one the local job lacks is added.
 */
public class AcceptRoutineDependenciesCommand extends AcceptCommand {

    /**
     * Null means the source job has no such dependency, which makes execute remove the local one.
     */
    private final RoutinesParameterType sourceRoutine;

    /**
     * Set only by the removing branch of execute, so undo knows what to put back.
     */
    private RoutinesParameterType removed;

    /**
     * Set only by the adding branch of execute; this is the copy placed in the local job.
     */
    private RoutinesParameterType added;

    /**
     * The right side's element is null when the remote job lacks the routine.
     */
    public AcceptRoutineDependenciesCommand(JobDiff jobDiff) {
        this(jobDiff, (RoutinesParameterType) jobDiff.getRight().getElement());
    }

    public AcceptRoutineDependenciesCommand(JobDiff jobDiff, RoutinesParameterType originalRoutine) {
        this.jobDiff = jobDiff;
        this.sourceRoutine = originalRoutine;
    }

    @Override
    public void execute() {
        RoutineDiffElement left = (RoutineDiffElement) jobDiff.getLeft();
        RoutinesParameterType local = left.getElement();
        List<RoutinesParameterType> dependencies = ((Process) left.getProcess()).getRoutineDependencies();
        // Two cases change the job: the source lacks the routine while the local job has it, or
        // the other way round. When both or neither have it, execute only marks the node resolved.
        if (sourceRoutine == null && local != null) {
            dependencies.remove(local);
            removed = local;
            left.setRoutine(null);
        } else if (sourceRoutine != null && local == null) {
            // A copy is added so the local job does not share the source model's object.
            added = EcoreUtil.copy(sourceRoutine);
            dependencies.add(added);
            left.setRoutine(added);
        }
        // Resolves the node and notifies viewers unless fireChange was turned off.
        resolved(jobDiff);
    }

    @Override
    public void undo() {
        RoutineDiffElement left = (RoutineDiffElement) jobDiff.getLeft();
        List<RoutinesParameterType> dependencies = ((Process) left.getProcess()).getRoutineDependencies();
        // Undo reverses whichever branch ran: it re-adds the removed routine and drops the added
        // copy.
        if (removed != null) {
            dependencies.add(removed);
        }
        if (added != null) {
            dependencies.remove(added);
        }
        // After an add, removed is null, so the node goes back to holding no routine, which is
        // what it held before.
        if (removed != null || added != null) {
            left.setRoutine(removed);
        }
        // Undo always notifies the viewers, whatever fireChange says.
        jobDiff.setConflictResolved(false);
        jobDiff.getRootDiff().fireChange();
    }
}

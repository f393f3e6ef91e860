/*
 * Replaces all local context groups with copies of the groups of a source job, by default the
 * remote one, and makes the copy of the source default group the local default. The old group list
 * and default group are kept so undo can put them back, and the node is marked resolved.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.context;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/**
 * Gives the local job the context groups of the remote job (or with the second constructor, of another job): the
 * local groups and their parameters become copies of those, the default group included.
 */
public class AcceptContextsCommand extends AcceptCommand {

    private final IProcess2 localProcess;

    /**
     * The job whose groups are copied; the second constructor lets a caller pass a job other than
     * the remote one.
     */
    private final IProcess2 sourceProcess;

    /**
     * Holds the old group objects themselves, not copies: execute only replaces the list and never
     * edits those groups, so they need no cloning.
     */
    private List<IContext> oldContexts;

    private IContext oldDefault;

    /**
     * Defaults the source to the right side's process.
     */
    public AcceptContextsCommand(JobDiff jobDiff) {
        this(jobDiff, jobDiff.getRight().getProcess());
    }

    public AcceptContextsCommand(JobDiff jobDiff, IProcess2 originalProcess) {
        this.jobDiff = jobDiff;
        this.localProcess = jobDiff.getLeft().getProcess();
        this.sourceProcess = originalProcess;
    }

    @Override
    public void execute() {
        IContextManager local = localProcess.getContextManager();
        IContextManager source = sourceProcess.getContextManager();
        // A new list is needed because clear() below empties the live one.
        oldContexts = new ArrayList<IContext>(local.getListContext());
        oldDefault = local.getDefaultContext();
        // The local job's old groups are all dropped, including any the source job does not have.
        local.getListContext().clear();
        for (IContext context : source.getListContext()) {
            IContext copy = context.clone();
            local.getListContext().add(copy);
            // The default group is matched by identity; if the source default is not in its list,
            // the local job keeps its old default object.
            if (context == source.getDefaultContext()) {
                local.setDefaultContext(copy);
            }
        }
        // Marks the node resolved and notifies the viewers unless fireChange was turned off.
        resolved(jobDiff);
    }

    @Override
    public void undo() {
        IContextManager local = localProcess.getContextManager();
        local.getListContext().clear();
        // The same group objects are put back, together with the old default group.
        local.getListContext().addAll(oldContexts);
        local.setDefaultContext(oldDefault);
        jobDiff.setConflictResolved(false);
        // Undo always notifies the viewers, whatever fireChange says.
        jobDiff.getRootDiff().fireChange();
    }
}

/*
 * Makes one context parameter of the local job match the remote job, group by group. execute first
 * snapshots copies of the local groups and the default group, then adds and removes whole groups
 * as chosen by the caller, then brings the parameter in each local group in line with the remote
 * group of the same name, falling back to the remote default group. The parameter may be named
 * differently on each side; it ends up with the remote name. undo puts the snapshot back.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.context;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ContextUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ContextParamDiffElement;

/**
 * Accepts the remote version of one context parameter: the chosen remote groups are added to the local job (as
 * copies of its default group), the local groups chosen for removal go, then every local group gets the parameter as
 * the remote group of its name has it (a parameter the remote job lacks is removed from the local groups).
 */
public class AcceptContextParamCommand extends AcceptCommand {

    /**
     * The parameter's own node; jobDiff is the parent node, and both roots are notified.
     */
    private final JobDiff subDiff;

    /**
     * Only the names of these remote groups are used; each new local group starts as a copy of the
     * local default group.
     */
    private final List<IContext> contextToAdd;

    /**
     * Groups of the local job itself, matched by identity when removed.
     */
    private final List<IContext> contextToRemove;

    private final IProcess2 localProcess;

    private final IProcess2 remoteProcess;

    /**
     * Snapshot made of clones, because execute edits the parameters inside the existing groups;
     * plain references would record the changes too.
     */
    private List<IContext> oldContexts;

    /**
     * Only this group's name matters in undo, since the restored groups are clones and not the
     * same objects.
     */
    private IContext oldDefault;

    public AcceptContextParamCommand(JobDiff jobDiff, JobDiff subDiff, List<IContext> contextToAdd,
            List<IContext> contextToRemove) {
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        this.contextToAdd = contextToAdd;
        this.contextToRemove = contextToRemove;
        this.localProcess = subDiff.getLeft().getProcess();
        this.remoteProcess = subDiff.getRight().getProcess();
    }

    @Override
    public void execute() {
        IContextManager local = localProcess.getContextManager();
        // Taken before any change, so undo restores the groups as they were before this command
        // ran.
        oldContexts = new ArrayList<IContext>();
        for (IContext context : local.getListContext()) {
            oldContexts.add(context.clone());
        }
        oldDefault = local.getDefaultContext();

        ContextParamDiffElement left = (ContextParamDiffElement) subDiff.getLeft();
        ContextParamDiffElement right = (ContextParamDiffElement) subDiff.getRight();
        // The two names differ when the parameter was renamed on one side; the local name finds
        // the old parameter and the remote name is the one it ends up with.
        String localName = left.getParamName();
        String remoteName = right.getParamName();

        // Example: local groups Default and Prod, contextToAdd holding remote Test,
        // contextToRemove holding Prod; the local job ends with Default and Test, where Test
        // starts as a copy of Default and then gets the remote Test value of this parameter in the
        // loop below.
        for (IContext remoteGroup : contextToAdd) {
            IContext group = local.getDefaultContext().clone();
            group.setName(remoteGroup.getName());
            local.getListContext().add(group);
        }
        // Groups are added before removal, so a removed default group falls back to the first
        // group left, which can be one just added.
        for (IContext group : contextToRemove) {
            local.getListContext().remove(group);
            // If the list becomes empty, the removed group stays set as the default.
            if (local.getDefaultContext() == group && !local.getListContext().isEmpty()) {
                local.setDefaultContext(local.getListContext().get(0));
            }
        }
        IContextManager remote = remoteProcess.getContextManager();
        for (IContext group : local.getListContext()) {
            // The match is checked by name, because the lookup may return a group with another
            // name.
            IContext remoteGroup = remote.getContext(group.getName());
            // A local group with no remote namesake takes the parameter from the remote default
            // group.
            if (remoteGroup == null || !group.getName().equals(remoteGroup.getName())) {
                remoteGroup = remote.getDefaultContext();
            }
            // Null when the remote group lacks the parameter, or when the remote job has no
            // default group to fall back to.
            IContextParameter remoteParam = remoteGroup == null ? null : remoteGroup.getContextParameter(remoteName);
            IContextParameter localParam = group.getContextParameter(localName);
            // Three cases: the remote side lacks the parameter, so it is removed locally; the
            // local group lacks it, so a clone of the remote one is added; both have it, so the
            // local one takes the remote name and value.
            if (remoteParam == null) {
                group.getContextParameterList().remove(localParam);
            } else if (localParam == null) {
                group.getContextParameterList().add(remoteParam.clone());
            } else {
                localParam.setName(remoteParam.getName());
                ContextUtils.copyGroupValue(localParam, remoteParam);
            }
        }
        // The local node now carries the remote name, so it lines up with the remote side in the
        // tree.
        left.setUniqueName(remoteName);
        subDiff.setConflictResolved(true);
        // The parameter node and its parent are notified through their own roots.
        if (fireChange) {
            subDiff.getRootDiff().fireChange();
            jobDiff.getRootDiff().fireChange();
        }
    }

    @Override
    public void undo() {
        IContextManager local = localProcess.getContextManager();
        // The restored clones become the live groups; the objects execute edited are dropped.
        local.getListContext().clear();
        local.getListContext().addAll(oldContexts);
        // The default group is found again by name among the clones; if none matches, the default
        // group is left as execute set it.
        for (IContext context : oldContexts) {
            if (oldDefault != null && context.getName().equals(oldDefault.getName())) {
                local.setDefaultContext(context);
            }
        }
        subDiff.setConflictResolved(false);
        subDiff.getRootDiff().fireChange();
        jobDiff.getRootDiff().fireChange();
    }
}

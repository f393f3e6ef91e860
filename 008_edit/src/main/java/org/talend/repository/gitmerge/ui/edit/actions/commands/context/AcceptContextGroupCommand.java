/*
 * Applies one context-group difference from the remote job to the local process's context manager.
 * The constructors capture the local and remote group and parameter once. They read them either
 * from the sub-diff's two elements or, given an original process, by looking up the group and
 * parameter by their original unique names. execute then picks update, add, parameter removal or
 * group removal from which of those references are null. After changing the model it renames or
 * clears the matching cells of the left diff tree, marks the sub-diff resolved and, when
 * fireChange is set, refreshes both root diffs.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.context;

import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ContextUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ContextGroupDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;

/**
 * Accepts the remote value of one context parameter within one context group, updating it, adding
 * it (with the group when the job lacks that group), removing it from the local group, or removing the local
 * group the remote job lacks.
 */
public class AcceptContextGroupCommand extends AcceptCommand {

    /**
     * Diff for this single group cell; its root diff holds the left tree whose parameter rows
     * execute relabels.
     */
    private JobDiff subDiff;

    /**
     * Local process whose context manager execute modifies.
     */
    private IProcess2 localProcess;

    private ContextGroupDiffElement leftDiffElement;

    private ContextGroupDiffElement rightDiffElement;

    /**
     * Null when the remote side lacks the group; a null here or in remoteParam steers execute away
     * from the update/add branch.
     */
    private IContext remoteContext;

    /**
     * Null when the local job lacks the group; together with localParam this decides between
     * updating and adding.
     */
    private IContext localContext;

    private IContextParameter remoteParam;

    private IContextParameter localParam;

    /**
     * Takes both sides from the sub-diff's elements, which must be ContextGroupDiffElement
     * instances or the casts fail.
     */
    public AcceptContextGroupCommand(JobDiff jobDiff, JobDiff subDiff) {
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        leftDiffElement = (ContextGroupDiffElement) subDiff.getLeft();
        rightDiffElement = (ContextGroupDiffElement) subDiff.getRight();

        localProcess = jobDiff.getLeft().getProcess();

        localContext = leftDiffElement.getElementOwner();
        localParam = leftDiffElement.getElement();

        remoteContext = rightDiffElement.getElementOwner();
        remoteParam = rightDiffElement.getElement();
    }

    /**
     * Variant that reads the remote side from originalProcess by name instead of from the right
     * diff element.
     */
    public AcceptContextGroupCommand(JobDiff jobDiff, JobDiff subDiff, IProcess2 originalProcess) {
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        leftDiffElement = (ContextGroupDiffElement) subDiff.getLeft();
        rightDiffElement = (ContextGroupDiffElement) subDiff.getRight();

        localProcess = jobDiff.getLeft().getProcess();

        localContext = leftDiffElement.getElementOwner();
        localParam = leftDiffElement.getElement();

        // The group name comes from this cell's own element, while the parameter name comes from
        // its parent row element.
        String groupName = leftDiffElement.getOriginalUniqueName();

        String paramName = leftDiffElement.getParent().getOriginalUniqueName();

        remoteContext = originalProcess.getContextManager().getContext(groupName);
        // the returned context is not necessarily the requested one, so check its name
        if (!remoteContext.getName().equals(groupName)) {
            // A null remote group sends execute to one of the removal branches.
            remoteContext = null;
        }
        // remoteParam is looked up only when the group was found; otherwise it stays null.
        if (remoteContext != null) {
            remoteParam = remoteContext.getContextParameter(paramName);
        }

    }

    @Override
    public void execute() {
        // With both remote references present, the remote value is applied, either to an existing
        // local parameter or to a newly created one.
        if (remoteContext != null && remoteParam != null) {
            if (localContext != null && localParam != null) {
                // update
                ContextUtils.copyGroupValue(localParam, remoteParam);
                // Giving the left element the remote group name marks this cell as present on the
                // left.
                leftDiffElement.setUniqueName(remoteContext.getName());
            } else {
                // add the parameter to the local group; a group the job lacks is added first (a copy of the default)
                IContext group = localContext;
                if (group == null) {
                    group = localProcess.getContextManager().getDefaultContext().clone();
                    group.setName(remoteContext.getName());
                    localProcess.getContextManager().getListContext().add(group);
                }
                // The remote parameter is cloned in only when the group lacks it, for example when
                // a cloned default already has it; its value is copied in either case.
                if (group.getContextParameter(remoteParam.getName()) == null) {
                    group.getContextParameterList().add(remoteParam.clone());
                }
                ContextUtils.copyGroupValue(group.getContextParameter(remoteParam.getName()), remoteParam);

                // The same child index in every left parameter row refers to this group column, so
                // each row backed by a real parameter gets the remote group name.
                int index = leftDiffElement.getParent().getChildIndex(leftDiffElement);
                LinkedDiffElement[] leftParamsElement = subDiff.getRootDiff().getLeft().getChildren();
                for (LinkedDiffElement leftParam : leftParamsElement) {
                    if (leftParam.getElement() != null) {
                        LinkedDiffElement groupElement = leftParam.getChildren()[index];
                        groupElement.setUniqueName(remoteContext.getName());
                    }
                }

            }
        } else if (localContext != null && remoteContext != null) {
            // the remote group lacks the parameter: it leaves the local group, which stays
            localContext.getContextParameterList().remove(localParam);
        } else if (localContext != null) {
            // remove

            localProcess.getContextManager().getListContext().remove(localContext);
            // If the removed group was the default, the first remaining group becomes the default;
            // with no groups left, the default reference is left unchanged.
            if (localProcess.getContextManager().getDefaultContext() == localContext
                    && !localProcess.getContextManager().getListContext().isEmpty()) {
                localProcess.getContextManager().setDefaultContext(localProcess.getContextManager().getListContext().get(0));
            }

            // Clearing this group's cell in each parameter row marks the group as absent on the
            // left.
            int index = leftDiffElement.getParent().getChildIndex(leftDiffElement);
            LinkedDiffElement[] leftParamsElement = subDiff.getRootDiff().getLeft().getChildren();
            for (LinkedDiffElement leftParam : leftParamsElement) {
                if (leftParam.getElement() != null) {
                    LinkedDiffElement groupElement = leftParam.getChildren()[index];
                    // remove
                    groupElement.setUniqueName(null);
                }
            }
        }

        // Set on every path, including when no branch matched.
        subDiff.setConflictResolved(true);

        // Both roots are notified so the sub-tree and the job-level tree redraw.
        if (fireChange) {
            subDiff.getRootDiff().fireChange();
            jobDiff.getRootDiff().fireChange();
        }
    }

}

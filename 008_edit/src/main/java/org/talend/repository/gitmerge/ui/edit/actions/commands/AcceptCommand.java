package org.talend.repository.gitmerge.ui.edit.actions.commands;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ParameterDiffElement;

/**
 * A change of the local job made from one compare node. Once done, the node is resolved and, unless told not to
 * (an action running several commands tells its viewers once at the end), the viewers of the compare tree are told.
 */
public abstract class AcceptCommand extends Command {

    protected JobDiff jobDiff;

    protected boolean fireChange = true;

    public void setFireChange(boolean fireChange) {
        this.fireChange = fireChange;
    }

    /** Marks the node resolved and tells the viewers when asked to. */
    protected void resolved(JobDiff diff) {
        diff.setConflictResolved(true);
        if (fireChange) {
            diff.getRootDiff().fireChange();
        }
    }

    /** The names of the parameters found different under the element. */
    protected static List<String> getParameterNames(LinkedDiffElement element) {
        List<String> names = new ArrayList<String>();
        collectParameterNames(element, names);
        return names;
    }

    private static void collectParameterNames(LinkedDiffElement element, List<String> names) {
        if (element == null) {
            return;
        }
        if (element instanceof ParameterDiffElement && element.getUniqueName() != null) {
            names.add(element.getUniqueName());
        }
        for (LinkedDiffElement child : element.getChildren()) {
            collectParameterNames(child, names);
        }
    }
}
